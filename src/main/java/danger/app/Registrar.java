/*
 * Keeps the system-wide registry of installed app bundles and the services they offer. Bundles
 * enter through notifyAppAdded and addApp, which cache a BundleData per bundle holding its chooser
 * category and display flags. The chooser ring list, chooser menu list and gallery count are
 * derived from sApps under sAppLock, and each change is announced to weakly held chooser
 * listeners. The class also drives app switching (launch, suspend, resume, boot-time prelaunch,
 * the shutdown wait and the recently used list). It runs an IPC layer in which apps register named
 * providers and sendMessage routes a token-numbered message to the highest-priority one, with
 * completion and progress events sent back by token. Component versions come from a native lookup
 * with property-based fallbacks, and PDM category IDs map to chooser categories that are persisted
 * in a settings string.
 */
package danger.app;

import danger.SystemStrings;
import danger.internal.theme.ThemeManager;
import danger.lock.SystemLockManager;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.KeyboardManager;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.Screen;
import danger.ui.TitleBar;
import danger.ui.WindowManager;
import danger.util.DEBUG;
import danger.util.SimpleWeakList;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.WeakHashtable;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds only static state and methods; the private constructor prevents instances, so every caller
 * shares the same registry, lists and locks.
 */
public final class Registrar {
    private Registrar ()
    { }

    /**
     * Per-bundle display data, built once by addApp and stored in Bundle.mRegistrarData. Every
     * accessor below casts that field, so a bundle must pass through addApp before isAppInGallery,
     * showAppInChooserRing and the others are called on it.
     */
    private static final class BundleData {
        BundleData (Bundle b) {
            String name = b.getName();
            // Bundles whose names start with "pdm." count as gallery apps; getGalleryApps and the
            // gallery count rely on this flag.
            this.mIsInGallery = name.startsWith("pdm.");
            // Only the bundle named exactly "apps.launcher" is marked as the chooser, which
            // showAppInChooserRing keeps out of the ring.
            this.mIsChooser = name.equals("apps.launcher");

            // Copied once; after this only setShowAppInChooserMenu changes it, so later changes in
            // the bundle's own answer are not seen.
            this.mShowInChooserMenu = b.showInChooserMenu();

            // The class-name map is built for the first BundleData only, so Config.CATEGORY_MAP is
            // read once per process and later changes to it are ignored.
            if (!sCategoryCacheInited) {
                sCategoryCacheInited = true;
                Registrar.buildCategoryHash();
            }
            // Determine the effective category in which to display the app.
            // Hard-wired by class name, PDM category, automatically identified
            // MIDlet, or Bundle.resource category name, in that order of
            // precedence.
            String className = b.getClassName();
            // A null class name skips the map lookup. A mapped value may be the empty string (see
            // buildCategoryHash); it still wins here and then becomes "main" below.
            String hardWiredCategory = (className != null)
                    ? ((String) sCategoryHash.get(className)) : null;
            if (hardWiredCategory != null) {
                this.mChooserCategory = hardWiredCategory;
            } else if (this.mIsInGallery) {
                // Example: a stored PDM category of 1005 yields "games", while an ID not in
                // PDM_TO_CHOOSER_MAP yields null, which falls to "main" below.
                // pdmGetCategoryForBundle reloads the table from settings on each call.
                this.mChooserCategory = pdmGetChooserCategory(
                    pdmGetCategoryForBundle(b.getName()));
            } else if (b.isMIDlet()) {
                this.mChooserCategory = "midlets";
            } else {
                this.mChooserCategory = b.getChooserCategory();
            }

            // Each path ends with a non-empty category: null from the bundle or the PDM map and an
            // empty mapped value all become "main".
            if (this.mChooserCategory == null
                    || this.mChooserCategory.equals("")) {
                this.mChooserCategory = "main";
            }
        }

        boolean  mIsInGallery;
        boolean  mIsGallery;
        boolean  mIsChooser;
        boolean  mShowInChooserMenu;
        boolean  mShowInChooserRing;
        String   mChooserCategory;
    }

    /**
     * Returns true when update is a new bundle that was added. Returns false when it matched an
     * existing entry by both name and class name and was queued as that entry's replacement. A
     * running old app is asked to quit with reason 5 and keeps the first pending replacement if
     * several updates arrive before it quits; an idle one is unloaded at once with the newest
     * update as replacement. In the replacement case the registry lists are not changed here.
     */
    static boolean notifyAppAdded (Bundle update) {
        // If there is already an existing version of the app, replace it. If
        // not, add the new app to the registry.
        final String updateName = update.getName();
        final String updateClassName = update.getClassName();
        // The lock is held only for the scan; addApp takes sAppLock again itself.
        synchronized (sAppLock) {
            for (int I = 0, n = sApps.size(); I < n; I++) {
                Bundle b = (Bundle) sApps.elementAt(I);
                final String name = b.getName();
                final String className = b.getClassName();
                // Both name and class name must match; a bundle with the same name but a different
                // class is treated as a new app and added alongside.
                if (name.equals(updateName) && className.equals(updateClassName)) {
                    System.err.println("*** APP '" + updateName + "' UPDATED ***");

                    if (b.mApp != null) {
                        System.err.println("*** ASKING APP '" + updateName + "' to QUIT ***");

                        if (b.mReplacement == null) {
                            b.mReplacement = update;
                        }

                        b.quitApp(5);
                    } else {
                        b.mReplacement = update;
                        b.unload();
                    }
                    return false;
                }
            }
        }

        addApp(update);
        return true;
    }

    /**
     * Appends b to sApps and updates the derived state incrementally instead of rebuilding it.
     * Ring apps go through addChooserRingApp, which also counts gallery membership. Other apps
     * bump the gallery count here and rebuild the menu list only if needed. Listeners hear
     * REGISTRAR_APP_LIST_CHANGED while sAppLock is still held.
     */
    private static void addApp (Bundle b) {
        synchronized (sAppLock) {
            // Cache some data about this app so we don't keep having to
            // calculate the various flags which decide how an app is to be
            // shown in the UI.
            if (b.mRegistrarData == null) {
                b.mRegistrarData = new BundleData(b);
            }
            sApps.addElement(b);

            if (showAppInChooserRing(b)) {
                addChooserRingApp(b);
            } else {
                if (isAppInGallery(b)) {
                    sChooserRingGalleryCount++;
                }
                if (showAppInChooserMenu(b)) {
                    updateChooserMenuApps();
                }
            }

            notifyChooserAppListChanged();
        }

        // Runs outside sAppLock. Before prelaunchApps has run, boot launches are left to it.
        // Afterwards each newly added launch-on-boot bundle is started here and suspended at once.
        if (sPreLaunchDone && b.launchOnBoot()) {
            Application.launchApp(b);
            b.suspend();
        }
    }

    /**
     * Like the accessors below, reads the BundleData cached by addApp under sAppLock.
     */
    public static boolean isAppInGallery (Bundle b) {
        synchronized (sAppLock) {
            return ((BundleData) b.mRegistrarData).mIsInGallery;
        }
    }

    public static boolean isAppChooser (Bundle b) {
        synchronized (sAppLock) {
            return ((BundleData) b.mRegistrarData).mIsChooser;
        }
    }

    /**
     * The launcher bundle (mIsChooser) is excluded even when the bundle itself reports
     * showInChooserRing as true.
     */
    public static boolean showAppInChooserRing (Bundle b) {
        synchronized (sAppLock) {
            BundleData data = (BundleData) b.mRegistrarData;

            return b.showInChooserRing() && !data.mIsChooser;
        }
    }

    // Listeners registered via registerChooserListener are notified of the
    // change.
    static void setShowAppInChooserRing (Bundle b, boolean show) {
        synchronized (sAppLock) {
            ((BundleData) b.mRegistrarData).mShowInChooserRing = show;

            // Listeners are notified before updateChooserRingApps runs, the reverse of the order
            // used in setShowAppInChooserMenu.
            notifyChooserAppListChanged ();
            updateChooserRingApps ();
        }
    }

