/*
 * Wraps the USB remote driver's sysctl keys with a presence check and an enabled flag that is read
 * and written under USBManager.lock. The online and offline handlers only log. Read and write
 * failures are logged instead of thrown.
 */
package danger.system.usb;

import danger.system.Sysctl;

public class RemoteInterface
{
  private RemoteInterface()
  {
  }

  public static boolean isPresent()
  {
    synchronized (USBManager.lock)
    {
      return Sysctl.exists("drivers.usb.remote");
    }
  }

  public static boolean isEnabled()
  {
    synchronized (USBManager.lock)
    {
      try
      {
        return Sysctl.getBoolean("drivers.usb.remote.enabled");
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("remote: unable to query enabled state: " + e.toString());
      }
    }

    // Reached only when the read throws, after the lock is released, so a failed query reads as
    // disabled.
    return false;
  }

  static void setEnabled(boolean enabled)
  {
    synchronized (USBManager.lock)
    {
      USBManager.log.debug((enabled ? "enabling" : "disabling") + " the remote interface");
      try
      {
        String key = "drivers.usb.remote.enabled";
        // A failed write is logged, not thrown, so callers get no sign that the state did not
        // change.
        Sysctl.setBoolean(key, enabled);
        USBManager.log.debug(" . " + key + ": " + Sysctl.getBoolean(key));
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("remote: unable to update enabled state: " + e.toString());
      }
    }
  }

  static void handleOnlineEvent() {
    synchronized (USBManager.lock)
    {
      USBManager.log.debug("remote: online");
    }
  }

  static void handleOfflineEvent() {
    synchronized (USBManager.lock)
    {
      USBManager.log.debug("remote: offline");
    }
  }
}
