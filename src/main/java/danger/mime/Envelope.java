package danger.mime;

/**
  * RFC 822-encoded Mime part.
  */
public class Envelope extends Part {

    /**
     * Needed by Multipart's no-argument constructor.
     */
    Envelope() {}

    public Envelope(byte[] encodedData) {
        this(encodedData, 0, encodedData.length, true);
    }

    public Envelope(byte[] encodedData, int payloadOffset, int payloadLength) {
        this(encodedData, payloadOffset, payloadLength, true);
    }

    /**
     * Part's constructor has already parsed the headers, set mType and moved the payload offset
     * past the headers before the parts are expanded.
     */
    public Envelope(byte[] encodedData, int payloadOffset, int payloadLength, boolean expandEnvelope) {
        super(encodedData, payloadOffset, payloadLength);

        // express the individual parts of the envelope, if requested

        if (expandEnvelope)
            mParts = partsFromEnvelope();
        else
            mParts = new Part[0];
    }

    public final int numParts() {
        return mParts.length;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException outside 0..numParts()-1; without expansion there are
     * no parts.
     */
    public final Part getPart(int partIndex) {
        return mParts[partIndex];
    }

    /** Expands this envelope into its parts according to its media type,
      *  which is everything before the first <code>/</code> of the Content-Type header.
      */
    final Part[] partsFromEnvelope() {
        // Unrecognised media types give an empty array. Child parts reference the same data array
        // with their own offsets.
        Part[] parts;

        // if this part is a simple content part, return it as payload

        if (mType.equals("text")) {
            parts = new Part[1];
            parts[0] = new Text(mData, mPayloadOffset, mPayloadLength);
        } else if (mType.equals("image")) {
            parts = new Part[1];
            parts[0] = new Image(mData, mPayloadOffset, mPayloadLength);
        } else if (mType.equals("audio")) {
            parts = new Part[1];
            parts[0] = new Audio(mData, mPayloadOffset, mPayloadLength);
        } else if (mType.equals("multipart")) {
            // parse submessage if multipart
            String boundary = getHeader("Content-Type").propertyValue("boundary");
            // Content-Type is present here, since only that header can make the type multipart. A
            // missing boundary property gives null.
            parts = Multipart.expand(mData, mPayloadOffset, mPayloadLength, boundary);
        } else {
            // cannot understand it as a part
            parts = new Part[0];
        }

        return parts;
    }

    private Part[] mParts;

} // class Envelope