    private static boolean showAppInChooserMenu (Bundle b) {
        synchronized (sAppLock) {
            return ((BundleData) b.mRegistrarData).mShowInChooserMenu;
        }
    }

    // Listeners registered via registerChooserListener are notified of the
    // change.
    static void setShowAppInChooserMenu (Bundle b, boolean show) {
        synchronized (sAppLock) {
            ((BundleData) b.mRegistrarData).mShowInChooserMenu = show;

            // Here the menu list is rebuilt before listeners are notified.
            updateChooserMenuApps ();
            notifyChooserAppListChanged ();
        }
    }

    /**
     * Refuses the "library" bundle, the "apps.midp" bundle and any non-MIDlet "apps." bundle.
     * Anything else is removed from flash, quit, dropped from the bundle table and the registry,
     * and then announced with REGISTRAR_APPLICATION_DISCARDED carrying the bundle name.
     */
    public static void discardApp (Bundle b, boolean removeAppData) {
        String name = b.getName();

        // Example: a non-MIDlet "apps.mail" is refused, while a MIDlet whose name starts with
        // "apps." (other than "apps.midp") may be discarded.
        if ((name.equals("library")) || (name.equals("apps.midp"))
                || ((name.startsWith("apps.")) && (!b.isMIDlet()))) {
            System.err.println("Bundle cannot be discarded: " + b.getName());
            return;
        }

        // try to remove the bundle from flash
        if (Hardware.removeBundleFromFlash(b) != 0) {
            System.err.println("Failed to remove '" + b.getName() + "' from flash.");
        }

        // Reason 2 is passed when app data is also being removed, and 3 otherwise.
        b.quitApp(removeAppData ? 2 : 3);

        Bundle.removeBundle(b);

        if (removeAppData) {
            // Data stores are discarded only after the app has been quit and removed from the
            // bundle table.
            DataStore.discardDataStores(b);
        }

        synchronized (sAppLock) {
            VectorUtils.eqRemoveElement(sApps, b);

            // sApps no longer holds b, so rebuilding the ring also recounts the gallery without
            // it.
            if (showAppInChooserRing(b)) {
                updateChooserRingApps();
            } else if (showAppInChooserMenu(b)) {
                updateChooserMenuApps();
            }

            notifyChooserAppListChanged();
        }

        notifyListeners (SystemEventIds.REGISTRAR_APPLICATION_DISCARDED, 0, 0, b.getName());
    }

    public static void discardApp (Bundle b) {
        discardApp(b, false);
    }

    /**
     * This count sizes the array in getGalleryApps. updateChooserRingApps resets and recounts it,
     * and addApp increments it for each gallery app, in the ring or not.
     */
    private static int sChooserRingGalleryCount;
    /**
     * Guards sApps, the ring and menu vectors, the gallery count, each bundle's BundleData and the
     * sNotify fields. Most methods here synchronize on it, but quitApps, notifySystemFontChanged
     * and prelaunchApps read sApps without it.
     */
    private static final Object sAppLock = new Object();
    /**
     * Bundles shown in the chooser ring, in sApps order after a rebuild; addChooserRingApp appends
     * new ones at the end.
     */
    private static Vector sChooserRingApps = new Vector(32);
    /**
     * Bundles flagged for the chooser menu; this list is always rebuilt in full from sApps.
     */
    private static Vector sChooserMenuApps = new Vector();
    private static ChooserListeners sChooserListeners = new ChooserListeners();

    private static final int kDangerPartnerID = 100;

    /**
     * Arguments of the notification being delivered. notifyListeners sets them under sAppLock
     * right before ChooserListeners.accept reads them, so they are valid only while that lock is
     * held.
     */
    private static int sNotifyType;
    private static int sNotifyWhat;
    private static int sNotifyData;

    // Weakly held chooser listeners; each one is sent the current
    // notification fields.
    private static class ChooserListeners extends SimpleWeakList {
        @Override
        protected void accept(Object listener, Object dataObject) {
            ((Listener) listener).sendEvent(sNotifyType, sNotifyWhat, sNotifyData, dataObject);
        }
    }

    public static void registerChooserListener(Listener l) {
        synchronized (sAppLock) {
            sChooserListeners.add(l);
        }
    }

    /**
     * Each notification from this class goes through here, so chooser listeners are called one at
     * a time under sAppLock. They may be called while the caller already holds that lock, since
     * Java monitors are reentrant.
     */
    private static void notifyListeners(int type, int what, int data, Object dataObject) {
        synchronized (sAppLock) {
            sNotifyType = type;
            sNotifyWhat = what;
            sNotifyData = data;

            sChooserListeners.forEachAccept(dataObject);
        }
    }

    private static void notifyChooserAppListChanged() {
        notifyListeners(SystemEventIds.REGISTRAR_APP_LIST_CHANGED, 0, 0, null);
    }

    public static int getGalleryAppCount() {
        synchronized (sAppLock) {
            return sChooserRingGalleryCount;
        }
    }

    // Class name to chooser category, built from Config.CATEGORY_MAP.
    static private boolean sCategoryCacheInited = false;
    static private final Hashtable sCategoryHash = new Hashtable();
    private static String[] DEFAULT_CATEGORY_MAP = new String[] {};

    /**
     * Each entry has the form "className=category". Example: "a.B=games" maps a.B to "games",
     * while "a.B" and "a.B=" both map a.B to "" because split drops trailing empty strings.
     * "a=b=c" has three parts and also maps to "", "=games" maps the empty key, and a bare "="
     * splits to an empty array and is skipped. The table is cleared first, so a rebuild replaces
     * the earlier contents.
     */
    private static void buildCategoryHash() {
        sCategoryHash.clear();
        String[] categoryMap = Config.CATEGORY_MAP();
        if (categoryMap == null) {
            categoryMap = DEFAULT_CATEGORY_MAP;
        }
        if (categoryMap != null) {
            for (int i = 0; i < categoryMap.length; i++) {
                String[] kv = categoryMap[i].split("=");
                if (kv.length < 1) {
                    continue;
                }
                String key = kv[0];
                String value = "";
                if (kv.length == 2) {
                    value = kv[1];
                }
                sCategoryHash.put(key, value);
            }
        }
    }

    public static String getAppChooserCategory(Bundle b) {
        synchronized (sAppLock) {
            return ((BundleData) b.mRegistrarData).mChooserCategory;
        }
    }

    /**
     * Returns null rather than an empty array when the count is zero. Otherwise the array is sized
     * from the cached count and filled with gallery bundles in sApps order, so its length relies
     * on the count being in step with sApps.
     */
    public static Bundle[] getGalleryApps() {
        synchronized (sAppLock) {
            int n = getGalleryAppCount();

            if (n == 0) {
                return null;
            }

            Bundle[] bundles = new Bundle[n];

            n = 0;

            for (int I = 0, apps = sApps.size(); I < apps; I++) {
                Bundle b = (Bundle) sApps.elementAt(I);

                if (isAppInGallery(b)) {
                    bundles[n++] = b;
                }
            }

            return bundles;
        }
    }

    /**
     * Full rebuild from sApps. It also resets and recounts sChooserRingGalleryCount, counting
     * gallery apps whether or not they are in the ring.
     */
    private static void updateChooserRingApps () {
        synchronized (sAppLock) {
            sChooserRingApps.removeAllElements ();
            sChooserRingGalleryCount = 0;

            for (int I = 0, n = sApps.size(); I < n; I++) {
                Bundle b = (Bundle) sApps.elementAt(I);

                if (showAppInChooserRing(b)) {
                    sChooserRingApps.addElement(b);
                }

                if (isAppInGallery(b)) {
                    sChooserRingGalleryCount++;
                }
            }
        }
    }

    /**
     * Incremental counterpart used by addApp. It appends without reordering, so the ring matches
     * sApps order only while apps are just appended.
     */
    private static void addChooserRingApp (Bundle b) {
        synchronized (sAppLock) {
            sChooserRingApps.addElement(b);

            if (isAppInGallery(b)) {
                sChooserRingGalleryCount++;
            }
        }
    }

