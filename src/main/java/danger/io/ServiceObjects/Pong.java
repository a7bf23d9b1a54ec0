package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class Pong implements Storable {

  public void writeToStream(ObjectOutputStream stream) throws IOException {
    // add in the default payload
    if (mPayloadSize > 0) {
      stream.writeBinary(new byte[mPayloadSize]); // payload
    } else {
      stream.writeBinary(null); // payload
    }
  }

  public void readFromStream(ObjectInputStream stream, int objectVersion) throws IOException {
    // The payload is read as binary, matching writeToStream, and its length becomes the size.
    mPayloadSize = stream.readBinary().length;
  }
  
  public int getClassID() {
    return NetworkObject.TYPE_PING_REPLY;
  }

  public int getClassVersion() {
    return 2;
  }

  /**
   * Sets the size of the payload for this pong.  The default size is 0.
   */
  public void SetPayloadSize( int size )
  {
    mPayloadSize = size;
  }

  /**
   * Returns the payload size for this pong.
   */
  public int GetPayloadSize()
  {
    return mPayloadSize;
  }

  private int mPayloadSize = 0;
}
