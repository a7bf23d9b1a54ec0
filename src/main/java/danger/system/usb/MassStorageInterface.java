/*
 * Wraps the USB mass-storage driver's sysctl keys under drivers.usb.mass. It stages the vendor,
 * product and revision strings from config or built-in defaults, turns the interface on or off,
 * and publishes at most one block device by writing its ID to the bdev key, with -1 meaning none.
 * Most sysctl failures are logged rather than thrown, and getters fall back to null, false or -1.
 * Two static fields, set by the online, offline and soft-eject handlers, gate setPublishedDevice.
 * Each change of the published ID notifies StorageManager's device listeners.
 */
package danger.system.usb;

import danger.content.ContentManager;
import danger.storage.BlockDevice;
import danger.storage.StorageManager;
import danger.system.Config;
import danger.system.Settings;
import danger.system.Sysctl;

public class MassStorageInterface
{
  /**
   * Holds the ID of the device last soft-ejected by the host, and setPublishedDevice refuses a
   * device with this ID. It starts at -1 and is reset to 0 by handleOnlineEvent when the interface
   * is enabled.
   */
  private static long sSoftEjectedDeviceID = -1L;

  /**
   * Set by handleOnlineEvent and cleared by handleOfflineEvent; while false, setPublishedDevice
   * publishes nothing.
   */
  private static boolean sInterfaceOnline = false;


  private MassStorageInterface() {
  }

  static void init()
  {
    //
    // stage the vendor, product and revision strings, falling back to the
    // built-in defaults when no config option overrides them.
    //
    synchronized (USBManager.lock)
    {
      // Each of the three strings is written whether or not config overrides it, so a failed write
      // only shows in the log.
      if (Config.optionIsSet("usb_mass_vendor_name")) {
        setVendorString(Config.getStringOptionValue("usb_mass_vendor_name"));
      }
      else {
        setVendorString("Danger");
      }

      if (Config.optionIsSet("usb_mass_product_name")) {
        setProductString(Config.getStringOptionValue("usb_mass_product_name"));
      }
      else {
        setProductString("hiptop3");
      }

      if (Config.optionIsSet("usb_mass_product_version")) {
        setRevisionString(Config.getStringOptionValue("usb_mass_product_version"));
      }
      else {
        setRevisionString("3.1");
      }
    }
  }

  public static boolean isPresent() {
    synchronized (USBManager.lock)
    {
      // Unlike the other queries, an exception from this sysctl call is not caught here.
      return Sysctl.exists("drivers.usb.mass");
    }
  }

  public static boolean isEnabled()
  {
    synchronized (USBManager.lock)
    {
      try {
        // Both the driver flag and the user setting, which defaults to true when unset, must be
        // true; a read that throws gives false.
        return (Sysctl.getBoolean("drivers.usb.mass.enabled")) && (Settings.getBooleanValue("mass_storage_enabled", true));
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("mass storage: error querying mass storage interface enabled state: " + e.toString());
      }

      return false;
    }
  }

  static void setEnabled(boolean enabled)
  {
    synchronized (USBManager.lock)
    {
      USBManager.log.debug((enabled ? "enabling" : "disabling") + " the mass storage interface");
      try
      {
        String key = "drivers.usb.mass.enabled";
        // A failed write is logged, and when enabling, the locale and name steps below still run.
        Sysctl.setBoolean(key, enabled);
        USBManager.log.debug(" . " + key + ": " + Sysctl.getBoolean(key));
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("mass storage: error updating mass storage interface enabled state: " + e.toString());
      }

      //
      // when enabling, apply the interface string locale and name.
      //
      if (enabled)
      {
        // On enable, the locale is always written, falling back to 1033 without config. The
        // interface name is written only when configured and is otherwise left untouched.
        if (Config.optionIsSet("usb_mass_locale_id")) {
          setInterfaceStringLocale(Config.getOptionValue("usb_mass_locale_id"));
        }
        else setInterfaceStringLocale(1033L);

        if (Config.optionIsSet("usb_mass_interface_name")) {
          setInterfaceString(Config.getStringOptionValue("usb_mass_interface_name"));
        }
      }
    }
  }