    private static void updateChooserMenuApps () {
        synchronized (sAppLock) {
            sChooserMenuApps.removeAllElements ();

            for (int I = 0, n = sApps.size(); I < n; I++) {
                Bundle b = (Bundle) sApps.elementAt(I);

                if (showAppInChooserMenu(b)) {
                    sChooserMenuApps.addElement(b);
                }
            }
        }
    }

    /**
     * Returns a shallow copy taken under sAppLock, so callers can iterate it without the lock
     * while the registry changes; the Bundle objects themselves are shared.
     */
    public static Vector getChooserRingApps () {
        synchronized (sAppLock) {
            return (Vector) sChooserRingApps.clone();
        }
    }

    /**
     * Same copy behavior as getChooserRingApps.
     */
    public static Vector getChooserMenuApps () {
        synchronized (sAppLock) {
            return (Vector) sChooserMenuApps.clone();
        }
    }

    /**
     * Every registered bundle in the order added; the ring, menu and gallery views are derived
     * from it.
     */
    private static Vector sApps = new Vector();

    /**
     * Cached lookups filled lazily by showChooser, initializeSystemApp and the get methods below.
     * A failed findByClassName leaves the field null, so the lookup is retried on the next call.
     */
    private static Bundle sChooserBundle;
    private static Bundle sTelephoneBundle;
    private static Bundle sRegistrationBundle;
    private static Bundle sSysBundle;
    private static Bundle sPushToTalkBundle;
    private static Bundle sMy5Bundle;

    /**
     * Returns false until showChooser has found the launcher.
     */
    public static boolean chooserIsActive() {
        if (sChooserBundle == null) {
            return false;
        }

        return WindowManager.isApplicationActive(sChooserBundle.mApp);
    }

    /**
     * The first call does the setup: it builds the PDM category table, finds the launcher by class
     * name, rebuilds both chooser lists and launches the launcher. If the launcher is not found,
     * nothing else happens (not even the select-default notification), and the next call tries
     * again. After setup the launcher is brought forward, unless it is already current, in which
     * case only the active menu is hidden.
     */
    public static void showChooser (boolean selectDefaultApp) {
        if (sChooserBundle == null) {
            pdmCategoriesInit ();

            System.err.println("Launcher: FINDING");
            sChooserBundle = Bundle.findByClassName ("apps.launcher.Launcher");

            if (sChooserBundle == null) {
                System.err.println ("Launcher: WHERE ARE YOU?!");
                return;
            }

            updateChooserRingApps ();
            updateChooserMenuApps ();

            System.err.println("Launcher: START");

            Application.launchApp (sChooserBundle);
        }

        if (selectDefaultApp) {
            // Sent before any switch, so listeners get it whether or not the launcher was already
            // current.
            notifyListeners(SystemEventIds.REGISTRAR_CHOOSER_SELECT_DEFAULT_APP, 0, 0, null);
        }

        if (currentBundle() == sChooserBundle) {
            Screen.hideActiveMenu();
        } else {
            // The current app is suspended first (the system app is never suspended) and any
            // keyboard overlay is cleared. Then the launcher resumes, and the title bar is shown
            // if one exists.
            suspendCurrentApp();
            KeyboardManager.setActiveOverlay(null);
            sChooserBundle.resume();
            TitleBar bar = TitleBar.getInstance();
            if (bar != null) {
                bar.show();
            }
        }
    }

    public static void showChooser () {
        showChooser(false);
    }

    /*
     * Shows the chooser and passes the given bundle on to the chooser
     * listeners.
     */
    public static void showChooser (Bundle b) {
        // If the launcher cannot be found, showChooser returns early, but this notification is
        // still sent.
        showChooser (false);
        notifyListeners(SystemEventIds.REGISTRAR_CHOOSER_SELECT_APP, 0, 0, b);
    }

    /**
     * Monitor for the shutdown handshake between quitApps and appUnloaded; sRunningApps counts the
     * apps still expected to unload.
     */
    private static final Object sQuitLock = new Object();
    private static int sRunningApps;

    /**
     * Counts the running bundles, then asks every bundle, running or not, to quit with the given
     * reason. It then waits up to 5000 ms on sQuitLock for appUnloaded to bring the count to zero.
     * Afterwards any bundle still running is listed on standard output.
     */
    public static void quitApps(int reason) {
        int apps = sApps.size();

        // Reset without holding sQuitLock; the increments below do take it.
        sRunningApps = 0;

        for (int I = 0; I < apps; I++) {
            Bundle b = (Bundle) sApps.elementAt(I);

            if (b.isRunning()) {
                synchronized (sQuitLock) {
                    sRunningApps++;
                }
            }

            b.quitApp(reason);
        }

        final int QUIT_WAIT_TIME = 5000;
        long endTime = System.currentTimeMillis() + QUIT_WAIT_TIME;

        synchronized (sQuitLock) {
            try {
                // wait releases sQuitLock, which lets appUnloaded decrement the count and notify
                // while this thread waits; the wait ends on that notify or on the timeout.
                sQuitLock.wait(QUIT_WAIT_TIME);                        
            } catch (Exception e) { e.printStackTrace(); }
        }

        if (sRunningApps != 0) {
            System.out.println ("SOME APPS DID NOT QUIT PROPERLY");
            System.out.println ("sRunningApps = " + sRunningApps);

            for (int I = 0; I < apps; I++) {
                Bundle b = (Bundle) sApps.elementAt(I);

                if (b.isRunning())
                    System.out.println ("STILL RUNNING = " + b.getDisplayName());
            }
        }
    }

    /**
     * Each unload decrements the count, and the decrement that reaches exactly zero wakes the
     * thread waiting in quitApps.
     */
    static void appUnloaded (Bundle b) {
        synchronized (sQuitLock) {
            sRunningApps--;

            if (sRunningApps == 0) {
                sQuitLock.notify();
            }
        }
    }

    /**
     * Forwards to each bundle in sApps order without taking sAppLock.
     */
    public static void notifySystemFontChanged() {
        int apps = sApps.size();

        for (int I = 0; I < apps; I++) {
            Bundle b = (Bundle) sApps.elementAt(I);

            b.notifySystemFontChanged();
        }
    }

    // Completes the given incoming IPC message, if any.
    public static void completeIPC(IPCIncoming incoming) {
        if (null != incoming) {
            incoming.complete();
        }
    }

    // Completes the given incoming IPC message, if any, and returns to its
    // sender.
    public static void completeIPCReturnToSender(IPCIncoming incoming) {
        if (null != incoming) {
            incoming.completeReturnToSender();
        }
    }

    public static void bringToForeground(Bundle b) {
        bringToForeground(b, false);
    }

    /**
     * Locks sRecentlyUsedApps, the same monitor updateRecentlyUsedAppList uses, while setting
     * sReturnToSenderBundle. A receiver that is invisible to the user is not brought forward.
     */
    static void returnToSenderFromIPCIncoming(Bundle receiver) {
        // Remember the current app as the sender; it is dropped from the
        // recently used list on the next update of that list.
        synchronized (sRecentlyUsedApps) {
            sReturnToSenderBundle = currentBundle();
        }

        if (!receiver.invisibleToUser()) {
            bringToForeground(receiver, false);
        }
    }

    /**
     * With keepCurrent false, asking for the app already on screen does nothing beyond clearing
     * the keyboard overlay. With true, the current app is suspended and b is launched and resumed
     * even if it is the current one.
     */
    public static void bringToForeground(Bundle b, boolean keepCurrent) {
        KeyboardManager.setActiveOverlay(null);

        if (keepCurrent || (b != currentBundle())) {
            suspendCurrentApp();

            Application.launchApp(b);
            b.resume();
        }
    }

    public static void bringToForeground(Application app) {
        bringToForeground(app.mBundle);
    }

    /**
     * The current bundle is the one owning the active screen window as reported by WindowManager,
     * or null when no app window is active.
     */
    public static Bundle currentBundle() {
        return getVisibleBundle();
    }

    public static Bundle getVisibleBundle() {
        Application a = WindowManager.getActiveScreenWindowApp();

        if (a != null) {
            return a.mBundle;
        }

        return null;
    }

    public static Application getVisibleApp() {
        return WindowManager.getActiveScreenWindowApp();
    }

