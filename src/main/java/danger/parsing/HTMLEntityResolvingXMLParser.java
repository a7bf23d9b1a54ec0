package danger.parsing;

import java.io.StringReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class HTMLEntityResolvingXMLParser extends KXmlParser {
  /**
   * Override the default implementation to resolve entities through
   * the lookups of HTMLEntityDecoder.
   */
  public String getEntityReplacement(String entity) {
    // Every entity goes through HTMLEntityDecoder, so unknown names become "?" rather than
    // failing.
    return String.valueOf(HTMLEntityDecoder.getEntityReplacement(entity));
  }

  /**
   * Return an instance of the HTMLEntityResolvingXMLParser.
   * @param charStream
   *            The string to be analyzed.
   * @param namespace
   *            Whether or not to enable namespace awareness.
   */
  public static XmlPullParser instance(String charStream, boolean namespace) {
    XmlPullParser parser = null;
    
    try {
      // The factory is given this class name, so newPullParser builds this subclass.
      XmlPullParserFactory f = XmlPullParserFactory
        .newInstance("danger.parsing.HTMLEntityResolvingXMLParser,org.kxml2.io.KXmlSerializer",
            null);
      StringReader reader = new StringReader(charStream);
      f.setNamespaceAware(namespace);
      parser = f.newPullParser();
      parser.setInput(reader);
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    }

    // If the factory fails, null is returned and the caller must check for it.
    return parser;
  }
}
