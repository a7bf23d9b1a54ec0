package danger.parsing;

import danger.internal.Date;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BinaryPDUParser {
  /**
   * Expects two hex digits per byte, e.g. "0a1f" gives bytes 0x0A, 0x1F. An odd length makes
   * substring throw, and a non-hex pair makes parseInt throw.
   */
  public BinaryPDUParser(String data) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int buflen = data.length();
    for (int i = 0; i < buflen; i += 2) {
      String substr = data.substring(i, i + 2);
      int val = Integer.parseInt(substr, 16);
      out.write(val);
    }
    byte[] buf = out.toByteArray();
    mStream = new ParserInputStream(buf);
    mParameters = new ArrayList<WSPParameterContainer>();
  }

  public BinaryPDUParser(byte[] data) {
    mStream = new ParserInputStream(data);
    mParameters = new ArrayList<WSPParameterContainer>();
  }

  public BinaryPDUParser(ParserInputStream s) {
    mStream = s;
    mParameters = new ArrayList<WSPParameterContainer>();
  }

  /**
   * Return a MIME Content-Type for the byte sequence following. The
   * encoding is either a textual string or a Short-integer version of
   * the WSP-enumerated integers.
   */
  final String readContentType() {
    String contentType;
    int byteRead = peekUInt8();

    // A first octet of 0x00-0x1F starts the value-length form, which may carry parameters. Any
    // higher octet is the bare content type with no parameters.
    if (byteRead >= 0x00 && byteRead <= 0x1F) {
      // This is a value-length terminated field.
      int uintVarRead = readValueLength();

      int previousStreamPosition = mStream.getCurrentPosition();
      int byteReadAfterUintVar = peekUInt8();

      //
      // The first octet in the next field could be an integer string
      // or a literal string.
      //
      if (byteReadAfterUintVar >= 0x20 && byteReadAfterUintVar <= 0x7F) {
        contentType = readTextString();
      } else {
        int integerRead = readIntegerValue();
        contentType = wellKnownContentType(integerRead);
      }

      //
      // Parse the parameters filling the rest of the value length
      // read above.
      //
      int currentStreamPosition = mStream.getCurrentPosition();
      // Subtract the bytes the type itself used. The rest of the value length belongs to the
      // parameters: a length of 10 with a 4-byte type leaves 6, so the parameters end at the
      // current position plus 6.
      int totalParsed = currentStreamPosition - previousStreamPosition;
      int skip = uintVarRead - totalParsed;
      int targetPos = mStream.getCurrentPosition() + skip;

      // mParameters is replaced only in this branch; the bare form leaves the earlier list in
      // place.
      mParameters = readParameters(targetPos);
    } else {
      int byteReadAfterUintVar = peekUInt8();

      //
      // The first octet in the next field could be an integer string
      // or a literal string.
      //
      if (byteReadAfterUintVar >= 0x20 && byteReadAfterUintVar <= 0x7F) {
        contentType = readTextString();
      } else {
        int shortRead = readShortInteger();
        contentType = wellKnownContentType(shortRead);
      }
    }

    return contentType;
  }

  /**
   * Map a WSP-enumerated content type number to its name, or null if
   * the number is not in the table.
   */
  private static String wellKnownContentType(int index) {
    String[] types = BinaryPDUParserConstants.WSP_CONTENT_TYPES;
    // Out-of-range numbers give null instead of throwing, so callers may receive a null content
    // type.
    if (index < 0 || index >= types.length) {
      return null;
    }
    return types[index];
  }

  /**
   * Read a quoted string from the stream.
   */
  final String readQuotedString() {
    // Discards the opening quote octet without checking it; readTextValue peeks for 0x22 before
    // calling.
    readUInt8();

    ByteArrayOutputStream output = new ByteArrayOutputStream();
    int byteRead = readUInt8();
    // Stops at NUL or end of stream. The terminator is consumed but not stored.
    while (byteRead != 0x00 && byteRead != -1) {
      output.write(byteRead);
      byteRead = readUInt8();
    }

    // Decoded with the platform default charset, not one of the MIBenum charsets.
    return new String(output.toByteArray());
  }

  /**
   * Read a text string using US-ASCII charset.
   */
  final String readTextString() {
    // 3 is the MIBenum used for US-ASCII; any value without its own case below also decodes as
    // US-ASCII.
    return readTextString(3);
  }

  /**
   * Read a text string in a fixed encoding.
   *
   * @param encoding
   *            The MIBenum of the encoding the string is in. Defaults
   *            to US-ASCII.
   */
  private String readTextString(int encoding) {
    String ret = "";
    ByteArrayOutputStream output = new ByteArrayOutputStream();

    // Skip a leading 0x7F octet.
    int byteRead = readUInt8();
    // Only one leading 0x7F is dropped; a second one is kept as text.
    if (byteRead == 0x7F) {
      byteRead = readUInt8();
    }

    while (byteRead != 0x00 && byteRead != -1) {
      output.write(byteRead);
      byteRead = readUInt8();
    }

    // According to the 'charset' value, return the proper Unicode string.
    try {
      // 106, 1000 and 4 pick UTF-8, UCS-2 and ISO-8859-1. If the charset is unsupported, the error
      // is logged and "" is returned.
      switch (encoding) {
        case 106:
          ret = new String(output.toByteArray(), 0, output.toByteArray().length, "utf-8");
          break;

        case 1000:
          ret = new String(output.toByteArray(), 0, output.toByteArray().length, "iso-10646-ucs-2");
          break;

        case 4:
          ret = new String(output.toByteArray(), 0, output.toByteArray().length, "iso-8859-1");
          break;

        default:
          ret = new String(output.toByteArray(), 0, output.toByteArray().length, "us-ascii");
      }
    } catch (UnsupportedEncodingException e) {
      DEBUG.p("BinaryPDUParser.readTextString() caught exception = " + e.toString());
      DEBUG.p("Charset: " + encoding);
      debugDumpStreamBytes();
      e.printStackTrace();
    }

    return ret;
  }

  final String readEncodedString() {
    int encoding = 3;

    // A value-length prefix means a charset precedes the text.
    int byteRead = peekUInt8();
    // A value-length prefix is read and discarded; only the charset that follows it is used.
    if (byteRead <= 0x1F) {
      readValueLength();
      encoding = readCharset();
    }

    return readTextString(encoding);
  }

  /**
   * Read a text value which can either be a Quoted String or a Text
   * String.
   *
   * This method will peek at the next bytes to discern whether the
   * following value is a Quoted String or a Text String.
   */
  private String readTextValue() {
    String textValue = null;

    int byteRead = peekUInt8();
    // A lone NUL means an empty value; it is consumed and null is returned.
    if (byteRead == 0x00) {
      // No value.
      readUInt8();
    } else if (byteRead == 0x22) {
      textValue = readQuotedString();
    } else {
      textValue = readTextString();
    }

    return textValue;
  }

  private int readCharset() {
    return readIntegerValue();
  }

  /**
   * Fetch a value-length field as defined by the WSP-Binary header
   * encoding specification.
   *
   * Value-length means first the numbers of octets to follow; if the
   * field is less than 0x1F then use the count as literal. If the
   * next byte is 0x1F then the following uintvar is the intended
   * value.
   */
  final int readValueLength() {
    // Octets below 0x1F are the length itself, e.g. 0x05 gives 5. 0x1F means a uintvar follows,
    // e.g. 0x1F 0x81 0x00 gives 128.
    int value = readUInt8();
    if (value == 0x1F)
      value = readUIntVar();
    return value;
  }

  /**
   * Fetch an integer in a position where the parser does not know if
   * the following value should be a short-integer or a
   * long-integer. Peek at the next value and use the appropriate
   * reader method.
   */
  final int readIntegerValue() {
    int integerValue;

    int byteRead = peekUInt8();
    // 0x00-0x1E is the byte count of a long integer. Every other octet is read as a short integer.
    if (byteRead >= 0x00 && byteRead <= 0x1E) {
      integerValue = readLongInteger();
    } else {
      integerValue = readShortInteger();
    }

    return integerValue;
  }

  /**
   * Fetch a short-integer value as defined by the WSP-Binary header
   * encoding specification.
   *
   * Short-integer means seven low bits only.
   */
  final int readShortInteger() {
    // For example, 0x83 gives 3. At end of stream, -1 masks to 127.
    return readUInt8() & 0x7F;
  }

  /**
   * Peek at a short-integer value as defined by the WSP-Binary header
   * encoding specification.
   *
   * Short-integer means seven low bits only.
   */
  final int peekShortInteger() {
    return peekUInt8() & 0x7F;
  }

  /**
   * Fetch a long-integer value as defined by the WSP-Binary header
   * encoding specification.
   *
   * A long-integer is followed by a byte count then an integer value
   * of that many bytes. This facility presumes the number of bytes
   * fit into a 32-bit unsigned integer.
   */
  final int readLongInteger() {
    int value = 0;

    // For example, count 2 then 0x01 0x2C gives 300. With more than four bytes, the earlier bytes
    // shift out of the int.
    int byteCount = readUInt8();
    for (int x = 0; x < byteCount; x++) {
      value <<= 8;
      value |= readUInt8();
    }

    return value;
  }

  /**
   * Look at the next byte in the input stream. Don't move the current
   * position in the stream. This method will mark the stream with a
   * read-data limit of INTEGER.MAX_VALUE.
   *
   * @return The next byte as an unsigned 8-bit integer, or -1 if the
   *         end of file is reached.
   */
  final int peekUInt8() {
    return peekUInt8(mStream.getCurrentPosition());
  }

  /**
   * Look at the byte at the given stream position, without moving the
   * current position. This method will mark the stream with a
   * read-data limit of INTEGER.MAX_VALUE.
   *
   * @param offset
   *            The stream position to sample.
   * @return The byte as an unsigned 8-bit integer, or -1 if the
   *         end of file is reached.
   */
  final int peekUInt8(int offset) {
    // The position is absolute. mark/reset put the cursor back, so peeking never consumes input.
    mStream.mark(Integer.MAX_VALUE);
    mStream.setCurrentPosition(offset);
    int ret = mStream.read();
    mStream.reset();
    return ret;
  }

  /**
   * Read a byte from the byte array and return an unsigned 8-bit
   * integer.
   *
   * @return The next byte as an unsigned 8-bit integer, or -1 if the
   *         end of file is reached.
   */
  final int readUInt8() {
    return mStream.read();
  }

  /**
   * Decode a uintvar from a byte array. Each byte representing a part
   * of the value has the high bit set (0x80) except for the last
   * byte. The remaining seven bits of each byte are added to the
   * decoded value.
   *
   * The values of uintvar are big-endian: the most significant bits
   * come first.
   *
   * @return The decoded 32-bit integer.
   */
  protected final int readUIntVar() {
    int value;
    int v;
    boolean highBitSet;

    // Prime the decoder.
    v = readUInt8();
    value = v & 0x7F;
    highBitSet = ((v & 0x80) != 0);

    while (highBitSet) {
      v = readUInt8();
      value <<= 7;
      value |= (v & 0x7F);
      highBitSet = ((v & 0x80) != 0);
    }

    return value;
  }

  /**
   * length is an absolute stream position, not a byte count. Parsing stops there or at end of
   * stream.
   */
  final List<WSPParameterContainer> readParameters(int length) {
    List<WSPParameterContainer> parameters = new ArrayList<WSPParameterContainer>();
    WSPParameterContainer c = null;

    while (mStream.getCurrentPosition() < length && peekUInt8() != -1) {
      c = null;

      // Only the seven low bits are kept, so 0x81 and 0x01 select the same key.
      int key = readShortInteger();

      switch (key) {
        case WSPParserConstants.WSP_PARAMETER_CHARSET:
          int typeValue;

          // A lone 0x80 octet is kept as its raw value; anything else
          // is read as an integer value.
          if (peekUInt8() == 0x80) {
            // Keeps 0x80 as 128; readIntegerValue would mask it to 0.
            typeValue = readUInt8();
          } else {
            typeValue = readIntegerValue();
          }
          c = new WSPParameterContainer(key, typeValue);
          break;

        case WSPParserConstants.WSP_PARAMETER_TYPE:
        case WSPParserConstants.WSP_PARAMETER_SIZE:
          c = new WSPParameterContainer(key, readIntegerValue());
          break;

        case WSPParserConstants.WSP_PARAMETER_NAME:
        case WSPParserConstants.WSP_PARAMETER_FILENAME:
        case WSPParserConstants.WSP_PARAMETER_START:
        case WSPParserConstants.WSP_PARAMETER_START_INFO:
        case WSPParserConstants.WSP_PARAMETER_COMMENT:
        case WSPParserConstants.WSP_PARAMETER_DOMAIN:
        case WSPParserConstants.WSP_PARAMETER_PATH:
          c = new WSPParameterContainer(key, readTextString());
          break;

        case WSPParserConstants.WSP_PARAMETER_PADDING:
        case WSPParserConstants.WSP_PARAMETER_SEC:
          c = new WSPParameterContainer(key, readShortInteger());
          break;

        case WSPParserConstants.WSP_PARAMETER_TYPE_1_2:
          int nextByteRead = peekUInt8();

          //
          // If the next byte is in range of a literal text string,
          // read it and set the key/value pair as such.
          //
          if (nextByteRead >= 0x20 && nextByteRead <= 0x7F) {
            c = new WSPParameterContainer(key, readTextString());
          } else {
            // Read in a (hopefully) short integer.
            c = new WSPParameterContainer(key, readShortInteger());
          }
          break;

        case WSPParserConstants.WSP_PARAMETER_MAX_AGE:
          int seconds = readIntegerValue();
          Date age = new Date();
          // Max-age becomes an absolute time, measured from when this parameter is parsed.
          age.addSeconds(seconds);
          c = new WSPParameterContainer(key, age);
          break;

        case WSPParserConstants.WSP_PARAMETER_SECURE:
          // Secure carries no value bytes, so it is stored as the constant 1.
          c = new WSPParameterContainer(key, 1);
          break;

        case WSPParserConstants.WSP_PARAMETER_MAC:
        case WSPParserConstants.WSP_PARAMETER_NAME_1_4:
        case WSPParserConstants.WSP_PARAMETER_FILENAME_1_4:
        case WSPParserConstants.WSP_PARAMETER_START_1_4:
        case WSPParserConstants.WSP_PARAMETER_START_INFO_1_4:
        case WSPParserConstants.WSP_PARAMETER_COMMENT_1_4:
        case WSPParserConstants.WSP_PARAMETER_DOMAIN_1_4:
        case WSPParserConstants.WSP_PARAMETER_PATH_1_4:
          c = new WSPParameterContainer(key, readTextValue());
          break;

        case WSPParserConstants.WSP_PARAMETER_CREATION_DATE:
        case WSPParserConstants.WSP_PARAMETER_MODIFICATION_DATE:
        case WSPParserConstants.WSP_PARAMETER_READ_DATE:
          // The date is taken from a long integer count of seconds.
          c = new WSPParameterContainer(key, new Date(readLongInteger()));
          break;

        default:
          // We encountered a parameter we don't understand.
          break;
      }

      if (c != null) {
        parameters.add(c);
      }
    }

    return parameters;
  }

  /**
   * Prints the stream as hex in rows of 64 characters. The first line printed is empty.
   */
  public void debugDumpStreamBytes() {
    DEBUG.p("Binary PDU Stream Index: " + mStream.getCurrentPosition());
    DEBUG.p("Binary PDU Stream Contents:");
    StringBuilder buf = new StringBuilder();
    String csv = StringUtils.bytesToHexString(mStream.getBytes());
    int length = csv.length();
    for (int x = 0; x < length; x++) {
      if (x % 64 == 0) {
        DEBUG.p(buf.toString());
        buf.setLength(0);
      }
      buf.append(csv.charAt(x));
    }
    DEBUG.p(buf.toString());
  }

  /**
   * The stream position is the parser's single cursor; every read* method advances it.
   */
  protected final ParserInputStream mStream;

  protected List<WSPParameterContainer> mParameters;
}