    /**
     * The system bundle is never suspended here.
     */
    private static void suspendCurrentApp() {
        Bundle b = currentBundle();

        if (b != null && b != sSysBundle) {
            b.suspend();
        }
    }

    /**
     * Runs once. It creates, launches and resumes the system bundle, then polls every 250 ms until
     * isSysAppReady has been called, and only then installs the bundle with WindowManager. There
     * is no timeout, so the calling thread blocks until that call happens.
     */
    public static void initializeSystemApp() {
        if (sSysBundle == null) {
            sSysBundle = new Bundle("SysApp", "danger.system.SysApp");

            Application.launchApp(sSysBundle);

            sSysBundle.resume();

            while (!sSysAppReady) {
                try {
                    // An interrupt is ignored and polling continues.
                    Thread.sleep(250);
                } catch (java.lang.InterruptedException e) {
                    // Do nothing
                }
            }

            WindowManager.installSystemApp(sSysBundle.mApp);
        }
    }

    /**
     * Set by isSysAppReady and read by the polling loop in initializeSystemApp.
     */
    private static boolean sSysAppReady;

    public static void isSysAppReady() {
        sSysAppReady = true;
    }

    public static Bundle getLauncherBundle() {
        return sChooserBundle;
    }

    /**
     * Falls back in order. First comes the class saved by setDefaultAppBundle, if it still exists
     * and is visible to the user. Next is the getMy5Bundle bundle under the same test. Last is the
     * phone bundle, which may itself be null.
     */
    public static Bundle getDefaultAppBundle() {
        // check if they previously chose a default ring app
        String className = Settings.getStringValue("chooser_default_ring_app");

        if (className != null) {
            Bundle b;

            b = Bundle.findByClassName(className);
            if (b != null && !b.invisibleToUser()) {
                return b;
            }
        }

        // show their personal5 home page
        Bundle b = getMy5Bundle();
        if (b != null && !b.invisibleToUser()) {
            return b;
        }

        // if no personal5, we show the telephone
        return getPhoneBundle();
    }

    /**
     * Stores the class name under the same key that getDefaultAppBundle reads, and null removes
     * the key. An unchanged value returns early, so no notification or rebuild happens.
     */
    public static void setDefaultAppBundle(Bundle bundle) {
        final String settingKey = "chooser_default_ring_app";
        final String newValue;

        if (bundle != null) {
            newValue = bundle.getClassName();
        } else {
            newValue = null;
        }

        final String oldValue = Settings.getStringValue(settingKey);
        if (StringUtils.equalsHandleNulls(newValue, oldValue)) {
            return;
        }

        if (newValue != null) {
            Settings.setStringValue(settingKey, newValue);
        } else {
            Settings.remove(settingKey);
        }

        // Tell chooser that list of apps changed, even though it's not really the
        // case, but it's the chooser's listener who should flush the app icons
        // caches when the default ring app changes.
        notifyChooserAppListChanged();

        // Update chooser ring.
        updateChooserRingApps();
    }

    public static Bundle getPhoneBundle() {
        if (sTelephoneBundle == null) {
            sTelephoneBundle = Bundle.findByClassName("apps.telephone.Telephone");
        }

        return sTelephoneBundle;
    }

    public static Bundle getRegistrationBundle() {
        if (sRegistrationBundle == null) {
            sRegistrationBundle = Bundle.findByClassName("apps.registration.RegistrationApp");
        }

        return sRegistrationBundle;
    }

    public static Bundle getMy5Bundle() {
        if (sMy5Bundle == null) {
            sMy5Bundle = Bundle.findByClassName("com.danger.my5client.My5ClientApp");
        }

        return sMy5Bundle;
    }

    private static boolean sPreLaunchDone = false;

    /**
     * Sets sPreLaunchDone first, so any bundle added from now on is started by addApp instead. It
     * makes two passes over the bundles counted at entry. The first launches and suspends every
     * "libs." bundle, whether or not it is marked launch-on-boot; the second does the same for
     * every other launch-on-boot bundle.
     */
    public static void prelaunchApps() {
        sPreLaunchDone = true;

        int n = sApps.size();

        // scan for libs.* and launch them first
        for (int I = 0; I < n; I++) {
            Bundle b = (Bundle) sApps.elementAt(I);

            if (b.getName().startsWith("libs.")) {
                Application.launchApp(b);
                b.suspend();
            }
        }

        // now the other apps can start depending on available libraries
        for (int I = 0; I < n; I++) {
            Bundle b = (Bundle) sApps.elementAt(I);

            if (b.launchOnBoot() && !b.getName().startsWith("libs.")) {
                Application.launchApp(b);
                b.suspend();
            }
        }
    }

    /**
     * Only announces REGISTRAR_BOOT_COMPLETE to chooser listeners; no state changes here.
     */
    public static void bootComplete() {
        System.err.println("-- boot is complete --");

        notifyListeners(SystemEventIds.REGISTRAR_BOOT_COMPLETE, 0, 0, null);
    }

    public static Bundle getSysAppBundle() {
        return sSysBundle;
    }

    // ************************* RECENTLY USED APPS ****************************
    private static final Vector sRecentlyUsedApps = new Vector();	// of Bundles
    /**
     * The app that sent an IPC just before the switch to its receiver; it is cleared each time the
     * recently used list is updated.
     */
    private static Bundle       sReturnToSenderBundle;
    // Adds the given app to the list of recently used apps, unless it really isn't
    // an app, shouldn't be in there, etc.

    static void updateRecentlyUsedAppList(Bundle app) {
        // Removes the pending return-to-sender app first, whatever app is passed. Only an app that
        // passes every test below is moved to the front, so the list runs from most recent to
        // oldest. An app already present is removed before it is inserted, so it never appears
        // twice.
        synchronized (sRecentlyUsedApps) {
            final boolean isSysApp = app.getName().startsWith("sys:");
            final boolean isLauncher = app.getName().startsWith("apps.launcher");
            final boolean isRegistration = app.getName().startsWith("apps.registration");
            final boolean isSystemLock = app == SystemLockManager.getSystemLockBundle();
            final boolean showInChooserRing = app.showInChooserRing();

            final boolean shouldBeRemembered = !isSysApp && !isLauncher && !isRegistration
                    && !isSystemLock && showInChooserRing;

            final int MAX_APPS = 8;

            if (sReturnToSenderBundle != null) {
                sRecentlyUsedApps.removeElement(sReturnToSenderBundle);
            }

            sReturnToSenderBundle = null;

            if (shouldBeRemembered) {
                sRecentlyUsedApps.removeElement(app);
                sRecentlyUsedApps.insertElementAt(app, 0);

                int n = sRecentlyUsedApps.size();

                // Example: with 10 entries the excess is 2, and indices 9 and then 8 are removed;
                // working from the end keeps the remaining indices valid.
                if (n > MAX_APPS) {
                    int excess = n - MAX_APPS;

                    for (int I = 0; I < excess; I++) {
                        // Delete the excess from the end.
                        sRecentlyUsedApps.remove(n - 1 - I);
                    }
                }
            }
        }
    }

    /**
     * Returns a copy so callers can read it while the list changes.
     */
    public static Vector getRecentlyUsedApps() {
        return new Vector(sRecentlyUsedApps);
    }

    // ************************* ComponentVersion ******************************
    private static native boolean findNativeComponentVersionByName (ComponentVersion cv);

