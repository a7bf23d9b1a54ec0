/*
 * Maps a protocol string to a URL handler, creating each of the four handler kinds on first
 * request and returning that same cached instance afterwards.
 */
package danger.net;

public class URLStreamHandlerFactory {
  public URLStreamHandler createURLStreamHandler(String protocol) {
    URLStreamHandler urlHandler = null;
    // Matching is exact and case-sensitive and includes the trailing colon, so "mailto" or
    // "MAILTO:" falls to the default handler.
    if (protocol.equals("mailto:")) {
      if (mMailToURLHandler == null) {
        mMailToURLHandler = new MailToURLHandler();
      }
      urlHandler = mMailToURLHandler;

    } else if (protocol.equals("phone:")) {
      if (mPhoneURLHandler == null) {
        mPhoneURLHandler = new PhoneURLHandler();
      }
      urlHandler = mPhoneURLHandler;

    } else if (protocol.equals("sms:")) {
      if (mSMSURLHandler == null) {
        mSMSURLHandler = new SMSURLHandler();
      }
      urlHandler = mSMSURLHandler;

    } else {
      if (mDefaultHandler == null) {
        mDefaultHandler = new DefaultURLHandler();
      }
      urlHandler = mDefaultHandler;
    }
    return urlHandler;
  }

  /**
   * Each stays null until its protocol is first requested.
   */
  private MailToURLHandler mMailToURLHandler;
  private PhoneURLHandler  mPhoneURLHandler;
  private SMSURLHandler    mSMSURLHandler;
  private DefaultURLHandler mDefaultHandler;
}
