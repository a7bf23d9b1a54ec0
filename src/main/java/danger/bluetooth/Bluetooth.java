package danger.bluetooth;

import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.system.HardwareCapabilities;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.UnsupportedHardwareException;
import danger.ui.EventManager;

import java.io.IOException;

/**
 * Higher level Bluetooth API on top of the {@link danger.app.Registrar} interface.
 * <p>
 * This class also contains the Bluetooth messaging API.
 */
public class Bluetooth {
  /**
   * The Bluetooth implementation - installImpl() sets this.
   */
  private static BluetoothImpl sImpl=null;
  
  /**
   * Visibility mode 
   */
  public static final int VISIBLE_NEVER=0;

  /**
   * Visibility mode 
   */
  public static final int VISIBLE_ALWAYS=1;

  /**
   * Visibility mode 
   */
  public static final int VISIBLE_TEMPORARILY=2;
  
  /**
   * Whether Bluetooth is on by default.
   */
  public static final boolean DEFAULT_ON=true;
  
  /**
   * This is the default visibility level.
   */
  public static final int DEFAULT_VISIBILITY=1;
  
  
  /**
   * The default authorization mode.
   */
  public static final int DEFAULT_AUTH_MODE=0;
  
  /**
   * The default encryption policy.
   */
  public static final int DEFAULT_ENCRYPTION=0;
  
  /**
   * The default trust level.
   */
  public static final int DEFAULT_TRUST_LEVEL=2;
  
  /**
   * Default for automatically trying a pin when authenticating.
   */
  public static final int DEFAULT_AUTO_TRY_PIN=1;
  
  /**
   * Notification icon key for Bluetooth being on.
   */
  public static final String NOTIFICATION_ICON_KEY_ON="bluetooth_on";
  
  /**
   * Sets up the Bluetooth implementation.  Only the first call takes effect;
   * later calls are ignored.
   */
  public static void installImpl(BluetoothImpl impl) {
    // The first implementation installed stays; any later one is silently dropped.
    if(null != sImpl)
      return;
    sImpl=impl;
  }
  
  /**
   * Returns a textually represented event from the bluetooth subsystem.
   */
  public static String fetchStringEvent() {
    // Calling this before installImpl throws NullPointerException because sImpl is still null.
    return sImpl.fetchStringEvent();
  }
  
  /**
   * Sends the command to the underlying system, and returns the result as a String.
   */
  public static String btCommand(String command) {
    return sImpl.btCommand(command);
  }
  
  /**
   * Returns whether Bluetooth is on, as stored in the preferences.
   * Falls back to the default if the preference can't be read.
   *
   * @see #setIsOn(boolean)
   */
  public static boolean isOn() {
    // Devices without feature 23 throw here instead of reporting off.
    if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_BLUETOOTH)) 
      throw new UnsupportedHardwareException("Device does not support Bluetooth.");
    boolean defaultValue=DEFAULT_ON;
    boolean isOn=defaultValue;
    // Any failure reading the preference is swallowed, so the method returns DEFAULT_ON.
    try {
      isOn = Preferences.getBooleanValue("BT_ON", defaultValue);
    }
    catch (Exception e) {}
    return isOn;
  }

  /**
   * Turn bluetooth on/off.
   */
  public static void setIsOn(boolean on) {
    if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_BLUETOOTH)) 
      throw new UnsupportedHardwareException("Device does not support Bluetooth.");
    
    IPCMessage message = new IPCMessage();
    message.addItem("action","on");
    message.addItem("param",on?1:0);
    // The change is only requested here; isOn() reflects it only once the stored preference
    // changes.
    Registrar.sendMessage("Bluetooth",message,null);
  }

  /**
   * Returns the bluetooth address of the device.
   */
  public static String getAddress() {
    return Settings.getBluetoothAddress();
  }
  
  /**
   * Register to receive Bluetooth events.
   * <p>
   * On registration the listener immediately receives an event with the current on/off state.
   */
  public static void registerBluetoothEventsListener(Listener listener) {
    // The listener is registered before the first event is sent, so a state change cannot fall
    // between the current-state event and the registration.
    EventManager.registerForEvent(listener, EventType.EVENT_BLUETOOTH_STATE_CHANGED);
    // This calls isOn(), so registering on hardware without Bluetooth throws after the listener
    // has already been registered.
    listener.sendEvent(EventType.EVENT_BLUETOOTH_STATE_CHANGED,
		       isOn()?1:0,
		       0,
		       null);	
  }
  
  public static void unregisterBluetoothEventsListener(Listener listener) {
    EventManager.unregisterForEvent(listener,EventType.EVENT_BLUETOOTH_STATE_CHANGED);
  }
  
  /**
   * Bring up the Bluetooth pairing window.
   */
  public static void showPairingDialog() {
    IPCMessage message = new IPCMessage();
    message.addItem("action","pairing");
    Registrar.sendMessage("Bluetooth",message,null);
  }

  static int send(BluetoothTransaction transport) {
    Address dest = getDestinationAddress(transport);
    String seqID = String.valueOf(transport.getSequenceID());
    String transSend = transport.toString();
    String appName = "funnel";

    // When the recipient can't be resolved, -5 is returned without sending anything.
    if (dest == null) return Status.INVALID_ARGUMENT;

    // The command line is "op_push <address> <sequence> funnel <transaction>", and the reply is
    // turned into a status code.
    return Status.parse( btCommand( "op_push "+ dest.toString() + " " + seqID + " " + appName + " "  + transSend));
  }

  /** Bluetooth send that throws exception on problem. */
  static int send_ThrowError(BluetoothTransaction transport)
    throws IOException {

    int status = send(transport);
    if (Status.isError(status))
      throw new IOException("Exception during send: " + status);
    return status;
  }

  // If the recipient is an Address, use it as one.  Otherwise look it up
  //  by name in the device list; null if it can't be resolved.
  private static Address getDestinationAddress(BluetoothTransaction transport) {
    String toUsername = transport.getToUsername();

    // A recipient that looks like an address is used directly; only other strings are looked up as
    // device names.
    if (Address.isValid(toUsername)) {
      try {return new Address(toUsername);}
      catch (InvalidAddressException e) {
	System.err.println("Bluetooth: Exception converting " + toUsername +
			   " to Address.");
	e.printStackTrace();
	return null;
      }
    }
	
    // Device name lookup goes through the shared DeviceList, so names that are not in it resolve
    // to null.
    Device device = DeviceList.getInstance().findByName(transport.getToUsername());
    return device == null ? null : device.getAddress();
  }
}
