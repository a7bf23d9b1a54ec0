/*
 * Turns an HTML string into a styled TextBuffer by reading tokens from an entity-resolving pull
 * parser in relaxed mode. Each start tag a handler knows places an empty span at the current end
 * of the buffer, and most of them also push it onto a shared stack. The matching end tag pops back
 * to the nearest span of that kind, and every span it passes gets its final end. Text has its
 * whitespace collapsed unless a pre block is open; that state is the PRE bit, which tag returns
 * and text reads. Block tags add '\r' breaks through nl, par and br, which never put three in a
 * row. After parsing, open spans are closed, marker spans are removed, trailing breaks are cut and
 * empty links are dropped.
 */
package danger.text.span;

import danger.app.Application;
import danger.app.ResourceDatabase;
import danger.font.FontManager;
import danger.internal.BitmapIDs;
import danger.parsing.HTMLEntityDecoder;
import danger.parsing.HTMLEntityResolvingXMLParser;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.util.TextBuffer;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public final class HTML
{
    private HTML() {}

    /**
     * Case-insensitive test on the first six characters only, so null, leading whitespace, a
     * doctype, or "<html lang=en>" (its sixth character is a space, not '>') all give false.
     */
    public static boolean isHTML(String html)
    {
        return html != null &&
               html.regionMatches(true, 0, "<html>", 0, 6);
    }

    public static Spanned fromHTML(String html)
    {
        TextBuffer result = new TextBuffer();
        XmlPullParser p = HTMLEntityResolvingXMLParser.instance(html, true);
        // Spans opened by start tags and not yet closed, innermost last; every handler shares this
        // stack and close() pops from its top.
        Vector stack = new Vector();
        // Holds only the PRE bit; tag() returns the updated value so later text() calls see
        // whether a pre block is open.
        int flags = 0;

        try {
            // The standard XmlPull "relaxed" feature lets the parser accept markup that is not
            // strict XML.
            p.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed",
                         true);

            int type;
            // nextToken() rather than next() reports entity references and ignorable whitespace as
            // tokens of their own; comments, processing instructions and other token kinds reach
            // the default branch and are dropped.
            while ((type = p.nextToken()) != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                case XmlPullParser.START_TAG:
                    flags = tag(stack, result, p, false, flags);
                    break;
                case XmlPullParser.END_TAG:
                    flags = tag(stack, result, p, true, flags);
                    break;
                case XmlPullParser.IGNORABLE_WHITESPACE:
                case XmlPullParser.TEXT:
                    text(result, p.getText(), flags);
                    break;
                case XmlPullParser.ENTITY_REF:
                    { 
                        String ent = p.getName();
                        // An entity reference with no name is written as a literal '&'; a named
                        // one is replaced by the decoder's replacement value.
                        if (ent == null) {
                            text(result, "&", flags);
                        } else {
                            text(result, String.valueOf(HTMLEntityDecoder.getEntityReplacement(ent)), flags);
                        }
                        break;
                    }
                default:
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception from a handler ends the whole conversion, for example a
            // NumberFormatException from a bad color or "rsrc:" number; the RuntimeException
            // thrown has no message or cause.
            e.printStackTrace();
            throw new RuntimeException();
        }

        // The length is read before trailing breaks are cut, so spans still open here end at the
        // full length.
        int len = result.length();

        // Tags never closed in the input are finished innermost first, all with the same end.
        for (int i = stack.size() - 1; i >= 0; i--) {
            finishSpan(result, stack.elementAt(i), len);
        }

        // Marker spans (lists, dictionary terms, and body/table/row/cell without colors) exist
        // only so close() has something to match; they are taken out of the result here.
        Object[] nd = result.getAllSpans(HTML.NotDisplayed.class);
        if (nd != null) {
            for (int i = nd.length - 1; i >= 0; i--) {
                result.removeSpan(nd[i]);
            }
        }

        /*
         * Strip the trailing CR's.
         */
        int i;
        // Finds the last character that is not '\r'. With the point at len, it deletes len - i - 1
        // characters, which is the number of trailing breaks; for "ab\r\r", i is 1 and 2
        // characters go. A buffer made only of '\r' never reaches the break, so nothing is
        // deleted.
        for (i = len - 1; i >= 0; i--) {
            if (result.charAt(i) != '\r') {
                result.setPoint(len);
                result.delete(len - i - 1);
                break;
            }
        }

        // A link with no text between <a> and </a> keeps an empty range, because finishSpan only
        // sets a range when start < end, so it is dropped here.
        Object[] url = result.getAllSpans(URLSpan.class);
        if (url != null) {
            for (i = url.length - 1; i >= 0; i--) {
                if (result.getSpanStart(url[i]) ==
                    result.getSpanEnd(url[i])) {
                    result.removeSpan(url[i]);
                }
            }
        }

        Object[] fonts = result.getAllSpans(CharacterSpan.CHARACTER_SPAN_TYPE);
        if (fonts != null) {
            for (i = fonts.length - 1; i >= 0; i--) {
                Object span = fonts[i];

                // Every character span except links, bitmaps and paragraph spans is set again over
                // its current range with flag 11; links and images keep flag 1, and paragraph
                // spans keep 12.
                if (!(span instanceof URLSpan) &&
                    !(span instanceof BitmapSpan) && 
                    !(span instanceof ParagraphSpan)) {
                    result.setSpan(span, result.getSpanStart(span),
                                   result.getSpanEnd(span),
                                   11);
                }
            }
        }

        return result;
    }

    /**
     * Picks a handler from the first letter, then from the case-insensitive full name; unknown
     * tags and an empty name change nothing. Only pre changes the returned flags.
     */
    private static int tag(Vector stack, TextBuffer result, XmlPullParser p,
                           boolean end, int flags)
    {
        String tag = p.getName();

        if (tag.length() == 0) {
            return flags;
        }

        switch (tag.charAt(0)) {
        case 'a':
        case 'A':
            if (tag.equalsIgnoreCase("a")) {
                anchor(stack, result, p, end);
            }
            break;

        case 'b':
        case 'B':
            // Only a start br adds a line break; a closing </br> is ignored.
            if (tag.equalsIgnoreCase("br") && !end) {
                br(result);
            }
            else if (tag.equalsIgnoreCase("blockquote")) {
                // Both edges of a blockquote start a new paragraph. The closing tag also ends any
                // inline spans left open inside it, because close() pops everything above the
                // StripeSpan.
                if (end) {
                    par(result);
                    close(stack, result, StripeSpan.class);
                }
                else {
                    par(result);

                    StripeSpan s = new StripeSpan();
                    stack.addElement(s);
                    // An empty span at the current end marks where the range begins; finishSpan
                    // later stretches it to the closing position.
                    result.setSpan(s, result.length(), result.length(),
                                   0);
                }
            }
            else if (tag.equalsIgnoreCase("b")) {
                face(stack, result, p, end, 'b');
            }
            else if (tag.equalsIgnoreCase("big")) {
                size(stack, result, p, end, '+');
            }
            else if (tag.equalsIgnoreCase("body")) {
                body(stack, result, p, end);
            }
            break;

        case 'c':
        case 'C':
            if (tag.equalsIgnoreCase("center")) {
                // center puts a paragraph break on both sides, so the aligned span starts and ends
                // on whole paragraphs.
                par(result);

                if (end) {
                    close(stack, result, HTML.Center.class);
                }
                else {
                    HTML.Center s = new HTML.Center();
                    stack.addElement(s);
                    result.setSpan(s, result.length(), result.length(),
                                   0);
                }
            }
            else if (tag.equalsIgnoreCase("code")) {
                face(stack, result, p, end, 't');
            }
            else if (tag.equalsIgnoreCase("cite")) {
                face(stack, result, p, end, 'i');
            }
            break;

        case 'd':
        case 'D':
            if (tag.equalsIgnoreCase("dl")) {
                // dl opens a list of kind 'd', so the dt and dd handlers below can find it as the
                // nearest List on the stack.
                list(stack, result, p, end, 'd');
            }
            else if (tag.equalsIgnoreCase("div")) {
                // div only separates paragraphs; it opens no span.
                par(result);
            }
            else if (tag.equalsIgnoreCase("dd")) {
                dict(stack, result, p, end, '>');
            }
            else if (tag.equalsIgnoreCase("dt")) {
                dict(stack, result, p, end, '<');
            }
            else if (tag.equalsIgnoreCase("dfn")) {
                face(stack, result, p, end, 'i');
            }
            break;

        case 'e':
        case 'E':
            if (tag.equalsIgnoreCase("em")) {
                face(stack, result, p, end, 'i');
            }
            break;

        case 'f':
        case 'F':
            if (tag.equalsIgnoreCase("font")) {
                font(stack, result, p, end);
            }
            break;

        case 'h':
        case 'H':
            if (tag.equalsIgnoreCase("h1")) {
                header(stack, result, p, end, 1);
            }
            else if (tag.equalsIgnoreCase("h2")) {
                header(stack, result, p, end, 2);
            }
            else if (tag.equalsIgnoreCase("h3")) {
                header(stack, result, p, end, 3);
            }
            else if (tag.equalsIgnoreCase("h4")) {
                header(stack, result, p, end, 4);
            }
            else if (tag.equalsIgnoreCase("h5")) {
                header(stack, result, p, end, 5);
            }
            else if (tag.equalsIgnoreCase("h6")) {
                header(stack, result, p, end, 6);
            }
            else if (tag.equalsIgnoreCase("hr")) {
                // A rule becomes a lone '-' in a paragraph of its own; the closing </hr> runs the
                // same code and adds a second dash.
                par(result);
                result.insert('-');
                par(result);
            }
            break;

        case 'i':
        case 'I':
            if (tag.equalsIgnoreCase("i")) {
                face(stack, result, p, end, 'i');
            }
            else if (tag.equalsIgnoreCase("img")) {
                img(stack, result, p, end);
            }
            break;

        case 'k':
        case 'K':
            if (tag.equalsIgnoreCase("kbd")) {
                face(stack, result, p, end, 't');
            }
            break;

        case 'l':
        case 'L':
            if (tag.equalsIgnoreCase("li")) {
                li(stack, result, p, end);
            }
            break;

        case 'o':
        case 'O':
            if (tag.equalsIgnoreCase("ol")) {
                list(stack, result, p, end, 'o');
            }
            break;

        case 'p':
        case 'P':
            if (tag.equalsIgnoreCase("p")) {
                par(result);
            }
            else if (tag.equalsIgnoreCase("pre")) {
                // After closing the nearest Pre, PRE is set again if an outer Pre is still on the
                // stack. With nested pre blocks, whitespace stays raw until the outermost one
                // closes.
                if (end) {
                    close(stack, result, HTML.Pre.class);
                    flags &= ~PRE;

                    for (int i = stack.size() - 1; i >= 0; i--)
                        if (stack.elementAt(i) instanceof HTML.Pre)
                            flags |= PRE;
                }
                else {
                    HTML.Pre s = new HTML.Pre();
                    stack.addElement(s);
                    result.setSpan(s, result.length(), result.length(),
                                   0);
                    flags |= PRE;
                }
            }
            break;

        case 's':
        case 'S':
            if (tag.equalsIgnoreCase("strike")) {
                face(stack, result, p, end, 's');
            }
            else if (tag.equalsIgnoreCase("small")) {
                size(stack, result, p, end, '-');
            }
            else if (tag.equalsIgnoreCase("sub")) {
                sup(stack, result, p, end, '-');
            }
            else if (tag.equalsIgnoreCase("sup")) {
                sup(stack, result, p, end, '+');
            }
            else if (tag.equalsIgnoreCase("strong")) {
                face(stack, result, p, end, 'b');
            }
            else if (tag.equalsIgnoreCase("samp")) {
                face(stack, result, p, end, 't');
            }
            break;

        case 't':
        case 'T':
            // "tab" and "table" are tested one after the other, but a name can equal only one of
            // them, so at most one handler runs.
            if (tag.equalsIgnoreCase("tab")) {
                tab(stack, result, p, end);
            }
            if (tag.equalsIgnoreCase("table")) {
                table(stack, result, p, end);
            }
            else if (tag.equalsIgnoreCase("tr")) {
                tr(stack, result, p, end);
            }
            else if (tag.equalsIgnoreCase("td")) {
                td(stack, result, p, end);
            }
            else if (tag.equalsIgnoreCase("tt")) {
                face(stack, result, p, end, 't');
            }
            break;

        case 'u':
        case 'U':
            if (tag.equalsIgnoreCase("ul")) {
                list(stack, result, p, end, 'u');
            }
            else if (tag.equalsIgnoreCase("u")) {
                face(stack, result, p, end, 'u');
            }
            break;

        case 'v':
        case 'V':
            if (tag.equalsIgnoreCase("var")) {
                face(stack, result, p, end, 'i');
            }
            break;
        }

        return flags;
    }

    /**
     * Levels 1 to 3 use the large size and 4 to 6 the medium size, cycling bold, italic, plain.
     * Any other value falls to medium plain. A start tag adds a paragraph break first; the end tag
     * adds one line break, which the header span then covers.
     */
    private static void header(Vector stack, TextBuffer result,
                               XmlPullParser p, boolean end, int veryimportant)
    {
        if (end) {
            nl(result);
            close(stack, result, HTML.Header.class);
        }
        else {
            HTML.Header s;

            switch (veryimportant) {
            case 1:
                s = new HTML.Header(null,
                                    FontManager.getLargeFontSize(),
                                    Font.F_BOLD);
                break;

            case 2:
                s = new HTML.Header(null,
                                    FontManager.getLargeFontSize(),
                                    Font.F_ITALIC);
                break;

            case 3:
                s = new HTML.Header(null,
                                    FontManager.getLargeFontSize(),
                                    Font.F_PLAIN);
                break;

            case 4:
                s = new HTML.Header(null,
                                    FontManager.getMediumFontSize(),
                                    Font.F_BOLD);
                break;

            case 5:
                s = new HTML.Header(null,
                                    FontManager.getMediumFontSize(),
                                    Font.F_ITALIC);
                break;

            default:
                s = new HTML.Header(null,
                                    FontManager.getMediumFontSize(),
                                    Font.F_PLAIN);
                break;
            }

            par(result);

            stack.addElement(s);
            result.setSpan(s, result.length(), result.length(),
                           0);
        }
    }

    /**
     * Letters map to faces: b bold, i italic, s strikethrough, u underline, t monospace. An end
     * tag closes the nearest Face whatever its letter; for "<b><i>x</b>" the italic span closes at
     * </b>, and bold stays open until </i>.
     */
    private static void face(Vector stack, TextBuffer result, XmlPullParser p,
                             boolean end, char s)
    {
        if (end) {
            close(stack, result, Face.class);
        }
        else { 
            Face f = null;

            switch (s) {
            case 'b':
                f = new Face(Font.F_BOLD);
                break;

            case 'i':
                f = new Face(Font.F_ITALIC);
                break;

            case 's':
                f = new Face(Font.F_STRIKETHROUGH);
                break;

            case 'u':
                f = new Face(Font.F_UNDERLINE);
                break;

            case 't':
                f = new Face(Font.F_MONOSPACE);
                break;
            }

            stack.addElement(f);
            result.setSpan(f, result.length(), result.length(),
                           0);
        }
    }

    /**
     * '+' gives the large font size and '-' the small one; the span has a null font name.
     */
    private static void size(Vector stack, TextBuffer result, XmlPullParser p,
                             boolean end, char s)
    {
        if (end) {
            close(stack, result, Size.class);
        }
        else { 
            Size f = null;

            switch (s) {
            case '+':
                f = new Size(null, FontManager.getLargeFontSize());
                break;

            case '-':
                f = new Size(null, FontManager.getSmallFontSize());
                break;
            }

            stack.addElement(f);
            result.setSpan(f, result.length(), result.length(),
                           0);
        }
    }

    /**
     * '+' opens a superscript and '-' a subscript; the end tag closes the nearest baseline shift
     * of either kind.
     */
    private static void sup(Vector stack, TextBuffer result, XmlPullParser p,
                            boolean end, char s)
    {
        if (end) {
            close(stack, result, BaselineShiftSpan.class);
        }
        else { 
            BaselineShiftSpan b = null;

            switch (s) {
            case '+':
                b = new BaselineShiftSpan.Superscript();
                break;

            case '-':
                b = new BaselineShiftSpan.Subscript();
                break;
            }

            stack.addElement(b);
            result.setSpan(b, result.length(), result.length(),
                           0);
        }
    }

    /**
     * Inserts placeholder text and covers it with an Image span that carries the bitmap. The text
     * is the alt value with CR and LF turned into spaces, or U+FFFD when alt is missing or empty.
     * Closing </img> tags are ignored.
     */
    private static void img(Vector stack, TextBuffer result, XmlPullParser p,
                            boolean end)
    {
        if (end) {
            return;
        }

        String name = null;
        String text = "\uFFFD";
        boolean nl = false;
        int resource = 0;
        int align = BitmapSpan.ALIGN_ABOVE;
        int relativeTo = BitmapSpan.RELATIVE_TO_BASELINE;

        // Attributes are read last to first, so when a name repeats, the first occurrence is
        // handled last and wins.
        for (int i = p.getAttributeCount() - 1; i >= 0; i--) {
            String s = p.getAttributeName(i);

            if (s.equalsIgnoreCase("src")) {
                name = p.getAttributeValue(i);

                // Only "rsrc:" sources name a bitmap, given as a decimal resource id: "rsrc:12"
                // gives 12. Any other src leaves resource at 0, which gives the broken-image icon.
                // A non-numeric id throws, and fromHTML then fails.
                if (name.startsWith("rsrc:")) {
                    resource = Integer.parseInt(name.substring(5));
                }
            }
            else if (s.equalsIgnoreCase("alt")) {
                String alt = (p.getAttributeValue(i)
                              .replace('\r', ' ')
                              .replace('\n', ' '));

                if (alt.length() != 0) {
                    text = alt;
                }
            }
            else if (s.equalsIgnoreCase("align")) {
                s = p.getAttributeValue(i);

                // left or right puts the image on its own line, with a break before and after it.
                // top aligns below relative to the ascent, and middle aligns to the center of the
                // baseline. Anything else keeps above/baseline.
                if (s.equalsIgnoreCase("left") ||
                    s.equalsIgnoreCase("right")) {
                    nl = true;
                }
                else if (s.equalsIgnoreCase("top")) {
                    align = BitmapSpan.ALIGN_BELOW;
                    relativeTo = BitmapSpan.RELATIVE_TO_ASCENT;
                }
                else if (s.equalsIgnoreCase("middle")) {
                    align = BitmapSpan.ALIGN_CENTER;
                    relativeTo = BitmapSpan.RELATIVE_TO_BASELINE;
                }
            }
        }

        if (nl) {
            nl(result);
        }

        // The range is read from the point on either side of the insert, so the span covers
        // exactly the placeholder text.
        int start = result.getPoint();
        result.insert(text);
        int end_ = result.getPoint();

        Bitmap b;

        try {
            ResourceDatabase r = Application.getCurrentApp().getResources();

            // A zero id, or an id the app resources have no bitmap for, becomes the broken-image
            // icon. Any exception in this lookup uses the system copy of that icon instead.
            if (resource == 0 || r.getBitmap(resource) == null) {
                resource = BitmapIDs.ID_BROKEN_IMAGE_ICON;
            }

            b = r.getBitmap(resource);
        } catch (Exception e) {
            b = Bitmaps.get(BitmapIDs.ID_BROKEN_IMAGE_ICON);
        }

        HTML.Image s = new HTML.Image(name, b, align, relativeTo);
        // The span gets its final range at once and is never pushed, so no end tag is needed to
        // finish it.
        result.setSpan(s, start, end_, 1);

        if (nl) {
            nl(result);
        }
    }

    /**
     * Uses the first href or name attribute found from the end of the tag. href pushes a link that
     * </a> closes later. name places an empty anchor at the current position and pushes nothing.
     */
    private static void anchor(Vector stack, TextBuffer result,
                               XmlPullParser p, boolean end)
    {
        if (end) {
            close(stack, result, URLSpan.class);
        }
        else { 
            for (int i = p.getAttributeCount() - 1; i >= 0; i--) {
                String s = p.getAttributeName(i);

                if (s.equalsIgnoreCase("href")) {
                    s = p.getAttributeValue(i);
                    URLSpan a = new URLSpan(s);
                    stack.addElement(a);
                    result.setSpan(a, result.length(), result.length(),
                                   0);
                    break;
                }
                else if (s.equalsIgnoreCase("name")) {
                    s = p.getAttributeValue(i);
                    AnchorSpan a = new AnchorSpan.Standard(s);
                    result.setSpan(a, result.length(), result.length(),
                                   0);
                    break;
                }
            }
        }
    }

    private static void font(Vector stack, TextBuffer result, XmlPullParser p,
                             boolean end)
    {
        if (end) {
            close(stack, result, HTML.HTMLFont.class);
        }
        else {
            // -1 from parseColor means no color attribute, so the span is told it has no
            // foreground; its background is always off.
            int c = parseColor("color", p);

            HTML.HTMLFont f = new HTML.HTMLFont(c, c != -1);
            stack.addElement(f);
            result.setSpan(f, result.length(), result.length(),
                           0);
        }
    }

    /**
     * Inserts a tab character whatever the attributes. It also adds an alignment span over that
     * one character when an align attribute is right (2), center (1) or left (0). Only the last
     * align attribute in the tag counts; the loop breaks on it even when the value is unknown.
     */
    private static void tab(Vector stack, TextBuffer result, XmlPullParser p,
                            boolean end)
    {
        if (end) {
            return;
        }

        int align = -1;

        for (int i = p.getAttributeCount() - 1; i >= 0; i--) {
            String s = p.getAttributeName(i);

            if (s.equalsIgnoreCase("align")) {
                s = p.getAttributeValue(i);

                if (s.equalsIgnoreCase("right")) {
                    align = 2;
                }
                else if (s.equalsIgnoreCase("center")) {
                    align = 1;
                }
                else if (s.equalsIgnoreCase("left")) {
                    align = 0;
                }

                break;
            }
        }

        result.insert('\t');

        if (align != -1) {
            TabAlignmentSpan s = new TabAlignmentSpan.Standard(align);
            result.setSpan(s, result.length() - 1, result.length(),
                           1);
        }
    }

    /**
     * Each table edge gets a paragraph break. With neither color given, a marker is pushed only so
     * the end tag has something to close, and fromHTML removes it afterwards. Otherwise a colored
     * span is pushed, and a color that is missing is flagged off.
     */
    private static void table(Vector stack, TextBuffer result, XmlPullParser p,
                              boolean end)
    {
        par(result);

        if (end) {
            close(stack, result, HTML.Table.class);
        }
        else { 
            int bg = parseColor("bgcolor", p);
            int fg = parseColor("text", p);

            Object s;

            if (bg == -1 && fg == -1) {
                s = new HTML.WorthlessTable();
            }
            else {
                s = new HTML.ColorTable(fg, fg != -1, bg, bg != -1);
            }

            stack.addElement(s);
            result.setSpan(s, result.length(), result.length(),
                           0);
        }
    }

    private static void tr(Vector stack, TextBuffer result, XmlPullParser p,
                           boolean end)
    {
        // Each row edge gets a paragraph break, while cells get only a line break, so rows are set
        // apart by a blank line.
        par(result);

        if (end) {
            close(stack, result, HTML.TR.class);
        }
        else { 
            int bg = parseColor("bgcolor", p);
            int fg = parseColor("text", p);

            Object s;

            if (bg == -1 && fg == -1) {
                s = new HTML.WorthlessTR();
            }
            else {
                s = new HTML.ColorTR(fg, fg != -1, bg, bg != -1);
            }

            stack.addElement(s);
            result.setSpan(s, result.length(), result.length(),
                           0);
        }
    }

    private static void td(Vector stack, TextBuffer result, XmlPullParser p,
                           boolean end)
    {
        // Cells are separated by a single line break at each edge; the marker or colored cell is
        // chosen the same way as for tables.
        nl(result);

        if (end) {
            close(stack, result, HTML.TD.class);
        }
        else { 
            int bg = parseColor("bgcolor", p);
            int fg = parseColor("text", p);

            Object s;

            if (bg == -1 && fg == -1) {
                s = new HTML.WorthlessTD();
            }
            else {
                s = new HTML.ColorTD(fg, fg != -1, bg, bg != -1);
            }

            stack.addElement(s);
            result.setSpan(s, result.length(), result.length(),
                           0);
        }
    }

    private static void body(Vector stack, TextBuffer result, XmlPullParser p,
                             boolean end)
    {
        // Unlike table parts, body adds no break; it only brackets its contents with a marker or a
        // colored span.
        if (end) {
            close(stack, result, HTML.Body.class);
        }
        else { 
            int bg = parseColor("bgcolor", p);
            int fg = parseColor("text", p);

            Object s;

            if (bg == -1 && fg == -1) {
                s = new HTML.WorthlessBody();
            }
            else {
                s = new HTML.ColorBody(fg, fg != -1, bg, bg != -1);
            }

            stack.addElement(s);
            result.setSpan(s, result.length(), result.length(),
                           0);
        }
    }

    /**
     * Returns -1 when the attribute is missing or is not a known name, so the callers treat -1 as
     * "no color". "#RRGGBB" is parsed as hex, so "#123456" gives 0x123456. An empty value or a
     * lone "#" also gives -1. Any other "#" value cannot give -1.
     */
    private static int parseColor(String t, XmlPullParser p)
    {
        for (int i = p.getAttributeCount() - 1; i >= 0; i--) {
            String s = p.getAttributeName(i);

            // The search stops at the first matching attribute name found from the end, so an
            // unknown value returns -1 without looking at other copies of that attribute.
            if (s.equalsIgnoreCase(t)) {
                s = p.getAttributeValue(i);

                if (s.length() == 0 || s.equals("#")) {
                    return -1;
                }

                if (s.charAt(0) == '#') {
                    // parseInt throws NumberFormatException for non-hex digits such as "#zz0000",
                    // which ends the whole conversion.
                    return Integer.parseInt(s.substring(1), 16);
                }

                if (s.equalsIgnoreCase("black")) {
                    return 0x000000;
                }

                if (s.equalsIgnoreCase("silver")) {
                    return 0xC0C0C0;
                }

                if (s.equalsIgnoreCase("gray")) {
                    return 0x808080;
                }

                if (s.equalsIgnoreCase("white")) {
                    return 0xFFFFFF;
                }

                if (s.equalsIgnoreCase("maroon")) {
                    return 0x800000;
                }

                if (s.equalsIgnoreCase("red")) {
                    return 0xFF0000;
                }

                if (s.equalsIgnoreCase("purple")) {
                    return 0x800080;
                }

                if (s.equalsIgnoreCase("fuchsia")) {
                    return 0xFF00FF;
                }

                if (s.equalsIgnoreCase("green")) {
                    return 0x008000;
                }

                if (s.equalsIgnoreCase("lime")) {
                    return 0x00FF00;
                }

                if (s.equalsIgnoreCase("olive")) {
                    return 0x808000;
                }

                if (s.equalsIgnoreCase("yellow")) {
                    return 0xFFFF00;
                }

                if (s.equalsIgnoreCase("navy")) {
                    return 0x000080;
                }

                if (s.equalsIgnoreCase("blue")) {
                    return 0x0000FF;
                }

                if (s.equalsIgnoreCase("teal")) {
                    return 0x008080;
                }

                if (s.equalsIgnoreCase("aqua")) {
                    return 0x00FFFF;
                }

                break;
            }
        }

        return -1;
    }

    /**
     * Paragraph breaks at both edges; the kind letter ('o', 'u' or 'd') tells li and dict how to
     * behave inside this list.
     */
    private static void list(Vector stack, TextBuffer result,
                             XmlPullParser p, boolean end, char s)
    {
        par(result);

        if (end) {
            close(stack, result, List.class);
        } else {
            List n = new List(s);
            stack.addElement(n);
            result.setSpan(n, result.length(), result.length(),
                           0);
        }
    }

    /**
     * Finds the nearest List, or index -1 when none is open. Every BulletSpan from that position
     * up is closed at the current length and popped. So a new item ends the previous one, and when
     * no list is open, all open bullets end. Spans of other kinds above the list stay open.
     */
    private static void li(Vector stack, TextBuffer result,
                           XmlPullParser p, boolean end)
    {
        par(result);

        int len = result.length();
        List r = null;

        for (int i = stack.size() - 1; i >= -1; i--) {
            if (i != -1 && !(stack.elementAt(i) instanceof List)) {
                continue;
            }

            // The j >= 0 guard matters when i is -1 and the whole stack is scanned.
            for (int j = stack.size() - 1; j >= 0 && j >= i; j--) {
                Object o = stack.elementAt(j);

                if (o instanceof BulletSpan) {
                    finishSpan(result, o, len);
                    stack.removeElementAt(j);
                }
            }

            if (i >= 0) {
                r = (List) stack.elementAt(i);
            }

            break;
        }

        if (!end) {
            BulletSpan b;

            // Only ordered lists number their items, pre-incrementing mIndex from 0, so the first
            // <li> in an <ol> gets "1." and the second gets "2."; any other item gets a plain
            // bullet.
            if (r == null || r.mKind != 'o') {
                b = new BulletSpan();
            }
            else {
                b = new BulletSpan(String.valueOf(++r.mIndex) + ".");
            }

            stack.addElement(b);
            result.setSpan(b, result.length(), result.length(),
                           0);
        }
    }

    /**
     * A term ('<') starts a new paragraph, and a description ('>') starts a new line. Open terms
     * and descriptions above the nearest List are closed first; with no List open, nothing is
     * closed and the new span is still pushed.
     */
    private static void dict(Vector stack, TextBuffer result,
                             XmlPullParser p, boolean end, int s)
    {
        if (s == '<') {
            par(result);
        }
        else {
            nl(result);
        }

        int len = result.length();

        for (int i = stack.size() - 1; i >= 0; i--) {
            Object o = stack.elementAt(i);

            if (o instanceof List) {
                for (int j = stack.size() - 1; j >= i; j--) {
                    o = stack.elementAt(j);

                    if (o instanceof DictionaryTerm ||
                        o instanceof DictionaryDescription) {
                        finishSpan(result, o, len);
                        stack.removeElementAt(j);
                    }
                }

                break;
            }
        }

        Object o;

        if (s == '<') {
            o = new DictionaryTerm();
        }
        else {
            // Descriptions are indented by a left margin of 10; terms are markers only and are
            // removed at the end.
            o = new DictionaryDescription();
        }

        stack.addElement(o);
        result.setSpan(o, result.length(), result.length(),
                       0);
    }

    /**
     * Adds one '\r' unless the buffer is empty or already ends in '\r', so output never starts
     * with a break.
     */
    private static void nl(TextBuffer result)
    {
        int len = result.length();

        if (len > 0 && result.charAt(len - 1) != '\r') {
            result.insert('\r');
        }
    }

    /**
     * Makes the buffer end in exactly two breaks and leaves an empty buffer alone: "ab" becomes
     * "ab\r\r", "ab\r" becomes "ab\r\r", and "ab\r\r" is unchanged. Length 1 is handled apart
     * because charAt(len - 2) would be out of range: "\r" is left as is, and "a" becomes "a\r\r".
     */
    private static void par(TextBuffer result)
    {
        int len = result.length();

        if (len == 1) {
            if (result.charAt(0) != '\r') {
                result.insert("\r\r");
            }
        }
        else if (len > 1) {
            if (result.charAt(len - 1) == '\r') {
                if (result.charAt(len - 2) != '\r') {
                    result.insert('\r');
                }
            }
            else {
                result.insert("\r\r");
            }
        }
    }

    /**
     * Adds one break but never a third in a row: "ab" becomes "ab\r", "ab\r" becomes "ab\r\r", and
     * "ab\r\r" is unchanged. A buffer holding a single "\r" is left alone.
     */
    private static void br(TextBuffer result)
    {
        int len = result.length();

        if (len == 1) {
            if (result.charAt(0) != '\r') {
                result.insert('\r');
            }
        }
        else if (len > 1) {
            if (result.charAt(len - 1) == '\r') {
                if (result.charAt(len - 2) != '\r') {
                    result.insert('\r');
                }
            }
            else {
                result.insert('\r');
            }
        }
    }

    /**
     * Outside pre, each run of space, CR, LF or tab becomes one space. A leading run is dropped
     * when the buffer is empty or ends in '\r' or ' '. The array is compacted in place, which
     * works because j never passes i. For buffer "a" and text "  b \n c", the insert is " b c".
     */
    private static void text(TextBuffer result, String text, int flags)
    {
        if ((flags & PRE) != 0) {
            result.insert(text);
        } else {
            int len = text.length();
            char[] text2 = new char[len];

            text.getChars(0, len, text2, 0);
            int j = 0;

            for (int i = 0; i < len; i++) {
                char c = text2[i];

                if (c == ' ' || c == '\r' || c == '\n' || c == '\t') {
                    if (j == 0) {
                        int rlen = result.length();

                        if (rlen > 0) {
                            c = result.charAt(rlen - 1);

                            if (c != '\r' && c != ' ') {
                                text2[j++] = ' ';
                            }
                        }
                    }
                    else {
                        c = text2[j - 1];

                        if (c != '\r' && c != ' ') {
                            text2[j++] = ' ';
                        }
                    }
                }
                else {
                    text2[j++] = c;
                }
            }

            if (j != 0) {
                result.insert(new String(text2, 0, j));
            }
        }
    }

    /**
     * Finds the nearest instance of c from the top of the stack. That span and everything above it
     * are finished at the current length and popped. With no match, nothing changes, so a stray
     * end tag has no effect. For stack [Body, Face, URLSpan], closing Face ends the link and the
     * face and leaves Body.
     */
    private static void close(Vector stack, TextBuffer result, Class c)
    {
        int len = result.length();

        for (int i = stack.size() - 1; i >= 0; i--) {
            if (c.isInstance(stack.elementAt(i))) {
                for (int j = stack.size() - 1; j >= i; j--) {
                    finishSpan(result, stack.elementAt(j), len);
                    stack.removeElementAt(j);
                }

                break;
            }
        }
    }

    /**
     * When the buffer ends in two breaks, the end moves back one: for "ab\r\r", len 4 becomes 3. A
     * span whose start is not before that end keeps its empty range and its flag of 0. Paragraph
     * spans are set with flag 12 and all others with 1.
     */
    private static void finishSpan(Spannable result, Object o, int len)
    {
        int subp = result.getSpanStart(o);

        if (len > 1 &&
            result.charAt(len - 1) == '\r' &&
            result.charAt(len - 2) == '\r') {
            len--;
        }

        if (subp < len) {
            if (o instanceof ParagraphSpan) {
                result.setSpan(o, subp, len, 12);
            } else {
                result.setSpan(o, subp, len, 1);
            }
        }
    }

    /**
     * The only bit used in flags: set while at least one pre block is open.
     */
    private static final int PRE = 1;

    /**
     * A font span with a null font name that also reports a style, so one header span sets both
     * size and weight.
     */
    private static class Header extends FontSpan.Standard
                                implements StyleSpan
    {
        private int mStyle;

        public Header(String s, int size, int style)
        {
            super(s, size);
            mStyle = style;
        }

        public /* StyleSpan */ int getStyle() { return mStyle; }
    }

    private static class Face extends StyleSpan.Standard
    {
        public Face(int v)
        {
            super(v);
        }
    }

    private static class Size extends FontSpan.Standard
    {
        public Size(String s, int size)
        {
            super(s, size);
        }
    }

    /**
     * Shows pre text in monospace, while the PRE flag separately keeps its whitespace raw.
     */
    private static class Pre extends StyleSpan.Standard
    {
        public Pre()
        {
            super(Font.F_MONOSPACE);
        }
    }

    private static class HTMLFont extends ColorSpan.Standard
    {
        public HTMLFont(int c, boolean has)
        {
            super(c, has, 0, false);
        }
    }

    /**
     * Marker for an open list; mKind is the letter passed by the tag handler, and mIndex counts
     * items numbered so far in an ordered list.
     */
    private static class List implements HTML.NotDisplayed
    {
        public List(char kind) { mKind = kind; }

        public char mKind;
        public int mIndex;
    }

    private static class Center extends AlignmentSpan.Standard
    {
        public Center()
        {
            super(1);
        }
    }

    private static class DictionaryTerm implements HTML.NotDisplayed
    {
    }

    private static class DictionaryDescription extends LeftMarginSpan.Standard
    {
        public DictionaryDescription()
        {
            super(10);
        }
    }

    /**
     * Marker with no color. NotDisplayed gets it removed at the end, and Body lets close() match
     * it through Class.isInstance. The same pattern holds for the TD, TR and Table markers below.
     */
    private static class WorthlessBody extends Object
        implements HTML.NotDisplayed, HTML.Body
    {}

    /**
     * Colored variant kept in the output; being a ParagraphSpan, it gets flag 12 from finishSpan
     * and is skipped by the re-flagging loop in fromHTML.
     */
    private static class ColorBody extends ColorSpan.Standard
        implements HTML.Body, MarginHighlightSpan, ParagraphSpan
    {
        public ColorBody(int fg, boolean hasFG, int bg, boolean hasBG)
        {
            super(fg, hasFG, bg, hasBG);
        }
    }

    private static class WorthlessTD extends Object
        implements HTML.NotDisplayed, HTML.TD
    {}

    private static class ColorTD extends ColorSpan.Standard
        implements HTML.TD, MarginHighlightSpan, ParagraphSpan
    {
        public ColorTD(int fg, boolean hasFG, int bg, boolean hasBG)
        {
            super(fg, hasFG, bg, hasBG);
        }
    }

    private static class WorthlessTR extends Object
        implements HTML.NotDisplayed, HTML.TR
    {}

    private static class ColorTR extends ColorSpan.Standard
        implements HTML.TR, MarginHighlightSpan, ParagraphSpan
    {
        public ColorTR(int fg, boolean hasFG, int bg, boolean hasBG)
        {
            super(fg, hasFG, bg, hasBG);
        }
    }

    private static class WorthlessTable extends Object
        implements HTML.NotDisplayed, HTML.Table
    {}

    private static class ColorTable extends ColorSpan.Standard
        implements HTML.Table, MarginHighlightSpan, ParagraphSpan
    {
        public ColorTable(int fg, boolean hasFG, int bg, boolean hasBG)
        {
            super(fg, hasFG, bg, hasBG);
        }
    }

    /**
     * Tag interfaces let close() find either the marker or the colored class of a tag with one
     * Class test; NotDisplayed marks spans to delete after parsing.
     */
    private interface NotDisplayed {}
    private interface Body {}
    private interface TD {}
    private interface TR {}
    private interface Table {}

    /**
     * Image span that keeps the src text it came from, which is null when the tag had no src, so
     * it can be read back through getSource.
     */
    public static class Image extends BitmapSpan
    {
        public Image(String source, Bitmap bitmap, int align, int relativeTo)
        {
            super(bitmap, align, relativeTo);
            mSource = source;
        }

        public String getSource() { return mSource; }

        private String mSource;
    }
}
