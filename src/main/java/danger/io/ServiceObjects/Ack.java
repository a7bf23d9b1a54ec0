/*
 * Acknowledgement message carrying one short, the highest sequence number being acknowledged;
 * writeToStream and readFromStream each move exactly that single short, so the two ends stay
 * symmetric.
 */
package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class Ack implements Storable {
  public int getClassID() {
    return NetworkObject.TYPE_ACK_OBJECT;
  }

  public int getClassVersion() {
    return 1;
  }

  /**
   * Leaves mHighestSequence at its default of 0 until readFromStream fills it.
   */
  public Ack() {
  }

  public Ack(short highestSeq) {
    mHighestSequence = highestSeq;
  }

  public short GetSequence() {
    return mHighestSequence;
  }

  public void writeToStream(ObjectOutputStream stream) throws IOException {
    stream.writeShort(mHighestSequence);
  }

  public void readFromStream(ObjectInputStream stream, int objectVersion) throws IOException {
    mHighestSequence = stream.readShort();
  }

  public short mHighestSequence;
}
