/*
 * Packages four strings describing the current cell for sending; writeToStream emits mOper, mLac,
 * mCid and mLoc in that order, and readFromStream consumes nothing.
 */
package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class CellLocation implements Storable {

  /**
   * Parameters map by position, not by name: server goes to mOper, network to mLac, neighbor to
   * mCid and name to mLoc.
   */
  public CellLocation(String server, String network, String neighbor, String name) {
    mOper = server;
    mLac = network;
    mCid = neighbor;
    mLoc = name;
  }
  
  public CellLocation() {
  }

  public void readFromStream(ObjectInputStream stream, int classVersion) throws IOException {
  }
  
  public void writeToStream(ObjectOutputStream stream) throws IOException {
    stream.writeString(mOper);
    stream.writeString(mLac);
    stream.writeString(mCid);
    stream.writeString(mLoc);
  }
  
  public int getClassID() {
    return NetworkObject.TYPE_CELL_LOCATION;
  }
  
  public int getClassVersion() {
    return 1;
  }
  
  String mOper;
  String mLac;
  String mCid;
  String mLoc;
}
