/*
 * Receives the outcome of an account creation request as a short result code and, for certain
 * codes, a suggested-usernames string; CopyFrom duplicates another result into this one.
 */
package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class CreateAccountResult implements Storable {
  public void readFromStream( ObjectInputStream in, int classVersion ) throws IOException {
    // Fields are read only when the sender's version is 2; any other version consumes nothing and
    // leaves the defaults, result 0 and an empty string.
    if ( classVersion == 2 ) {
      mResult = in.readShort();
      // only these result codes carry suggested usernames
      if ( mResult == -2 || mResult == -6 ) {
        mSuggestedUsernames = in.readString();
      }
    }
  }

  public void writeToStream( ObjectOutputStream out ) throws IOException {
  }

  public int getClassID() {
    return NetworkObject.TYPE_CREATE_ACCOUNT_RESULT;
  }

  public int getClassVersion() {
    return 2;
  }

  public void CopyFrom( CreateAccountResult src ) {
    mResult = src.GetResult();
    // Builds a new String from the source's value, so the source's suggested usernames must not be
    // null.
    mSuggestedUsernames = new String( src.GetSuggestedUsernames() );
  }

  public short GetResult() {
    return mResult;
  }

  public String GetSuggestedUsernames() {
    return mSuggestedUsernames;
  }

  public void SetResult( short s ) {
    mResult = s;
  }

  public void SetSuggestedUsernames( String s ) {
    mSuggestedUsernames = s;
  }

  private short mResult;
  private String mSuggestedUsernames = "";
}
