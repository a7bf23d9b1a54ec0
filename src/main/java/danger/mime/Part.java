package danger.mime;

import java.util.Enumeration;
import java.util.Hashtable;

/**
  * You can use this class to extract the header values and decoded byte array from a message.
  */
public class Part {

    public Part() {}

    public Part(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Header parsing moves mPayloadOffset past the headers and shrinks mPayloadLength to keep the
     * same end.
     */
    public Part(byte[] data, int payloadOffset, int payloadLength) {
        mData = data;
        mPayloadOffset = payloadOffset;
        mPayloadLength = payloadLength;

        mHeaders = new Hashtable();
        RFC822Parser.parse(this, mData, payloadOffset, payloadLength);
        String contentType = getContentType();
        // A Content-Type without '/' is treated entirely as text/plain. Properties after ';' are
        // already excluded from the header value.
        int slash = contentType.indexOf('/');
        if (slash < 0) {
            contentType = "text/plain";
            slash = contentType.indexOf('/');
        }

        // E.g. "Text/HTML" gives type "text" and subtype "html".
        mType = (contentType.substring(0, slash)).toLowerCase();
        mSubtype = (contentType.substring(slash + 1)).toLowerCase();
    }

    public void addHeader(RFC822Header h) {
        if (h.isValid()) {
            // Headers without a colon are dropped. A repeated key replaces the earlier header.
            mHeaders.put(h.key(), h);
        }
    }

    /**
     * Tries an exact key first, then a case-insensitive scan; returns null if no header matches.
     */
    public RFC822Header getHeader(String key) {
        RFC822Header h = (RFC822Header)mHeaders.get(key);
        if (null == h) {
            for (Enumeration e = mHeaders.keys(); e.hasMoreElements();) {
                Object k = e.nextElement();
                if (key.equalsIgnoreCase(String.valueOf(k))) {
                    return (RFC822Header)mHeaders.get(k);
                }
            }
        }
        return h;
    }

    public final String getContentType() {
        RFC822Header h = getHeader("Content-Type");

        if (null == h) {
            return "text/plain";
        }
        return h.value();
    }

    public final String getContentTransferEncoding() {
        RFC822Header h = getHeader("Content-Transfer-Encoding");

        if (null == h) {
            // The value is lower-cased so the comparisons below can be exact.
            return "7bit";          // assume min requirements
        }
        return h.value().toLowerCase();
    }

    /** The media type of this part, lower-cased. */
    public final String getType() {
        return mType;
    }

    public final String getSubtype() {
        return mSubtype;
    }

    /** The name of the current part, if available. */
    public final String getName() {
        RFC822Header h = getHeader("Content-Type");
        if (null == h) return "";

        String name = h.propertyValue("name");
        if (null == name) {
            name = "";
        }

        return name;
    }

    public final void setPayloadOffset(int index) {
        // the payload still ends where this part ends
        mPayloadLength = mPayloadOffset + mPayloadLength - index;
        mPayloadOffset = index;
    }

    /******* Accessors for transfer encodings. ********/

    /** Does this message need to be transfer-decoded? */
    public final boolean payloadRequiresDecoding()
    {
        String cte = getContentTransferEncoding();
        if (cte.equals("base64") || cte.equals("quoted-printable"))
            return true;
        else
            return false;
    }

    /**
     * Decodes again on every call, replacing any earlier result. Encodings other than base64 and
     * quoted-printable are copied unchanged.
     */
    public final void decodePayload()
    {
        String cte = getContentTransferEncoding();

        if (cte.equals("base64")) {
            mDecodedPayload = Base64.decode(mData, mPayloadOffset, mPayloadLength);
        } else if (cte.equals("quoted-printable")) {
            mDecodedPayload = QuotedPrintable.decode(mData, mPayloadOffset, mPayloadLength);
        } else {
            mDecodedPayload = new byte[mPayloadLength];
            System.arraycopy(mData, mPayloadOffset, mDecodedPayload, 0, mPayloadLength);
        }

        mPayloadDecoded  = true;
    }

    /**
     * Decodes at most once; later calls return the same array.
     */
    public final byte[] getDecodedPayload()
    {
        if (!mPayloadDecoded) {
            decodePayload();
        }

        return mDecodedPayload;
    }

    /******* Members. *******/

    /** Headers of the message. */
    Hashtable mHeaders;
    /** Raw data for the entire (possibly encoded, always including headers and payload) message. */
    byte[] mData;
    /** Offset into the raw data that contains the actual (possibly encoded) message payload. */
    int mPayloadOffset;
    /** How long is the entire payload (length of the plain-text message). */
    int mPayloadLength;
    /** This is parsed from the Content-Type header. */
    String mType;
    String mSubtype;
    /** True if the payload has been decoded (i.e. base64, quoted-printable). */
    boolean mPayloadDecoded;
    byte[] mDecodedPayload;

} // Class Part