  static void setVendorString(String vendor)
  {
    synchronized (USBManager.lock)
    {
      USBManager.log.debug("setting mass storage vendor string to '" + vendor + "'");

      try
      {
        String key = "drivers.usb.mass.0.strings.vendor";
        Sysctl.setString(key, vendor);
        USBManager.log.debug(" . " + key + ": " + Sysctl.getString(key));
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("mass storage: error setting mass storage vendor string: " + e.toString());
      }
    }
  }

  public static String getVendorString()
  {
    synchronized (USBManager.lock)
    {
      try
      {
        // Returns null when the read throws; the product, revision and interface getters below
        // follow the same pattern.
        return Sysctl.getString("drivers.usb.mass.0.strings.vendor");
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("mass storage: error setting mass storage vendor string: " + e.toString());
      }

      return null;
    }
  }

  static void setProductString(String product)
  {
    synchronized (USBManager.lock)
    {
      USBManager.log.debug("setting mass storage product string to '" + product + "'");

      try
      {
        String key = "drivers.usb.mass.0.strings.product";
        Sysctl.setString(key, product);
        USBManager.log.debug(" . " + key + ": " + Sysctl.getString(key));
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("mass storage: error setting mass storage product string: " + e.toString());
      }
    }
  }

  public static String getProductString()
  {
    synchronized (USBManager.lock)
    {
      try
      {
        return Sysctl.getString("drivers.usb.mass.0.strings.product");
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("mass storage: error getting mass storage product string: " + e.toString());
      }

      return null;
    }
  }

  static void setRevisionString(String revision)
  {
    synchronized (USBManager.lock)
    {
      USBManager.log.debug("setting mass storage revision string to '" + revision + "'");

      try
      {
        String key = "drivers.usb.mass.0.strings.revision";
        Sysctl.setString(key, revision);
        USBManager.log.debug(" . " + key + ": " + Sysctl.getString(key));
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("mass storage: error setting mass storage revision string: " + e.toString());
      }
    }
  }

  public static String getRevisionString()
  {
    synchronized (USBManager.lock)
    {
      try
      {
        return Sysctl.getString("drivers.usb.mass.0.strings.revision");
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("mass storage: error getting mass storage revision string: " + e.toString());
      }

      return null;
    }
  }

  static void setInterfaceString(String name)
  {
    synchronized (USBManager.lock)
    {
      USBManager.log.debug("setting mass storage interface string to '" + name + "'");

      try
      {
        String key = "drivers.usb.mass.interface";
        // The interface name goes through the UCS2 setter, while vendor, product and revision use
        // the plain string setter.
        Sysctl.setUCS2(key, name);
        USBManager.log.debug(" . " + key + ": " + Sysctl.getUCS2(key));
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("mass storage: error setting mass storage interface string: " + e.toString());
      }
    }
  }

  public static String getInterfaceString()
  {
    synchronized (USBManager.lock)
    {
      try
      {
        return Sysctl.getUCS2("drivers.usb.mass.interface");
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("mass storage: error getting mass storage interface string: " + e.toString());
      }

      return null;
    }
  }

  static void setInterfaceStringLocale(long locale)
  {
    synchronized (USBManager.lock)
    {
      USBManager.log.debug("setting mass storage interface string locale to '" + locale + "'");

      try
      {
        String key = "drivers.usb.mass.locale";
        Sysctl.setLong(key, locale);
        USBManager.log.debug(" . " + key + ": " + Sysctl.getLong(key));
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("USBManager: error setting mass storage interface string locale: " + e.toString());
      }
    }
  }

  public static long getInterfaceStringLocale()
  {
    synchronized (USBManager.lock)
    {
      try
      {
        return Sysctl.getLong("drivers.usb.mass.locale");
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("USBManager: error getting mass storage interface string locale: " + e.toString());
      }

      // A failed read returns -1, which callers cannot tell apart from a stored -1.
      return -1L;
    }
  }

  static boolean isDeviceIDPublished(long deviceID)
  {
    synchronized (USBManager.lock)
    {
      // Because a failed read yields -1, asking about -1 answers true in that case.
      return getPublishedDeviceID() == deviceID;
    }
  }

  public static boolean isDevicePublished() {
    synchronized (USBManager.lock)
    {
      // -1 is the no-device value, so a failed query counts as nothing published.
      return !isDeviceIDPublished(-1L);
    }
  }


