/*
 * Gathers the details needed to open a new account and serializes them for the service.
 * Construction calls resetInfo, which clears the user-entered fields and snapshots device values
 * such as SIM IDs, device ID, phone number, IP address, time zone, locale and OS version from
 * system services; the setters then fill in what the user enters. writeToStream emits everything
 * in a fixed order, choosing ICCID or IMSI at write time from a configuration option.
 */
package danger.io.ServiceObjects;

import danger.app.ComponentVersion;
import danger.app.Registrar;
import danger.internal.TimeZone;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.Settings;

import java.io.IOException;

public class CreateAccountInfo implements Storable
{
  private static final boolean DEBUG = false;
  
  /**
   * Determines how a SIM ID is written to the stream.
   */
  private static final short SIMID_IMSI  = 0;
  /**
   * The chosen value is written as a short tag before the SIM string, so the reader knows which ID
   * follows.
   */
  private static final short SIMID_ICCID = 1;


  public CreateAccountInfo()
  {
    resetInfo();
  }

  
  /**
   * Sets the first name.
   */
  public final void setFirstName( String name )
  {
    mFirstName = name;
  }

  
  public final String getFirstName()
  {
    return mFirstName;
  }
  
  
  public final void setLastName( String name )
  {
    mLastName = name;
  }

  
  public final String getLastName()
  {
    return mLastName;
  }
    
  
  /**
   * Sets the username.
   */
  public final void setUsername( String name )
  {
    mUsername = name;

    // When setting the internal username, save it to settings too.
    Settings.setUserName(name);
    
    // Refresh the device ID.
    mDeviceID = Hardware.getDeviceID();    
  }

  
  public final String getUsername()
  {
    return mUsername;
  }
  
  
  public final void setPassword( String pass )
  {
    mPassword = pass;
  }
  
  
  public final String getPassword()
  {
    return mPassword;
  }

  
  public final void setSecretQuestion( String question )
  {
    mSecretQuestion = question;
  }
  
  
  public final String getSecretQuestion()
  {
    return mSecretQuestion;
  }
  
  
  public final void setSecretQuestionAnswer( String answer )
  {
    mSecretAnswer = answer;
  }
  
  
  public final String getSecretQuestionAnswer()
  {
    return mSecretAnswer;
  }
  
  
  public final void setTimeZoneID( int id )
  {
    mTimeZoneID = id;
  }


  public final int getTimeZoneID()
  {
    return mTimeZoneID;
  }


  public final void setLocale( String loc )
  {
    mLocale = loc;
  }


  public final String getLocale()
  {
    return mLocale;
  }

  
  /******************************** STORABLE METHODS **********************************/
  
  public void readFromStream( ObjectInputStream in, int classVersion )
    throws IOException
  {
  }

  
  public void writeToStream( ObjectOutputStream out )
    throws IOException
  {
    // The object writes its own version, 8, as the first field, before any data.
    out.writeShort((short)this.getClassVersion());
    out.writeString(mFirstName);
    out.writeString(mLastName);
    out.writeString(mUsername);
    out.writeString(mPassword);
    // Only one of the stored ICCID and IMSI is sent, decided by the option at the moment of
    // writing rather than when the object was built.
    if(Config.hasOption("auth_with_iccid")) {
      out.writeShort(SIMID_ICCID);
      out.writeString(mICCID);
    }
    else {
      out.writeShort(SIMID_IMSI);      
      out.writeString(mIMSI);
    }
    out.writeString(mDeviceID);
    out.writeString(mDeviceIDType);
    out.writeString(mSecretQuestion);
    out.writeString(mSecretAnswer);
    out.writeInt(mPartnerID);
    out.writeString(mPhoneNumber);
    out.writeString(mIPAddress);
    out.writeInt(mTimeZoneID);
    out.writeString(mLocale);
    out.writeInt(mHardwareType);
    out.writeInt(mDeviceOSMajorVersion);
    out.writeInt(mDeviceOSMinorVersion);
  }

  
  public int getClassID()
  {
    return NetworkObject.TYPE_CREATE_ACCOUNT_INFO;
  }
  
  
  public int getClassVersion()
  {
    return 8;
  }

  
  /******************************** INTERNAL METHODS **********************************/

  public void resetInfo()
  {
    // User-entered fields reset to empty strings; device-derived fields are re-read, so calling
    // this again refreshes them from current system state.
    mFirstName = "";
    mLastName = "";
    mUsername = "";
    mPassword = "";
    mIMSI = Hardware.getPhoneInterface().getIMSI();
    mICCID = Hardware.getPhoneInterface().getICCID();
    mDeviceID = Hardware.getDeviceID();
    mDeviceIDType = Hardware.getDeviceIDType();
    mSecretQuestion = "";
    mSecretAnswer = "";
    mTimeZoneID = TimeZone.getDefault().getID();

    ComponentVersion os = Registrar.findComponentVersionByName("OS");
    mPartnerID = os.mPubPartner;
    mPhoneNumber = Hardware.getPhoneInterface().getPrimaryPhoneNumber();
    mIPAddress = NetworkStatus.getInstance().getIPAddress();
    // Major keeps the low 16 bits of mPubMajor and minor takes the top byte of mPubMinor: for
    // mPubMajor 0x00050003 and mPubMinor 0x02000000 this gives major 3 and minor 2.
    mDeviceOSMajorVersion = os.mPubMajor & 0xFFFF;
    mDeviceOSMinorVersion = (os.mPubMinor >> 24) & 0xFF;    

    // Hardware type is the upper half of the recovery component's mPubMajor, so 0x00070001 gives
    // 7; the shift is arithmetic, so a value with the top bit set gives a negative result.
    mHardwareType = Registrar.findComponentVersionByName("recovery").mPubMajor >> 16;
    
    mLocale = Settings.getLocale().toString();
  }
  
  
  /******************* Account Information Settings **********************/
  private String mFirstName;
  private String mLastName;
  private String mUsername;
  private String mPassword;
  private String mIMSI;
  private String mICCID;
  private String mDeviceID;
  private String mDeviceIDType;
  private String mSecretQuestion;
  private String mSecretAnswer;
  private int mTimeZoneID;
  private String mLocale;

  /************************* Internal Settings ***************************/
  private int mHardwareType;
  private int mDeviceOSMajorVersion;
  private int mDeviceOSMinorVersion;
  private int mPartnerID;
  private String mPhoneNumber;
  private String mIPAddress;
}
