/*
 * Represents one part of a larger payload split for transmission: each part carries an identifier,
 * the class ID of the object being sent, its part number, the total part count and a byte range.
 * set stores the range by reference and writeToStream sends only that slice, while readFromStream
 * receives the bytes as a fresh array starting at offset 0. getMaxOverheadSize lets a caller work
 * out how many payload bytes fit alongside the header.
 */
package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class ChunkedObject implements Storable {

  public ChunkedObject() {}

  public ChunkedObject(Storable obj, String id, short classID, short num, short total,
                       byte[] payload, int payloadOffset, int payloadLength) {
    set(obj, id, classID, num, total, payload, payloadOffset, payloadLength);
  }

  /**
   * Stores the payload array reference without copying it, so changes to the caller's buffer
   * before writeToStream runs change what is sent.
   */
  public void set(Storable obj, String id, short classID, short num, short total,
                  byte[] payload, int payloadOffset, int payloadLength) {
    mObject = obj;
    mID = id;
    mClassID = classID;
    mPartNum = num;
    mTotalParts = total;
    mPayload = payload;
    mPayloadOffset = payloadOffset;
    mPayloadLength = payloadLength;
  }

  public Storable getObject() {
    return mObject;
  }

  public String getID() {
    return mID;
  }

  public short getObjectClassID() {
    return mClassID;
  }

  public short getPartNumber() {
    return mPartNum;
  }

  public short getTotalParts() {
    return mTotalParts;
  }

  public byte[] getPayload() {
    return mPayload;
  }

  public int getPayloadOffset() {
    return mPayloadOffset;
  }

  public int getPayloadLength() {
    return mPayloadLength;
  }

  /**
   * Counts header bytes per chunk: a 4-byte length plus the characters of the id, three shorts,
   * and the 4-byte binary length. For id "abc" that is 7 + 6 + 4 = 17; with a null id the string
   * term is skipped, giving 10.
   */
  public static int getMaxOverheadSize(String id) {
    int size = 0;
    if (null != id)
      size += 4 + id.length(); // String: nbytes + data
    size += 2 + 2 + 2; // classID, num, total
    size += 4; // Binary: nbytes
    return size;
  }

  public int getClassID() {
    return NetworkObject.TYPE_CHUNKED_OBJECT;
  }

  public int getClassVersion() {
    return 0;
  }

  /**
   * Write object to stream.
   *
   * @see danger.io.Storable#writeToStream(danger.io.ObjectOutputStream)
   */
  public void writeToStream(ObjectOutputStream out) throws IOException {
    // Header fields go first, in the order readFromStream expects; mObject is never written, so a
    // receiver built with the no-argument constructor keeps it null.
    out.writeString(mID);
    out.writeShort(mClassID);
    out.writeShort(mPartNum);
    out.writeShort(mTotalParts);
    out.writeBinary(mPayload, mPayloadOffset, mPayloadLength);
  }

  /**
   * Read object from stream.
   *
   * @see danger.io.Storable#readFromStream(danger.io.ObjectInputStream,int)
   */
  public void readFromStream(ObjectInputStream in, int classVersion) throws IOException {
    mID = in.readString();
    mClassID = in.readShort();
    mPartNum = in.readShort();
    mTotalParts = in.readShort();
    mPayload = in.readBinary();
    // The received array holds only this chunk's bytes, so the offset resets to 0 and the length
    // covers the whole array.
    mPayloadOffset = 0;
    mPayloadLength = mPayload.length;
  }

  /**
   * Write as string for debugging.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("id=");
    sb.append(mID);
    sb.append(", classID=");
    sb.append(mClassID);
    sb.append(", part=");
    sb.append(mPartNum);
    sb.append(", total=");
    sb.append(mTotalParts);
    sb.append(", offset=");
    sb.append(mPayloadOffset);
    sb.append(", length=");
    sb.append(mPayloadLength);
    return sb.toString();
  }

  String mID;
  short mClassID;
  short mPartNum;
  short mTotalParts;
  byte[] mPayload;
  int mPayloadOffset;
  int mPayloadLength;
  Storable mObject;
}