  /**
   * Publishes only when the device is non-null, the interface is online and enabled, the device is
   * not the soft-ejected one, and nothing is already published. These checks run in that order,
   * and each failure returns false. Success is judged by reading the bdev key back, so a write
   * that throws also yields false. Example: nothing published, device ID 7, so the key is set to
   * 7, read back as 7, and true returned.
   */
  public static boolean setPublishedDevice(BlockDevice device)
  {
    synchronized (USBManager.lock)
    {
      if ((device == null) || (!sInterfaceOnline) || (!isEnabled())) return false;

      if (sSoftEjectedDeviceID == device.getDeviceID())
      {
        USBManager.log.debug("device was soft-ejected: " + device.getName());
        return false;
      }

      if (isDevicePublished())
      {
        USBManager.log.debug("device already published: " + device.getName() + " (" + device.getDeviceID() + ")");

        return false;
      }

      USBManager.log.debug("trying to set " + device.getName() + " as mass storage device (ID: " + device.getDeviceID() + ")");

      setPublishedDeviceID(device.getDeviceID());

      return isDeviceIDPublished(device.getDeviceID());
    }
  }

  public static void clearPublishedDevice()
  {
    synchronized (USBManager.lock)
    {
      // Clearing goes through setPublishedDeviceID, which skips both the write and the notice when
      // nothing is published.
      setPublishedDeviceID(-1L);
    }
  }

  static void setPublishedDeviceID(long deviceID)
  {
    synchronized (USBManager.lock)
    {
      try {
        // Clearing when nothing is published returns early, so listeners get no unpublished notice
        // without a prior publish.
        if ((deviceID == -1L) && (!isDevicePublished())) {
          return;
        }

        USBManager.log.debug("setting mass storage device to " + deviceID);

        String key = "drivers.usb.mass.0.bdev";
        Sysctl.setLong(key, deviceID);
        USBManager.log.debug(" . " + key + ": " + Sysctl.getLong(key));

        // -6 is sent for -1 and -5 for any other ID, matching the names logged beside them;
        // republishing the same ID still sends -5.
        int what;
        
        if (deviceID == -1L) {
          USBManager.log.debug("WHAT_STORAGE_DEVICE_UNPUBLISHED");

          what = -6;
        }
        else
        {
          USBManager.log.debug("WHAT_STORAGE_DEVICE_PUBLISHED");

          what = -5;
        }

        // Listeners are reached only after the write and read-back succeed; an exception skips the
        // notice.
        StorageManager.notifyDeviceListeners(what, "");
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("mass storage: unable to publish device ID (" + deviceID + "): " + e.toString());
      }
    }
  }

  static long getPublishedDeviceID()
  {
    synchronized (USBManager.lock)
    {
      try
      {
        return Sysctl.getLong("drivers.usb.mass.0.bdev");
      }
      catch (RuntimeException e)
      {
        USBManager.log.error("mass storage: unable to query device ID: " + e.toString());
      }

      return -1L;
    }
  }

  static void handleOnlineEvent()
  {
    USBManager.log.info("mass storage: online");

    sInterfaceOnline = true;

    if (isEnabled())
    {
      // Resets the soft-eject marker to 0, so a device soft-ejected earlier is no longer refused
      // unless its ID is 0.
      sSoftEjectedDeviceID = 0L;

      // A mounted removable device gets a ContentManager interrupt and then an unmount attempt; an
      // unmounted one triggers a full storage update. No device is published here.
      BlockDevice device = StorageManager.findRemovableDevice();

      if (device != null) {
        if (device.isMounted())
        {
          ContentManager.requestInterrupt();
          StorageManager.attemptUnmount(device);
        }
        else {
          StorageManager.updateAll(true);
        }
      }
    }
  }

  static void handleOfflineEvent()
  {
    synchronized (USBManager.lock)
    {
      USBManager.log.info("mass storage: offline");

      sInterfaceOnline = false;

      if (isDevicePublished())
      {
        USBManager.log.debug("clearing mass storage device");

        // Clearing also sends listeners the unpublished notice through setPublishedDeviceID.
        clearPublishedDevice();
      }
    }
  }

  static void handleSoftEjectEvent() {
    synchronized (USBManager.lock)
    {
      USBManager.log.debug("mass storage: soft eject");

      if (isDevicePublished())
      {
        // The ID must be saved before clearing, because clearing sets the bdev key to -1.
        sSoftEjectedDeviceID = getPublishedDeviceID();

        USBManager.log.debug("clearing mass storage device");

        clearPublishedDevice();
      }
    }
  }
}
