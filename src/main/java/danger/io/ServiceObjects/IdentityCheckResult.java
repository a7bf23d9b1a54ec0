/*
 * Decodes the service's answer to an identity check: an action code and, for some actions, the
 * current username. The action decides how much more is read, and for the optional-registration
 * and upgrade codes the sender's classVersion decides it as well.
 */
package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class IdentityCheckResult implements Storable {
  public void readFromStream(ObjectInputStream in, int classVersion) throws IOException {
    mAction = in.readShort();
    switch (mAction) {
      case STATUS_NORMAL_LOGIN:
      case STATUS_CREDIT_CARD_LOGIN: {
        mCurrentUser = in.readString();
        break;
      }
      case STATUS_OPTIONAL_REGISTRATION:
      case STATUS_UPGRADE:
        // Optional registration and upgrade carry a username only at version 2; at version 1 the
        // read stops after the action and leaves mCurrentUser null, so action 4 at version 1 reads
        // one short only.
        if (classVersion == 2) {
          mCurrentUser = in.readString();
        }
        // fall through
      case STATUS_REGISTRATION:
      case SERVER_ERROR:
      default: {
        break;
      }
    }
  }

  public void writeToStream(ObjectOutputStream out) throws IOException {
  }

  public int getClassID() {
    return NetworkObject.TYPE_IDENTITY_CHECK_RESULT;
  }

  public int getClassVersion() {
    return 1;
  }

  public static final short SERVER_ERROR = -1;
  public static final short STATUS_NORMAL_LOGIN = 0;
  public static final short STATUS_REGISTRATION = 1;
  public static final short STATUS_OPTIONAL_REGISTRATION = 2;
  public static final short STATUS_CREDIT_CARD_LOGIN = 3;
  public static final short STATUS_UPGRADE = 4;

  public IdentityCheckResult() {
  }

  public short GetAction() {
    return mAction;
  }

  public void SetAction(short action) {
    mAction = action;
  }

  public String GetCurrentUser() {
    return mCurrentUser;
  }

  private short mAction;
  private String mCurrentUser;
}
