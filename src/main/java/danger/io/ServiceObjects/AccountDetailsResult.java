/*
 * Carries the service's reply to an account-details submission. readFromStream fills a short
 * result code and then an explanation string, in that order, and the getters expose them;
 * writeToStream emits nothing.
 */
package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class AccountDetailsResult implements Storable {
  public void readFromStream( ObjectInputStream in, int classVersion ) throws IOException {
    mResult = in.readShort();
    mExplanation = in.readString();
  }

  public void writeToStream( ObjectOutputStream out ) throws IOException {
  }

  public int getClassID() {
    return NetworkObject.TYPE_ACCOUNT_DETAILS_RESULT;
  }

  public int getClassVersion() {
    return 1;
  }

  public short GetResult() {
    return mResult;
  }

  public String GetExplanation() {
    return mExplanation;
  }

  short mResult;
  String mExplanation;
}
