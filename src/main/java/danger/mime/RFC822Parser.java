package danger.mime;

import danger.util.StringUtils;

/** The RFC822Parser reads the Mime headers at the start of a message part
 *  and adds them to the given Part.
 */
public class RFC822Parser {

    /** Parses the headers of the whole data array. */
    public static void parse(Part part, byte[] data)
    {
        parse(part, data, 0, data.length);
    }

    public static void parse(Part part,
                             byte[] data,
                             int payloadOffset,
                             int payloadLength)
    {
        String line;

        LineIterator li = new LineIterator(data, payloadOffset, payloadLength, "us-ascii");

        // With stopAtBlank, nextLine returns null after the blank line ends the headers. A blank
        // first line yields an empty string; both stop the loop.
        line = li.nextLine(true);
        while (!StringUtils.isEmpty(line)) {
            part.addHeader(new RFC822Header(line));

            line = li.nextLine(true);
        }

        // The iterator sits just past the blank line, so the payload starts at the body.
        part.setPayloadOffset(li.getCurrentOffset());
    }
}
