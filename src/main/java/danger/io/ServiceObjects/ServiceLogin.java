/*
 * Builds the login message sent to the service; it is only ever written, and readFromStream reads
 * nothing. writeToStream sends fields in a fixed order: the login type, then a username only for
 * the existing-account type, then a SIM identifier kind with the password and identifier, then the
 * device ID type and ID, the old location key and the OS component's mPubPartner value. The
 * constructor stores the state that writeToStream later reads, while settings and config are
 * checked only at write time.
 */
package danger.io.ServiceObjects;

import danger.app.Registrar;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.Authentication;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;

import java.io.IOException;

public class ServiceLogin implements Storable {

    static final boolean DEBUG_LOGIN = false;
    static void _debug(String s)
    {
    }
    
    public ServiceLogin()
    {
        // Defaults to a normal login with no username, an empty password and no old location key.
        this(LOGIN_TYPE_NORMAL_LOGIN, null, "", null);
    }

    public ServiceLogin(short logintype, String byocnum, String password, byte[] locationstring)
    {
        mUsername = byocnum;    
        // A null password is stored as an empty string, so the password written later is never
        // null.
        mPassword = ((null!=password)?password:"");            
        mLoginType = logintype;
        mOldLocKey = locationstring;
    }
    
    public void readFromStream(ObjectInputStream stream, int version) throws IOException
    {
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException
    {
        // The usb_networking setting wins over auth_with_iccid: when it is on, the SIMLESS tag and
        // the literal "none" are sent, and neither SIM identifier is read.
        boolean bWithNetworking =
            Settings.getBooleanValue( "usb_networking" , false);
        boolean bWithICCID = Config.hasOption("auth_with_iccid");

        stream.writeShort(mLoginType);
        
        // The receiver can only parse the username for this login type, because for all other
        // types the password kind follows the type directly.
        if (mLoginType == LOGIN_TYPE_USE_EXISTING_ACCOUNT) {
            stream.writeString(mUsername);
        }

        if (bWithNetworking) { 
            stream.writeShort(SIMID_SIMLESS);
            stream.writeString( mPassword );
            stream.writeString("none");
        } else if (bWithICCID) {
            String auth = Authentication.getICCID();
            stream.writeShort(SIMID_ICCID);
            stream.writeString(mPassword);
            stream.writeString(auth);
        } else {
            String auth = Authentication.getIMSI();
            stream.writeShort(SIMID_IMSI);
            stream.writeString(mPassword);
            stream.writeString(auth);
        }

        stream.writeString( Hardware.getDeviceIDType() );

        // wait until the hardware reports a device id
        String strDeviceID = "";
        // Polls every 250 ms until getDeviceID returns a non-empty string; an interrupt is
        // swallowed and polling goes on, so this call can block indefinitely.
        for( ;"".equals(strDeviceID = Hardware.getDeviceID()); ) {
            try {
                Thread.sleep( 250 );
            } catch (InterruptedException e) { }
        }
        
        stream.writeString( strDeviceID );
        
        stream.writeBinary(mOldLocKey);
        
        // tell the server what maker of OS this is.
        danger.app.ComponentVersion cv =
            Registrar.findComponentVersionByName("OS");
        // Sends the mPubPartner value of the component that the Registrar finds under the name
        // "OS".
        stream.writeInt(cv.mPubPartner);
    }

    public int getClassID()                                     { return NetworkObject.TYPE_SERVICE_LOGIN; }
    public int getClassVersion()                                { return 5; }
    
    // ---------------------------------------------------------------
    // Data fields
    // ---------------------------------------------------------------

    public static final short LOGIN_TYPE_NORMAL_LOGIN           = 0;
    public static final short LOGIN_TYPE_USE_EXISTING_ACCOUNT   = 1;
    public static final short LOGIN_TYPE_NEW_SIM                = 2;
    public static final short LOGIN_TYPE_CREDIT_CARD            = 3;
    public static final short LOGIN_TYPE_UPGRADE                = 4;
    
    /**
     * These tags come just before the password and tell the receiver which identifier follows it.
     */
    private static final short SIMID_IMSI                       = 0;
    private static final short SIMID_ICCID                      = 1;
    private static final short SIMID_SIMLESS                    = 2;
    
    private short mLoginType;
    private String mUsername;
    private String mPassword;

    private byte[] mOldLocKey;
}
