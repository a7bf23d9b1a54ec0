/*
 * Writes the device's identity for the service to check: a tag short and a SIM identifier, the
 * device ID type and device ID, then the OS partner number. writeToStream blocks until a non-empty
 * device ID is available and, on the SIM paths, until a non-empty ICCID or IMSI is too, so it can
 * stall the calling thread. readFromStream only logs a message.
 */
package danger.io.ServiceObjects;

import danger.app.ComponentVersion;
import danger.app.Registrar;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.Authentication;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;
import danger.util.DEBUG;

import java.io.IOException;

public class IdentityCheck implements Storable
{
  static final boolean _DEBUG = false;

  public void readFromStream(ObjectInputStream in, int classVersion) throws IOException
  {
    DEBUG.p("IdentityCheck::ReadFromStream: NOT IMPLEMENTED!");
  }

  /**
   * Determines how a SIM ID is written to the stream.
   */
  private static final short SIMID_IMSI    = 0;
  private static final short SIMID_ICCID   = 1;
  /**
   * Written as the tag short ahead of the identifier string; SIMLESS is paired with the literal
   * "none".
   */
  private static final short SIMID_SIMLESS = 2;

  public void writeToStream(ObjectOutputStream out) throws IOException
  {
    String devType = Hardware.getDeviceIDType();  
    String deviceID = Hardware.getDeviceID();

    // wait until a device ID is available
    while("".equals(deviceID)) {
      DEBUG.p("IdentityCheck.Write: WAITING FOR VALID device ID ...");
      // Polls every 250 ms; an interrupt is swallowed and polling continues.
      try { Thread.sleep(250L); } catch(InterruptedException ie) {};
      deviceID = Hardware.getDeviceID();
    }

    // USB networking takes priority over the ICCID option: when it is on, no SIM value is read at
    // all.
    boolean simless = Settings.getBooleanValue("usb_networking", false);
    boolean useICCID = Config.hasOption("auth_with_iccid");
    DebugInfo("write to service:");
    if(simless) {
      DebugInfo("no SIM (USB networking)");
      out.writeShort(SIMID_SIMLESS);
      out.writeString("none");
    }
    else {
      if(useICCID) {
        String iccid = "";
        // Retries with no pause between calls until Authentication returns a non-empty string.
        while (0 == iccid.length()) {
          iccid = Authentication.getICCID();
        }
        DebugInfo("ICCID = " + iccid);           
        out.writeShort(SIMID_ICCID);
        out.writeString(iccid);
      }
      else {
        String imsi = "";
        while (0 == imsi.length()) {
          imsi = Authentication.getIMSI();
        }
        DebugInfo("IMSI = " + imsi);           
        out.writeShort(SIMID_IMSI);
        out.writeString(imsi);
      }
    }
    out.writeString(devType);
    out.writeString(deviceID);
    DebugInfo("DeviceID = " + deviceID);           
    ComponentVersion os = Registrar.findComponentVersionByName("OS");
    out.writeInt(os.mPubPartner);
  }

  public int getClassID()
  {
    return NetworkObject.TYPE_IDENTITY_CHECK;
  }

  public int getClassVersion()
  {
    return 4; 
  }

  /**
   * The body is empty, so the DebugInfo calls in writeToStream produce no output.
   */
  public static void DebugInfo(String message) {
  }
}