    /**
     * Radio is taken from the phone interface. Other names go through the native lookup, which
     * fills cv and returns null when it reports false. Any Throwable on that path, such as an
     * UnsatisfiedLinkError when the native method cannot be linked, falls back to built-in values
     * for recovery, OS, library and poweranim; other names give null.
     */
    public static ComponentVersion findComponentVersionByName (String name) {
        if (name.equals("radio")) {
            // Special case radio: its version comes from the phone interface.

            return Hardware.getPhoneInterface().getRadioComponentVersion();
        }

        try {
            ComponentVersion cv = new ComponentVersion(name);

            if (!findNativeComponentVersionByName(cv)) {
                return null;
            }

            return cv;
        }
        catch (Throwable e) {
            // If exception occured fill in some default values if possible.
            if (name.equals ("recovery") || name.equals ("OS")
                    || name.equals ("library") || name.equals ("poweranim")) {
                ComponentVersion cv = new ComponentVersion(name);

                cv.mOrigin        = "simulator";
                // A negative partner ID in settings is replaced by the constant 100, both in cv
                // and in settings, so the next call reads 100.
                cv.mPubPartner    = Settings.getSimulatorPartnerID(); 

                // if a user sets the partner ID in settings to be negative,
                // we'll cheat and set the partner ID to be the Danger partner ID.
                if (cv.mPubPartner < 0 ) {
                    Settings.setSimulatorPartnerID(kDangerPartnerID);
                    cv.mPubPartner = kDangerPartnerID;
                }

                // Only for recovery on a color screen: the hardware ID property is shifted left by
                // 16 and then 1 is added. Example: "7" gives (7 << 16) + 1 = 458753, while an
                // empty or unparsable value uses 5, giving 327681. The minor version is set to 1.
                if (Screen.isColor() && name.equals("recovery")) {
                    final int defaultHWID = 5;

                    String hardwareID = System.getProperty ("com.danger.hardware_id", "");

                    if (!StringUtils.isEmpty(hardwareID)) {
                        System.err.println("SIMULATOR: read hardware_id = " + hardwareID);

                        try {
                            int hardwareIDInt = Integer.parseInt(hardwareID);
                            cv.mPubMajor = (hardwareIDInt << 16) + 1;
                        } catch (Exception ex) {
                            System.err.println("findComponentVersionByName: caught exception trying to parse hardware ID '" + hardwareID + ": " + ex);
                            cv.mPubMajor = (defaultHWID << 16) + 1;
                        }
                    } else {
                        cv.mPubMajor = (defaultHWID << 16) + 1;
                    }

                    cv.mPubMinor = 1;
                }
                else if (name.equals("OS")) {
                    // Parses "major.minor" from the OS version property and shifts the minor part
                    // left by 24. Example: "3.2" gives major 3 and minor 2 << 24 = 33554432. A
                    // value with no dot, or one starting with a dot, leaves both fields unset. A
                    // non-numeric part is logged; if it is the minor part, the major value already
                    // stored is kept.
                    String osVers = System.getProperty ("com.danger.os_version", "");

                    if (!StringUtils.isEmpty(osVers)) {
                        System.err.println("SIMULATOR: read os_version = " + osVers);

                        int posOfDot = osVers.indexOf('.');

                        if (posOfDot > 0) {
                            String major = osVers.substring(0,posOfDot);
                            String minor = osVers.substring(posOfDot+1);

                            try {
                                cv.mPubMajor = Integer.parseInt(major);
                                cv.mPubMinor = Integer.parseInt(minor);
                                cv.mPubMinor = cv.mPubMinor << 24;
                            } catch (Exception ex) {
                                System.err.println("findComponentVersionByName: caught exception trying to parse version number");
                            }
                        }
                    }
                }

                return cv;
            }

            return null;
        }
    }

    /**
     * Builds the list in a fixed order: recovery, OS, radio, poweranim, then one entry per
     * registered bundle in sApps order. Lookups that return null are skipped, and a bundle whose
     * getComponentVersion leaves the name empty is logged and skipped.
     */
    public static ComponentVersion[] getComponentVersionList() {
        // recovery, OS, radio, poweranim, then the bundles
        Vector versions = new Vector();

        // Recovery
        ComponentVersion recoveryVersion = findComponentVersionByName("recovery");
        if (recoveryVersion != null) {
            versions.addElement(recoveryVersion);
        }

        // OS
        ComponentVersion cv = findComponentVersionByName("OS");
        if (cv != null) {
            versions.addElement(cv);
        }

        // Radio
        cv = findComponentVersionByName("radio");
        if (cv != null) {
            versions.addElement(cv);
        }

        // Poweranim
        cv = findComponentVersionByName("poweranim");
        if (cv != null) {
            versions.addElement(cv);
        }

        // Other apps
        synchronized (sAppLock) {
            for (int I = 0, n = sApps.size(); I < n; I++) {
                Bundle bundle = (Bundle) sApps.elementAt(I);
                ComponentVersion ver = new ComponentVersion("");

                bundle.getComponentVersion(ver);

                if (ver.mName.equals("")) {
                    System.err.println ("!!! INVALID CV for bundle '" + bundle.getName() + "'");
                    continue;
                }

                versions.addElement(ver);
            }
        }

        ComponentVersion[] cvList = new ComponentVersion[versions.size()];

        // Copies element by element into a typed array; an empty Vector gives an empty array, not
        // null.
        for (int I = 0; I < cvList.length; I++) {
            ComponentVersion ver = (ComponentVersion) versions.elementAt(I);

            cvList[I] = ver;
        }

        return cvList;
    }

    // ************************** SYSTEM SERVICES ******************************

    private static Application sBluetoothDaemon;

    public static void registerBluetoothDaemon (Application daemon) {
        sBluetoothDaemon = daemon;
    }

    public static Application getBluetoothDaemon () {
        return sBluetoothDaemon;
    }

    // Pending IPC message, kept until the message completes.
    private static final class IPCCompletionRecord 
    {
        /**
         * Receives the completion and progress events; sendMessage defaults it to the sending
         * application.
         */
        Listener			listener;
        Event				event;
        Event               progressEvent;
        /**
         * The wrapper delivered to the provider; cancelMessage sets its cancelled flag.
         */
        IPCIncoming         toSend;
        /**
         * The sending app; only this app may cancel the message.
         */
        Application			app;
    }

    /**
     * Maps a service name to a Vector of IPCRegistryRecord. A name stays present only while it has
     * at least one provider, because the deregister methods remove the entry instead of leaving an
     * empty vector.
     */
    private static final Hashtable	sProviders = new Hashtable();
    /**
     * Pending messages keyed by Integer token. completeMessage removes an entry, while progress
     * reports and cancels leave it in place.
     */
    private static final Hashtable	sCompletions = new Hashtable();
    /**
     * The last token handed out, incremented under sCompletions, so the first message gets 1.
     * sendMessage returns 0 when no provider exists.
     */
    private static int              sMessageToken = 0;

    /**
     * The menu item name defaults to the current app's display name, so there must be a current
     * app with a bundle.
     */
    public static boolean registerProvider(String name, Listener listener, int what) {
        return registerProvider(name, listener, what, null, Application.getCurrentApp().getBundle().getDisplayName());
    }

    public static boolean registerProvider(String name, Listener listener, int what, Bitmap menuItemIcon, String menuItemName) {
        return registerProvider(name, listener, what, menuItemIcon, menuItemName, '\0');
    }

    /**
     * The record is tied to the current app, which is how changeProviderPriority and the
     * deregister methods find it later. A null listener, or one without a dispatcher, is rejected
     * before anything is stored, so no empty vector is created. Duplicate records from one app
     * under one name are not checked for.
     */
    public static boolean registerProvider(String name, Listener listener, int what, Bitmap menuItemIcon, String menuItemName, char menuItemShortcut) {
        synchronized (sProviders) {
            Vector provs = (Vector) sProviders.get(name);
            IPCRegistryRecord proc = new IPCRegistryRecord();
            proc.app = Application.getCurrentApp();
            proc.listener = listener;
            proc.what = what;
            proc.name = name;
            proc.priority = 0;
            proc.menuItemIcon = menuItemIcon;
            proc.menuItemName = menuItemName;
            proc.menuItemShortcut = menuItemShortcut;

            if (listener == null || listener.getDispatcher() == null) {
                DEBUG.p("registerProvider: listener or dispatcher is null: " + name + ", " + listener);
                return false;
            }

            if (provs == null) {
                provs = new Vector();
                sProviders.put(name, provs);
            }

            // send-via providers are ordered by menu item name. Every other name puts the newest
            // record first, so among equal priorities the newest one wins in getProvider and
            // sendMessage.
            if (name.equals("send-via")) {
                // Keep send-via handlers sorted by menu item name.
                VectorUtils.insertSorted(provs, proc, new IPCRegistryRecordComparator());
            } else {
                // Last registered gets it.
                provs.insertElementAt(proc, 0);
            }

            return true;
        }
    }

