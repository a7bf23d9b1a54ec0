/*
 * Audio MIME part; Part's constructors parse its headers and locate its payload.
 */
package danger.mime;

public class Audio extends Part
{
    public Audio(byte[] data) {
        super(data);
    }

    public Audio(byte[] data, int payloadOffset, int payloadLength) {
        super(data, payloadOffset, payloadLength);
    }
}
