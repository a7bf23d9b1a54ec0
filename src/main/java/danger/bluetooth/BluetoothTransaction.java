package danger.bluetooth;

import danger.mime.Base64;
import danger.system.Settings;
import danger.util.StringUtils;

/**
 * A transaction sent between Bluetooth devices.
 * <p>
 * The string format, one value per line, is
 * <pre>
 * int command
 * int sequenceID
 * String appClass
 * String from address
 * String to address
 * String data (base64)
 * </pre>
 * @see Bluetooth#send(BluetoothTransaction)
 * @hide
 */
public class BluetoothTransaction {
  
  public int getClassVersion() {
    return mVersion;
  }
  
  public String getAppClassName() {
    return mAppClassName;
  }
  
  public int getCommand() {
    return mCommand;
  }

  public int getSequenceID() {
    return mSequenceID;
  }

  public String getFromUsername() {
    return mFromUsername;
  }

  public String getToUsername() {
    return mToUsername;
  }

  public byte[] getBytes() {
    return mData;
  }

  public String getString() {
    return new String(mData);
  }
  
  /**
   * The version of the data packet.
   */
  int mVersion = PROTOCOL_VERSION;

  /**
   * The protocol version.
   */
  public static final int  PROTOCOL_VERSION = 1;

  /**
   * Transaction constants.
   */
  public static final int COMMAND_VERSION_PREF = -800;
  public static final int COMMAND_PUSH_DATA = -803;
  public static final int COMMAND_DEVICE_DATA = -804;
  public static final int COMMAND_MISCELLANEOUS = -807;
 
  /**
   * The command being sent.
   * <p>
   * Must be one of the constants given.
   */
  int     mCommand;

  /**
   * The sequencing ID for this transaction.
   */
  int     mSequenceID;

  /**
   * The applicationID for this transaction.
   */
  String mAppID;

  /** 
   * The application class name.
   */
  String mAppClassName;  

  /**
   * The response for this command.
   */ 
  int mResponse;
  
  /**
   * Additional response information for this command.
   */
  String mResponseMessage;
  
  /**
   * A URL associated with this command.
   */
  String mURL;

  /**
   * The sender.
   */
  String mFromUsername;

  /**
   * The receiver: either an address or a device name.
   */
  String mToUsername;     // Recipient

  /**
   * Flags.
   */
    short   mFlags;

  /**
   * The headers that may go with the data.
   */
  String mHeaders;

    byte[] mData = null;    // the data that is being transfered.

    int mOffset;
    int mLength;
    
    int mTotal;  // total length of data

    /**
     * Used to get a string representation for sending across the Bluetooth channels. The data
     * is base64 encoded; the sender and receiver are sent as addresses.
     */
    public String toString() {

      StringBuilder sb = new StringBuilder();
      
      // The data is encoded first; a null mData is passed straight to Base64.encode.
      String mDataBase64 = Base64.encode(mData);
      
      // Resolve the local and the remote address; unknown ones become all zeros.
      DeviceList deviceList = DeviceList.getInstance();
      String fromAddress = Settings.getBluetoothAddress();
      if(StringUtils.isEmpty(fromAddress)) {
	// When no local address is known, all zeros are sent as the sender.
	fromAddress="00:00:00:00:00:00";
      }
      String toAddress = "00:00:00:00:00:00";
      // A recipient given as a device name goes out as that device's address, or as all zeros when
      // the name is unknown.
      if(Address.isValid(mToUsername)) {
	toAddress=mToUsername;
      } else {
	Device dev = deviceList.findByName(mToUsername);
	if(dev!=null) {
	  Address addr = dev.getAddress();
	  if(addr!=null)
	    toAddress=addr.toString();
	}
      }
      // The field order here has to stay the same as the read order in fromString.
      sb.append(mCommand).append('\n').append(mSequenceID).append('\n');

      // mAppClassName, fromAddress and toAddress are written without escaping, so a newline in any
      // of them shifts every later field.
      sb.append(mAppClassName).append('\n').append(fromAddress).append('\n').append(toAddress).append('\n');

      sb.append(mDataBase64).append('\n');
      
      return sb.toString();
    }
  
    /**
     * Creates a bluetooth transaction based on the string returned by toString.
     */
    public static BluetoothTransaction fromString(String params) {
      
      BluetoothTransaction bt = new BluetoothTransaction();
      
      int i = 0; String valTok;
      
      // Each token starts just after the previous newline: i moves forward by the token length
      // plus one.
      valTok = getNextToken(params, i);
      bt.mCommand = Integer.parseInt(valTok);
      i = i + valTok.length() + 1;

      valTok = getNextToken(params, i);
      bt.mSequenceID = Integer.parseInt(valTok);
      i = i + valTok.length() + 1;

      valTok = getNextToken(params, i);
      bt.mAppClassName = valTok;
      i = i + valTok.length() + 1;

      valTok = getNextToken(params, i);
      bt.mFromUsername = valTok;
      i = i + valTok.length() + 1;

      valTok = getNextToken(params, i);
      bt.mToUsername = valTok;
      i = i + valTok.length() + 1;

      valTok = getNextToken(params, i);
      // The last field also needs a trailing newline, which toString always writes; without it
      // getNextToken returns null.
      bt.mData = Base64.decode(valTok);

    return bt;
  }

  private static String getNextToken(String data, int start) {
    int end = data.indexOf('\n', start);
    // A missing newline gives null, and the caller then throws on parseInt or on length().
    if (end == -1) return null;
    return data.substring(start, end);
  }
  
}