    /**
     * Picks the record with the strictly highest priority; on a tie, the one earlier in the vector
     * wins. A name with no providers makes provs null, and the resulting NullPointerException
     * becomes a null result.
     */
    public static Bundle getProvider(String name) {
        synchronized (sProviders) {
            Vector provs = (Vector) sProviders.get(name);

            // Find the service provider with the highest priority, in case
            // there's more than one that gives the same answer (diff send-via
            // implementations, e.g.)
            IPCRegistryRecord proc = null;

            try {
                proc = (IPCRegistryRecord) provs.elementAt(0);
                int size = provs.size();

                for (int I = 1; I < size; I++) {
                    IPCRegistryRecord handler = (IPCRegistryRecord) provs.elementAt(I);

                    if (handler.priority > proc.priority) {
                        proc = handler;
                    }
                }
            } catch (NullPointerException e) {
                return null;
            } catch (IndexOutOfBoundsException e) {
                return null;
            }

            return proc.app.getBundle();
        }
    }

    /**
     * Returns a new array in stored order (sorted by menu name for send-via, newest first
     * otherwise), or an empty array when no provider exists for the name.
     */
    public static IPCRegistryRecord[] getProviderList(String name) {
        synchronized (sProviders) {
            Vector v = (Vector) sProviders.get(name);
            if (v == null || v.size() < 1) {
                return new IPCRegistryRecord[0];
            }

            int size = v.size();
            IPCRegistryRecord[] list = new IPCRegistryRecord[size];
            for (int I = 0; I < size; I++) {
                list[I] = (IPCRegistryRecord) v.elementAt(I);
            }
            return list;
        }
    }

    /**
     * Changes only the first record the current app has under the name. Returns false with a debug
     * message when the name has no providers or the current app is not among them. Priority is
     * compared only when a provider is chosen, so this reorders nothing.
     */
    public static boolean changeProviderPriority(String name, int priority) {
        synchronized (sProviders) {
            Vector provs = (Vector) sProviders.get(name);
            if (provs == null) {
                DEBUG.p("Registrar.ChangeProviderPriority: no provider registered for " + name);
                return false;
            }

            Application app = Application.getCurrentApp();
            int size = provs.size();
            boolean found = false;

            for (int I = 0; I < size; I++) {
                IPCRegistryRecord proc = (IPCRegistryRecord) provs.elementAt(I);
                if (proc.app == app) {
                    proc.priority = priority;
                    found = true;
                    break;
                }
            }

            if (! found) {
                DEBUG.p("Registrar.ChangeProviderPriority: " + app.getClass().getName() + " isn't registered as a provider for " + name);
                return false;
            }

            return true;
        }
    }

