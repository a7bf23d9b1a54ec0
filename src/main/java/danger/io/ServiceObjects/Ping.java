package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class Ping implements Storable {

  /**
   * A positive size sends that many zero bytes; zero or a negative size sends a null binary.
   */
  public void writeToStream(ObjectOutputStream stream) throws IOException {
    // add in the default payload
    if (mPayloadSize > 0) {
      stream.writeBinary(new byte[mPayloadSize]); // payload
    } else {
      stream.writeBinary(null); // payload
    }
  }

  public void readFromStream(ObjectInputStream stream, int objectVersion) throws IOException {
    // Version 1 pings carry no payload, so the size keeps its current value.
    if(objectVersion > 1) {
      mPayloadSize = stream.readBinary().length;
    }
  }
  
  public int getClassID() {
    return NetworkObject.TYPE_PING_REQUEST;
  }

  public int getClassVersion() {
    return 2;
  }

  /**
   * Sets the size of the payload for this ping.  The default size is 0.
   */
  public void SetPayloadSize( int size )
  {
    mPayloadSize = size;
  }

  /**
   * Returns the payload size for this ping.
   */
  public int GetPayloadSize()
  {
    return mPayloadSize;
  }
  
  
  private int mPayloadSize = 0;
}
