package danger.mime;

import danger.util.ByteArray;

import java.util.Vector;

/** A special class that you can use to extract multiple message parts from a byte stream
  * that is properly bounded.
  *
  * The static expand(data, offset, length, boundary) method takes a data area and splits it into
  * a number of Envelopes. It is a convenience method that calls the Envelope constructor,
  * expanding the messages into a convenient array.
  */
public class Multipart extends Envelope {
    private Multipart() {}

    public Multipart(byte[] messageData, int offset, int length) {
        super(messageData, offset, length);
    }

    public final static Part[] expand(byte[] data, int offset, int length, String boundary)
    {
        int leftMarker;
        int rightMarker;

        // Each boundary line begins with "--" followed by the boundary text.
        byte[] boundaryMarker = new byte[2 + boundary.length()];                    // 2 for the "--" beginning of each boundary
        Vector v = new Vector();

        // This String.getBytes overload keeps only the low 8 bits of each char.
        boundary.getBytes(0, boundary.length(), boundaryMarker, 2);
        boundaryMarker[0] = '-';
        boundaryMarker[1] = '-';

        leftMarker = ByteArray.indexOf(data, offset, length, boundaryMarker);       // find the starting boundary
        rightMarker = ByteArray.indexOf(data, leftMarker+1, length, boundaryMarker);

        while (rightMarker != -1) {
            // Covers one section, from its boundary up to the next boundary. Reading the first
            // line consumes the boundary line, leaving the offset at the section's headers.
            LineIterator li = new LineIterator(data, leftMarker, rightMarker-leftMarker, null);
            li.nextLine();              // skip the boundary line

            int startOfMessage = li.getCurrentOffset();
            int lengthOfMessage = rightMarker - startOfMessage;
            // Not expanded here, because expansion is done once below, after the offset change.
            Envelope newPart = new Envelope(data, startOfMessage, lengthOfMessage, false);  // don't re-expand the message

            // Moves the payload start back to the section's headers, so that the Text, Image or
            // Audio built by partsFromEnvelope parses those headers itself. The length stretches
            // to keep the same end.
            newPart.setPayloadOffset(startOfMessage);
            Part []parts = newPart.partsFromEnvelope();
            for (int i = 0; i < parts.length; i++)
                v.addElement(parts[i]);

            leftMarker = rightMarker;
            // A section without a following boundary, such as text after the closing boundary, is
            // never emitted. Text before the first boundary is skipped too.
            rightMarker = ByteArray.indexOf(data, leftMarker+1, offset+length-(leftMarker+1), boundaryMarker);
        }

        Part []result = new Part[v.size()];
        v.copyInto(result);

        return result;
    }
}
