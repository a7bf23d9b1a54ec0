/*
 * Builds BluetoothTransaction objects for the current application and hands them to
 * Bluetooth.send. The plain methods discard the returned status, while the _ThrowError variants
 * turn an error status into an IOException. Each built transaction carries the running app's
 * bundle name and class, the BT_DEVICE_NAME preference as sender, and the protocol version. The
 * recipient is an address or a device name, which Bluetooth.send resolves.
 */
package danger.bluetooth;

import danger.app.Application;
import danger.app.Bundle;
import danger.system.Preferences;

import java.io.IOException;

/**
 * Sends data between two Bluetooth devices.
 * 
 * @hide
*/
public class BluetoothConnection {
  
  /**
   * Sends a version request carrying BluetoothTransaction.PROTOCOL_VERSION.
   */
  public static void getVersion() {
    // The version request is built directly, so its app, sender, recipient and data fields stay
    // unset, and its send status is ignored.
    BluetoothTransaction trans = new BluetoothTransaction();
    trans.mCommand = BluetoothTransaction.COMMAND_VERSION_PREF;
    trans.mVersion = BluetoothTransaction.PROTOCOL_VERSION;
    Bluetooth.send(trans);
  }
  
  /**
   * Send bytes to remote device.
   */
  public static void send( String aUniqueIdForThisDevice, byte[] someBytes, int aSequenceID)  
  {
    BluetoothTransaction trans = createBluetoothTransaction( BluetoothTransaction.COMMAND_DEVICE_DATA, aUniqueIdForThisDevice, someBytes, aSequenceID);
    if( trans != null )   Bluetooth.send(trans);
  }
  
  /**
   * Send bytes to remote device.
   * throws IOException if the send reports an error.
   */
  public static void send_ThrowError( String aUniqueIdForThisDevice, byte[] someBytes, int aSequenceID)
    throws IOException  
  { 
    BluetoothTransaction trans = createBluetoothTransaction( BluetoothTransaction.COMMAND_DEVICE_DATA, aUniqueIdForThisDevice, someBytes, aSequenceID);
    if( trans != null )   Bluetooth.send_ThrowError(trans);
  }
  
  /**
   * Sends with a null recipient and discards the returned status.
   */
  public static void miscellaneous(byte[] someBytes, int aSequenceID) {
    BluetoothTransaction trans = createBluetoothTransaction( BluetoothTransaction.COMMAND_MISCELLANEOUS, 
							     null,  // transtype does not have dest addresses.
							     someBytes, 
							     aSequenceID);
    if( trans != null )  Bluetooth.send(trans);
  }

  /**
   * throws IOException if the send reports an error.
   */
  public static void miscellaneous_ThrowError(byte[] someBytes, int aSequenceID)
    throws IOException {
    BluetoothTransaction trans = createBluetoothTransaction( BluetoothTransaction.COMMAND_MISCELLANEOUS, 
							     null,  // transtype does not have dest addresses.
							     someBytes, 
							     aSequenceID);
    if( trans != null )  Bluetooth.send_ThrowError(trans);
  }

  /**
   * Needs a current application, because its bundle supplies both mAppID and mAppClassName. The
   * sequence ID is copied unchanged and later becomes part of the op_push command string that
   * Bluetooth.send builds.
   */
  private static BluetoothTransaction createBluetoothTransaction(int command,
								 String aUniqueIdForThisDevice,
								 byte[] bytes,
								 int aSequenceID) {

    Bundle currentBundle = Application.getCurrentApp().getBundle();
    String appID = currentBundle.getName();

    BluetoothTransaction bt = new BluetoothTransaction();
    bt.mCommand = command;
    bt.mSequenceID = aSequenceID;
    bt.mVersion = BluetoothTransaction.PROTOCOL_VERSION;
    bt.mAppID = appID;
    bt.mAppClassName = currentBundle.getClassName();
    bt.mFromUsername = Preferences.getStringValue("BT_DEVICE_NAME");
    bt.mToUsername = aUniqueIdForThisDevice;
    bt.mData = bytes;
    return bt;
  }

}
