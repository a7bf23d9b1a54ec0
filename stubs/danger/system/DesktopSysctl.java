// Stands in for the device kernel's sysctl tree: an in-memory table of named longs and strings,
// holding at boot the charger's AC status (the desktop runs on mains power), no device published
// for USB mass storage, and the memory card: the host folder /removable0, listed and mounted as
// the kernel lists the device's card, with its sizes in units of 1024 bytes: total_size the
// folder's total space, free_size its usable space, taken when the node is read.
package danger.system;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class DesktopSysctl extends SysctlImpl {

	DesktopSysctl() {
		// read by BatteryMonitor.start: on AC, else an empty battery level would boot it low
		mValues.put("drivers.charger.ac_status", new Long(1));
		// read by the storage manager: a card is mounted unless a device (id >= 0) is published
		mValues.put("drivers.usb.mass.0.bdev", new Long(-1));
		// the card (its device and its mount, which the storage manager reads once the system has
		// booted), in the host folder that the device's paths name; made when missing, and where
		// it cannot be made the device boots without a card
		File card = new File("/removable0");
		if (card.isDirectory() || card.mkdir()) {
			mValues.put("sys.bio.devices.sd0p0.name", "sd0.part0");
			mValues.put("sys.bio.devices.sd0p0.id", new Long(5));
			mValues.put("sys.bio.devices.sd0p0.removable", new Long(1));
			mValues.put("sys.bio.devices.sd0p0.children", new Long(0));
			mValues.put("sys.fsil.mounts.m0.path", card.getPath());
			mValues.put("sys.fsil.mounts.m0.name", "CARD");
			mValues.put("sys.fsil.mounts.m0.fstype", "fatfs");
			mValues.put("sys.fsil.mounts.m0.device", new Long(5));
			mValues.put("sys.fsil.mounts.m0.total_size", new Long(card.getTotalSpace() / 1024));
			mValues.put("sys.fsil.mounts.m0.free_size", card);
		} else {
			System.err.println("DesktopSysctl: cannot make the card's folder " + card
					+ "; the device boots without a memory card");
		}
	}

	long getLong(String name) {
		Object o = mValues.get(name);
		if (o instanceof File)
			return ((File) o).getUsableSpace() / 1024;
		return o instanceof Long ? ((Long) o).longValue() : 0;
	}

	/**
	 * A node without a string reads as empty: the storage manager makes a device of every entry
	 * of a recursive listing, leaves too, and reads its name before it looks for children.
	 */
	String getString(String name) {
		Object o = mValues.get(name);
		return o instanceof String ? (String) o : "";
	}

	String getUCS2(String name) {
		return getString(name);
	}

	void setLong(String name, long value) {
		mValues.put(name, new Long(value));
	}

	/**
	 * The power manager's constraint nodes act as the kernel's did: "add STATE cookie" written to
	 * a module's constraints._control_ node makes the node constraints.cookie, and "remove"
	 * written to that node takes it away.
	 */
	void setString(String name, String value) {
		if (name.endsWith(CONSTRAINTS + "._control_") && value.startsWith("add ")) {
			String[] parts = value.split(" ");
			String node = name.substring(0, name.length() - "._control_".length()) + "." + parts[2];
			mValues.put(node, parts[1]);
		} else if (name.indexOf(CONSTRAINTS + ".") >= 0 && value.equals("remove")) {
			mValues.remove(name);
		} else {
			mValues.put(name, value);
		}
	}

	private static final String CONSTRAINTS = ".pm.state.constraints";

	void setUCS2(String name, String value) {
		mValues.put(name, value);
	}

	/**
	 * "name,TYPE;" records: the node itself first, then (recursive) every entry below it, branch
	 * nodes included; not recursive, the entries right below it.
	 */
	String query(String name, boolean recursive) {
		StringBuffer sb = new StringBuffer();
		Object self = mValues.get(name);
		Vector below = new Vector();
		for (Enumeration e = mValues.keys(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			if (!key.startsWith(name + "."))
				continue;
			// the branch nodes on the way down are listed too, each before what is below it
			for (int dot = key.indexOf('.', name.length() + 1); dot >= 0; dot = key.indexOf('.', dot + 1)) {
				if (!below.contains(key.substring(0, dot)))
					below.addElement(key.substring(0, dot));
				if (!recursive)
					break;
			}
			if (recursive || key.indexOf('.', name.length() + 1) < 0)
				below.addElement(key);
		}
		if (self == null && below.isEmpty())
			return "";
		sb.append(name).append(',').append(type(self)).append(';');
		for (int i = 0; i < below.size(); i++) {
			String key = (String) below.elementAt(i);
			sb.append(key).append(',').append(type(mValues.get(key))).append(';');
		}
		return sb.toString();
	}

	private static String type(Object o) {
		if (o instanceof Long || o instanceof File)
			return "SINT";
		if (o instanceof String)
			return "STRI";
		return "NODE";
	}

	private final Hashtable mValues = new Hashtable();
}
