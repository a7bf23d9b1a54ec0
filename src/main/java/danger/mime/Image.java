/*
 * Image MIME part; Part's constructors parse its headers and locate its payload.
 */
package danger.mime;

public class Image extends Part
{
    public Image(byte[] data) {
        super(data);
    }

    public Image(byte[] data, int payloadOffset, int payloadLength) {
        super(data, payloadOffset, payloadLength);
    }
}