    /**
     * Removes the first record found for the current app and name and returns true, or returns
     * false when there is none. If that record is the last one under its name, the whole entry is
     * removed. The method returns straight after the change, so the enumeration is never used
     * after the table or vector has been modified.
     */
    public static boolean deregisterProvider (String name) {
        Application app = Application.getCurrentApp ();
        synchronized (sProviders) {
            Enumeration e = sProviders.elements ();

            while (e.hasMoreElements ()) {
                Vector provs = (Vector) e.nextElement ();

                for (int I = 0, n = provs.size (); I < n; I++) {
                    IPCRegistryRecord proc = (IPCRegistryRecord) provs.elementAt (I);

                    if ((proc.app == app) && proc.name.equals (name)) {
                        if (n == 1) {
                            sProviders.remove (proc.name);
                        } else {
                            provs.removeElementAt (I);
                        }

                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Removes every record owned by the current app, one per pass. Each pass stops at the first
     * match and changes the table, then a fresh enumeration starts. The loop ends after a pass
     * that finds nothing, so k records take k + 1 passes.
     */
    public static void deregisterAllProviders() {
        Application app = Application.getCurrentApp();

        synchronized (sProviders) {
            boolean found;
            do {
                found = false;

                Enumeration e = sProviders.elements();

                outloop:
                    while (e.hasMoreElements()) {
                        Vector provs = (Vector) e.nextElement();

                        for (int I = 0, n = provs.size(); I < n; I++) {
                            IPCRegistryRecord proc = (IPCRegistryRecord) provs.elementAt(I);
                            if (proc.app == app) {
                                System.err.println(app.getClass().getName() + ": deregistering '" + proc.name + "'");
                                found = true;

                                if (n == 1) {
                                    sProviders.remove(proc.name);
                                } else {
                                    provs.removeElementAt(I);
                                }

                                break outloop;
                            }
                        }
                    }

                // restart the scan after each removal
            } while (found);
        }
    }

    /**
     * Debug dump to standard error with one line per record; the priority is printed only when it
     * is non-zero.
     */
    public static void listAllProviders() {
        synchronized (sProviders) {
            Enumeration e = sProviders.elements();

            while (e.hasMoreElements()) {
                Vector provs = (Vector) e.nextElement();

                for (int I = 0, n = provs.size(); I < n; I++) {
                    IPCRegistryRecord proc = (IPCRegistryRecord) provs.elementAt(I);

                    System.err.println(proc.app.getClass().getName() +
                            ": provides '" + proc.name + "'" +
                            (proc.priority == 0 ? "" : " priority " + proc.priority));
                }
            }
        }
    }

    /**
     * Maps a bundle to the bundle to show after it; bringToForegroundFollowing reads the entry
     * once and removes it.
     */
    private static WeakHashtable sFollowing = new WeakHashtable();

    /**
     * A later call with the same a replaces the earlier target.
     */
    public static void setFollowing (Bundle a, Bundle b) {
        sFollowing.put(a, b);
    }

    /**
     * The entry is removed before use, so a following bundle is shown at most once per
     * setFollowing. A null a, or a bundle with no entry, does nothing.
     */
    public static void bringToForegroundFollowing (Bundle a) {
        if (a != null) {
            Bundle b = (Bundle) sFollowing.remove(a);

            if (b != null) {
                bringToForeground(b);
            }
        }
    }

    /**
     * URL handlers are ordinary providers registered under "url." plus the scheme, for example
     * "url.http"; this changes only the current app's priority for that name.
     */
    public static void changeURLSchemeHandlerPriority (String scheme, int priority) {
        Registrar.changeProviderPriority ("url." + scheme, priority);
    }

    public static void changeBackgroundURLSchemeHandlerPriority (String scheme, int priority) {
        Registrar.changeProviderPriority ("background_url." + scheme, priority);
    }

    /**
     * Registers the current app as its own listener with what = -1 (background handlers use -2)
     * and a menu name taken from its display name. Registration fails if the current app has no
     * dispatcher.
     */
    public static boolean registerURLSchemeHandler (String scheme) {
        return Registrar.registerProvider ("url." + scheme,
                                           Application.getCurrentApp (),
                                           -1);
    }

    public static boolean registerBackgroundURLSchemeHandler (String scheme) {
        return Registrar.registerProvider ("background_url." + scheme,
                                           Application.getCurrentApp (),
                                           -2);
    }
    /**
     * True whenever the name is a key, which on the register and deregister paths means it has at
     * least one provider.
     */
    public static boolean serviceExists (String msgName) {
        synchronized (sProviders) {
            Vector provs = (Vector) sProviders.get(msgName);
            return (provs != null);
        }
    }

    // Sends the message to the highest priority provider of msgName.
    // completion is sent to the client when the message completes.
    public static int sendMessage(String msgName, IPCMessage outgoing, Event completion) {
        return sendMessage(msgName, outgoing, completion, null, null);
    }

    public static int sendMessage(IPCRegistryRecord provider, IPCMessage outgoing, Event completion) {
        // the messaging system cannot deal with 'Listener client' being null,
        // since it wants dispatcher info. pass in the 'application' by default
        return sendMessage(provider, outgoing, completion, null, null);
    }

    public static int sendMessage(String msgName, IPCMessage outgoing, Event completion, Listener client) {
        return sendMessage(msgName, outgoing, completion, client, null);
    }

    public static int sendMessage(IPCRegistryRecord provider, IPCMessage outgoing, Event completion, Listener client) {
        // the messaging system cannot deal with 'Listener client' being null,
        // since it wants dispatcher info. pass in the 'application' by default
        return sendMessage(provider, outgoing, completion, client, null);
    }

    /**
     * Chooses the provider with the strictly highest priority (the first in the vector on ties)
     * under sProviders, then sends outside that lock. Returns 0 when nothing provides msgName;
     * otherwise provs is non-empty, so proc is set.
     */
    public static int sendMessage(String msgName, IPCMessage outgoing, Event completion, Listener client, Event progress) {
        IPCRegistryRecord proc = null;

        synchronized (sProviders) {
            Vector provs = (Vector) sProviders.get(msgName);

            if (provs == null) {
                System.err.println ("Registrar: no service for '" + msgName + "'!");
                return 0;
            }

            for (int I = 0, n = provs.size(); I < n; I++) {
                IPCRegistryRecord pr = (IPCRegistryRecord) provs.elementAt(I);

                if (proc == null || pr.priority > proc.priority) {
                    proc = pr;
                }
            }
        }

        return sendMessage(proc, outgoing, completion, client, progress);
    }

    /**
     * Allocates the next token and stores the completion record before the provider is called, so
     * a provider that completes at once still finds the record. Both events carry the outgoing
     * message in argument and the token in data, which lets the client match replies to sends.
     * Returns the token.
     */
    public static int sendMessage(IPCRegistryRecord provider, IPCMessage outgoing,
                                  Event completion, Listener client, Event progress) {
        IPCCompletionRecord reply = new IPCCompletionRecord();
        int token;
        Application sender = null;
        Bundle bundle = null;

        synchronized (sCompletions) {
            token = ++sMessageToken;
            sender = Application.getCurrentApp();

            if (sender != null) {
                // A null client falls back to the sending app; when there is no current app, the
                // client stays as given and the sender bundle passed to IPCIncoming is null.
                if (client == null) {
                    client = sender;
                }

                bundle = sender.getBundle();
            }

            reply.listener = client;
            reply.event = completion;

            if (completion != null) {
                completion.argument = outgoing;
                completion.data = token;
            }

            reply.progressEvent = progress;

            if (progress != null) {
                progress.argument = outgoing;
                progress.data = token;
            }

            sCompletions.put (new Integer (token), reply);
        }

        IPCIncoming toSend = new IPCIncoming(outgoing, bundle, token);
        reply.toSend = toSend;
        reply.app = sender;

        // give 'em what they want
        provider.listener.sendEvent (EventType.EVENT_MESSAGE,
                                     provider.what,
                                     0,
                                     toSend);

        return token;
    }

    /**
     * Removes the record, so a second completion for the same token finds nothing and sends
     * nothing. The completion event is sent only if both a listener and an event were given.
     */
    static void completeMessage (int token) {
        IPCCompletionRecord record = null;

        synchronized (sCompletions) {
            record = (IPCCompletionRecord) sCompletions.remove(new Integer(token));
        }

        if ((record != null) && (record.listener != null) && (record.event != null)) {
            record.listener.sendEvent(record.event);
        }
    }

    /**
     * Leaves the record in place, so progress can be reported many times before completion. The
     * event's what field carries the progress value; the event sent is the one the listener's
     * dispatcher returns for the stored template.
     */
    static void reportMessageProgress(int token, int progress) {
        IPCCompletionRecord record = null;

        synchronized (sCompletions) {
            record = (IPCCompletionRecord) sCompletions.get(new Integer(token));
        }

        if ((record != null) && (record.listener != null) && (record.progressEvent != null)) {
            Event event = record.listener.getDispatcher().event(record.progressEvent);

            event.what = progress;
            record.listener.sendEvent(event);
        }
    }

    /**
     * Only the app that sent the message can cancel it. The record stays until completion, and
     * cancelling only sets the flag on the delivered IPCIncoming.
     */
    public static void cancelMessage (int token) {
        IPCCompletionRecord rec = null;

        synchronized (sCompletions) {
            rec = (IPCCompletionRecord) sCompletions.get(new Integer(token));
        }

        Application app = Application.getCurrentApp();

        if ((rec != null) && (rec.app == app)) {
            rec.toSend.mCancelled = true;
        }
    }

    static void cleanupAppForUnload (Bundle b) {
    }

    // **************************** OTA -> OS UPGRADE **************************
    public static void offerSystemUpgrade() {
        // Only broadcasts SYSTEM_OFFER_SYSTEM_UPGRADE to chooser listeners.
        notifyListeners(SystemEventIds.SYSTEM_OFFER_SYSTEM_UPGRADE, 0, 0, null);
    }

    public static final char JUMP_TO_CHOOSER_SHORTCUT = ' ';

    /* PDM ********************************************************************/
	
    /**
     * Default PDM category.
     */
    private static final int PDM_DEFAULT_CATEGORY = 1003;

    /**
     * A PDM category corresponds to a chooser category. The chooser category
     * is the actual category in which apps are organized.
     */
    public static final String CHOOSER_CATEGORY_MAIN                  = "main";
    /**
     * BundleData stores these strings, and pdmGetCategoryIcon passes them to the active theme as
     * bitmap keys.
     */
    public static final String CHOOSER_CATEGORY_APPLICATIONS          = "apps";
    public static final String CHOOSER_CATEGORY_GAMES                 = "games";
    public static final String CHOOSER_CATEGORY_INSTANT_MESSAGING     = "im";
    public static final String CHOOSER_CATEGORY_MIDLETS               = "midlets";
    public static final String CHOOSER_CATEGORY_MULTIMEDIA_APPLICATIONS = "multimedia-apps";
    public static final String CHOOSER_CATEGORY_COMMUNITY_APPLICATIONS = "community-apps";
    public static final String CHOOSER_CATEGORY_NETWORK_GAMES         = "network-games";
    public static final String CHOOSER_CATEGORY_PHONE_MESSAGING       = "sms";
    public static final String CHOOSER_CATEGORY_PIM                   = "pim";
    public static final String CHOOSER_CATEGORY_SERVICES              = "services";
    public static final String CHOOSER_CATEGORY_TEST_APPLICATIONS     = "test";

    /**
     * Builds the table once; a non-null PDM_TO_CHOOSER_MAP means it is already built. IDs 1000 to
     * 1009 each map to a title read from system resources at this point and to a chooser category;
     * 1003, the default ID, maps to "apps".
     */
    private static void pdmCategoriesInit () {
        if (PDM_TO_CHOOSER_MAP != null) {
            return;
        }

        PDM_TO_CHOOSER_MAP = new Hashtable();

        // the third argument is the system resource ID of the category title
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1000, SystemStrings.ID_CHOOSER_CATEGORY_TITLE_INSTANT_MESSAGING, CHOOSER_CATEGORY_INSTANT_MESSAGING);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1001, SystemStrings.ID_CHOOSER_CATEGORY_TITLE_PHONE_MESSAGING, CHOOSER_CATEGORY_PHONE_MESSAGING);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1002, SystemStrings.ID_CHOOSER_CATEGORY_TITLE_MIDLETS, CHOOSER_CATEGORY_MIDLETS);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1003, SystemStrings.ID_CHOOSER_CATEGORY_TITLE_APPLICATIONS, CHOOSER_CATEGORY_APPLICATIONS);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1004, SystemStrings.ID_CHOOSER_CATEGORY_TITLE_NETWORK_GAMES, CHOOSER_CATEGORY_NETWORK_GAMES);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1005, SystemStrings.ID_CHOOSER_CATEGORY_TITLE_GAMES, CHOOSER_CATEGORY_GAMES);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1006, SystemStrings.ID_CHOOSER_CATEGORY_TITLE_SERVICES, CHOOSER_CATEGORY_SERVICES);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1007, SystemStrings.ID_CHOOSER_CATEGORY_TITLE_PIM, CHOOSER_CATEGORY_PIM);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1008, SystemStrings.ID_CHOOSER_CATEGORY_TITLE_MULTIMEDIA_APPLICATIONS, CHOOSER_CATEGORY_MULTIMEDIA_APPLICATIONS);
        pdmAddCategory(PDM_TO_CHOOSER_MAP, 1009, SystemStrings.ID_CHOOSER_CATEGORY_TITLE_COMMUNITY_APPLICATIONS, CHOOSER_CATEGORY_COMMUNITY_APPLICATIONS);
    }

    /*
     * Returns the first known pdm category id of the given list.
     */
    public static int pdmSelectCategory (int[] pdmCategories) {
        // Example: {42, 1005, 1001} returns 1005, the first known ID, while {42}, an empty array
        // or null returns 1003.
        if ((pdmCategories == null) || (pdmCategories.length == 0)) {
            System.err.println ("pdmSelectCategory: no categories provided, returning DEFAULT_CATEGORY");
            return PDM_DEFAULT_CATEGORY;
        }

        for (int i = 0; i < pdmCategories.length; i++) {
            if (pdmCategoryIsKnown(pdmCategories[i])) {
                return pdmCategories[i];
            }
        }

        System.err.println ("pdmSelectCategory: no known categories found in '" + pdmCategories + "', returning DEFAULT_CATEGORY");
        return PDM_DEFAULT_CATEGORY;
    }

    /**
     * Changes the in-memory table and then writes the whole table back to settings. That table is
     * whatever pdmGetCategoryForBundle last loaded, or the empty initial table if it has not run
     * yet.
     */
    public static void pdmSetCategoryForBundle (int pdmCategory, String bundleName) {
        BUNDLE_CATEGORIES.put(bundleName, new Integer(pdmCategory));
        saveBundleCategories(BUNDLE_CATEGORIES);
    }

    /**
     * Reloads the table from settings on every call and replaces BUNDLE_CATEGORIES with it; a
     * bundle with no entry gets 1003.
     */
    public static int pdmGetCategoryForBundle (String bundleName) {
        BUNDLE_CATEGORIES = loadBundleCategories ();

        Object catID = BUNDLE_CATEGORIES.get(bundleName);

        if (catID == null) {
            System.err.println ("pdmGetCategoryForBundle: no category found for bundle '" + bundleName + "' in BundleCategories: " + BUNDLE_CATEGORIES);
            return PDM_DEFAULT_CATEGORY;
        } else {
            return ((Integer) catID).intValue ();
        }
    }

    /**
     * Writes the in-memory table back without reloading it from settings first.
     */
    public static void pdmRemoveCategoryForBundle (String bundleName) {
        BUNDLE_CATEGORIES.remove(bundleName);
        saveBundleCategories(BUNDLE_CATEGORIES);
    }

    private static Hashtable BUNDLE_CATEGORIES = new Hashtable();
    private static final String BUNDLE_CATEGORIES_SETTING = "pdm_bundle_categories";

    /**
     * A missing or empty setting gives an empty table.
     */
    private static Hashtable loadBundleCategories () {
        String categoryString = Settings.getStringValue(BUNDLE_CATEGORIES_SETTING);

        if ((categoryString == null) || (categoryString.length() <= 0)) {
            return new Hashtable();
        }

        return loadBundleCategories(categoryString);
    }

    /**
     * Parses "name=id" pairs separated by ':'. Example: "pdm.a=1005:pdm.b=1001" gives pdm.a ->
     * 1005 and pdm.b -> 1001, and empty segments between colons are skipped by StringTokenizer. A
     * pair without '=' makes substring throw, and a non-numeric id makes parseInt throw
     * NumberFormatException; neither is caught here.
     */
    private static Hashtable loadBundleCategories (String categoryString) {
        Hashtable result = new Hashtable();

        StringTokenizer st = new StringTokenizer(categoryString, ":");

        while (st.hasMoreTokens()) {
            String bundleCategoryPair = st.nextToken();

            int equalsPos = bundleCategoryPair.indexOf('=');

            String key = bundleCategoryPair.substring(0, equalsPos);
            String vstr = bundleCategoryPair.substring(equalsPos+1);

            int value = Integer.parseInt(vstr);

            result.put (key, new Integer(value));
        }

        return result;
    }

    private static void saveBundleCategories (Hashtable table) {
        Settings.setStringValue(BUNDLE_CATEGORIES_SETTING, saveBundleCategoriesToString(table));
    }

    /**
     * Writes the same "name=id:name=id" form with no separator after the last pair. An empty table
     * gives the empty string, which loadBundleCategories reads back as an empty table.
     */
    private static String saveBundleCategoriesToString (Hashtable table) {
        Enumeration keys = table.keys();
        Enumeration values = table.elements();

        StringBuilder sb = new StringBuilder();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Integer value = (Integer) values.nextElement();

            sb.append(key);
            sb.append("=");
            sb.append(value);

            if (keys.hasMoreElements()) {
                // ASSUMPTION: key/name doesn't contain `:' character.
                sb.append(":");
            }
        }

        return sb.toString();
    }

    /*
     * Returns the title of the given PDM category, or null if the category
     * is unknown.
     */
    public static String pdmGetCategoryTitle (int pdmCategory) {
        Category category = pdmGetCategory(pdmCategory);
        return (category != null) ? category.mTitle : null;
    }

    /**
     * Returns null for an unknown ID; otherwise returns the active theme's bitmap for the mapped
     * chooser category, with transpare passed through.
     */
    public static Bitmap pdmGetCategoryIcon (int pdmCategory, boolean transpare) {
        Category category = pdmGetCategory(pdmCategory);

        return (category == null) ? null
                : ThemeManager.getActiveTheme().getChooserCategoryBitmap(category.mChooserCategory, transpare);
    }

    /**
     * Returns null for an unknown ID, which BundleData turns into "main".
     */
    public static String pdmGetChooserCategory (int pdmCategory) {
        Category category = pdmGetCategory(pdmCategory);
        return (category != null) ? category.mChooserCategory : null;
    }

    /**
     * Every PDM lookup goes through pdmCategoriesInit, so the table exists even if showChooser has
     * not run yet.
     */
    private static Category pdmGetCategory (int pdmCategory) {
        pdmCategoriesInit ();

        Object object = PDM_TO_CHOOSER_MAP.get(new Integer(pdmCategory));
        return (object == null) ? null : (Category) object;
    }

    // PRIVATE ****************************************************************** PRIVATE

    /*
     * The Category class holds category information.
     */
    private static final class Category  {
        Category (int pdmCategory, String title, String chooserCategory) {
            this.mPdmCategory = pdmCategory;
            this.mTitle = title;
            this.mChooserCategory = chooserCategory;
        }

        int mPdmCategory;
        String mTitle;
        String mChooserCategory;
    }

    /**
     * Builds the table if needed and checks only whether the ID is a key.
     */
    private static boolean pdmCategoryIsKnown (int pdmCategory) {
        pdmCategoriesInit ();

        Object catID = PDM_TO_CHOOSER_MAP.get(new Integer(pdmCategory));
        return catID != null;
    }

    /**
     * The title is resolved from system resources when the table is built.
     */
    private static void pdmAddCategory (Hashtable table, int pdmCategory,
                                        int displayNameResId, String chooserCategory) {
        Category category = new Category(pdmCategory,
                                         ResourceDatabase.getSystemResources().getString(displayNameResId), chooserCategory);
        table.put(new Integer(pdmCategory), category);
    }

    // Map from PDM category ID to Category; built lazily by pdmCategoriesInit.
    private static Hashtable PDM_TO_CHOOSER_MAP = null;

    /**
     * Orders send-via providers with String.compareTo on their menu item names, which is
     * case-sensitive, and equal names compare as 0. A record with a null menu item name makes this
     * throw NullPointerException.
     */
    private static final class IPCRegistryRecordComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            IPCRegistryRecord provider1 = (IPCRegistryRecord) object1;
            IPCRegistryRecord provider2 = (IPCRegistryRecord) object2;

            String name1 = provider1.getMenuItemName();
            String name2 = provider2.getMenuItemName();

            return name1.compareTo(name2);
        }
    }
}
