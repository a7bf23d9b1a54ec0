/*
 * Writes a session-location check that the service answers with addresses to connect to.
 * writeToStream sends a SIM identifier tag with either the IMSI or the ICCID, then the device ID
 * type and ID, then the OS component's mPubPartner value. Nothing is read back into this object.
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
import danger.util.DEBUG;

import java.io.IOException;

public class SessionLocationCheck implements Storable
{
    static final boolean DEBUG_LOGIN = false;
    
    public SessionLocationCheck()
    {
    }

    public void readFromStream(ObjectInputStream stream, int version) throws IOException
    {
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException
    {
        String sIMSI = Authentication.getIMSI();
        String sICCID = "";
        boolean bWithICCID = Config.hasOption("auth_with_iccid");

        // The auth_with_iccid config option selects which SIM identifier is sent, and the tag
        // written first tells the receiver which one follows.
        if (!bWithICCID) {
            stream.writeShort(SIMID_IMSI);
            stream.writeString(sIMSI);

        } else {
            sICCID = Authentication.getICCID();
            stream.writeShort(SIMID_ICCID);
            stream.writeString(sICCID);
        }

        stream.writeString( Hardware.getDeviceIDType() );
        
        // wait until the hardware reports a device id
        String strDeviceID = "";
        // Blocks, polling every 250 ms, until a non-empty device ID appears; interrupts are
        // ignored, so the loop only ends when an ID arrives.
        for( ;"".equals(strDeviceID = Hardware.getDeviceID()); ) {
            DEBUG.p("SessionLocationCheck.Write: WAITING FOR VALID DEVICE ID ...");
            try {
                Thread.sleep( 250 );
            } catch (InterruptedException e) { }
        }

        if (bWithICCID) {
            DebugInfo("ICCID = " + sICCID);
        } else {
            DebugInfo("IMSI = " + sIMSI);
        }
        DebugInfo("DeviceID = " + strDeviceID);
        
        stream.writeString(strDeviceID);
        // tell the server what maker of OS this is.
        danger.app.ComponentVersion cv =
            Registrar.findComponentVersionByName("OS");
        // This is the same trailing field that ServiceLogin sends, and it is looked up by the
        // component name "OS".
        stream.writeInt(cv.mPubPartner);
    }

    public int getClassID()                                                 { return NetworkObject.TYPE_SESSION_LOCATION_CHECK; }
    public int getClassVersion()                                            {
        return 3;
    }
    
    // ---------------------------------------------------------------
    // Data fields
    // ---------------------------------------------------------------

    private static final short SIMID_IMSI                       = 0;
    private static final short SIMID_ICCID                      = 1;

    public static void DebugInfo(String output)
    {
    }
}
