/*
 * Holds account credentials and instant-messaging account details and serializes them for the
 * service as five strings. The constructors route every value through the setters, and
 * writeToStream emits the fields in a fixed order that the receiving side must match.
 */
package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class AccountDetailsInfo implements Storable {
  public void readFromStream( ObjectInputStream in, int classVersion ) throws IOException {
  }

  /**
   * Field order is the wire layout: username, password, IM account, IM password, then IM partner,
   * so reordering these lines changes the format.
   */
  public void writeToStream( ObjectOutputStream out ) throws IOException {
    out.writeString( mUsername );
    out.writeString( mPassword );
    out.writeString( mIMAccount );
    out.writeString( mIMPassword );
    out.writeString( mIMPartner );
  }

  public int getClassID() {
    return NetworkObject.TYPE_ACCOUNT_DETAILS_INFO;
  }

  public int getClassVersion() {
    return 1;
  }

  public void SetIMAccount( String imAcct ) {
    mIMAccount = imAcct;
  }

  public void SetIMPassword( String imPasswd ) {
    mIMPassword = imPasswd;
  }

  public void SetUsername( String username ) {
    mUsername = username;
  }

  public void SetUserPassword( String pass ) {
    mPassword = pass;
  }

  public void SetIMPartner( String partner ) {
    mIMPartner = partner;
  }

  /**
   * Starts every credential as an empty string rather than null, so a freshly built object has no
   * null fields.
   */
  public AccountDetailsInfo() {
    this( "", "", "", "" );
  }

  public AccountDetailsInfo( String username, String pass, String imAcct, String imPassword ) {
    SetUsername( username );
    SetUserPassword( pass );
    SetIMAccount( imAcct );
    SetIMPassword( imPassword );
    // The partner is not a constructor parameter; every instance starts with this fixed value, and
    // SetIMPartner must be called afterwards to change it.
    SetIMPartner( "Yahoo" );
  }

  String mUsername;
  String mPassword;
  String mIMAccount;
  String mIMPassword;
  String mIMPartner;
}
