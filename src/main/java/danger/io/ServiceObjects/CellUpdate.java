/*
 * Builds a cell-change report from three strings plus a flags short whose bits come from location
 * settings read at construction time. writeToStream sends the three strings and then the flags,
 * and readFromStream takes the three strings back.
 */
package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.Settings;

import java.io.IOException;

public class CellUpdate implements Storable {
  public CellUpdate(String server, String network, String neighbor) {
    mOper = server;
    mLac = network;
    mCid = neighbor;
    // Flags are computed once here, so later changes to the location settings do not affect an
    // update that is already built; reveal alone gives 1, and both settings on give 1 | 2 = 3.
    mFlags = 0;

    // reveal flag
    if (Settings.getBooleanValue("location_reveal", false))
      mFlags |= 1;

    // query flag
    if (Settings.getBooleanValue("location_query", false))
      mFlags |= 2;
  }

  public CellUpdate() {
  }

  public void readFromStream(ObjectInputStream stream, int classVersion) throws IOException {
    mOper = stream.readString();
    mLac = stream.readString();
    mCid = stream.readString();
  }

  public void writeToStream(ObjectOutputStream stream) throws IOException {
    stream.writeString(mOper);
    stream.writeString(mLac);
    stream.writeString(mCid);
    stream.writeShort(mFlags);
  }

  public int getClassID() {
    return NetworkObject.TYPE_CELL_UPDATE;
  }

  public int getClassVersion() {
    return 2;
  }

  public short mFlags;
  public String mOper;
  public String mLac;
  public String mCid;
}
