/*
 * Backend behind Bluetooth's static event and command calls, set through installImpl.
 */
package danger.bluetooth;

/**
 * @hide
 */
public abstract class BluetoothImpl {
  
  abstract String fetchStringEvent();
  abstract String btCommand(String command);
}
