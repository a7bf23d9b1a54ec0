package danger.app;

import danger.system.Hardware;
import danger.system.SysApp;

import java.util.Vector;

/**
	The BundleManager is a class used by trusted applications
	to manage bundles.
	 */
public class BundleManager {
	private BundleManager() {
	}

	/**
		Installs a bundle with bytes specified by bundleData.
	*/
	public static void installBundle(byte bundleData[]) {
		if (bundleData == null) {
			throw new NullPointerException("no data");
		}
		// Only a zero result triggers a rescan. Any other result is ignored without an error.
		if (SysApp.installBundle(bundleData) == 0) {
			// Installed successfully; look for the new bundles
			Bundle.checkForBundles();
		}
	}

	/**
		Saves the specified bundle.
	*/
	public static void saveBundle(Bundle bundle) {
		// Non-developer bundles throw SecurityException instead of being saved.
		if (isDeveloperBundle(bundle)) {
			Hardware.saveBundleToFlash(bundle);
		} else {
			throw new SecurityException("non-developer bundle");
		}
	}

	/**
		Discards the specified bundle. The force argument is passed
		on to the registrar.
	*/
	public static void discardBundle(Bundle bundle, boolean force) {
		// The same developer-bundle check as saveBundle applies, and it throws the same way.
		if (isDeveloperBundle(bundle)) {
			Registrar.discardApp(bundle, force);
		} else {
			throw new SecurityException("non-developer bundle");
		}
	}
	/**
		Returns an array of the developer bundles that are currently installed.
	*/
	public static Bundle[] getBundles() {
		Bundle[] bundles = Bundle.getList();
		Vector v = new Vector();
		
		for (int i = 0; i < bundles.length; ++i) {
			if (isDeveloperBundle(bundles[i])) {
				v.addElement(bundles[i]);
			}
		}
		// Returns an empty array, never null, when no developer bundles exist.
		Bundle[] developerBundles = new Bundle[v.size()];
		if (developerBundles.length > 0) {
			v.copyInto(developerBundles);
		}
		return developerBundles;
	}
	/**
		Returns true if the specified bundle has been saved to flash storage.
	*/

	public static boolean isBundleSaved(Bundle bundle) {
		return Hardware.isBundleSavedToFlash(bundle);
	}
	// System and built-in bundles are not developer bundles
	private static boolean isDeveloperBundle(Bundle bundle) {
		// For example, "apps.mail" and "sys:x" are excluded, while "myapp" is included. getName()
		// must not return null.
		String name = bundle.getName();
		return (!name.equals("library")
			&& !name.startsWith("apps.")
			&& !name.startsWith("pdm.")
			&& !name.startsWith("sys:")
			);
	}
}
