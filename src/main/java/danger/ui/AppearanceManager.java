package danger.ui;

import danger.app.Listener;
import danger.util.SimpleWeakList;

/**
 * Manages settings and other things related to the appearance of the device.
 */
class AppearanceManager {

  // the lock must exist before the singleton is created below
  private static Object sSingleton = new Object();
  /**
   * This initializer relies on sSingleton already being set, so the two fields must stay in this
   * order.
   */
  private static AppearanceManager sInstance = instance();

  private Bitmap mKeyGuardBackground;
  private Bitmap mPhoneSplashScreen;
  private AppearanceListeners mListeners = new AppearanceListeners();
  private int mBroadcastWhat;

  /**
   * Public accessor to singleton.
   */
  public static AppearanceManager instance() {
    // The lock makes concurrent first calls create only one instance.
    synchronized (sSingleton) {
      if (sInstance == null) {
	sInstance = new AppearanceManager();
      }
    }

    return sInstance;
  }

  private AppearanceManager() {
      // this constructor is here to limit access
  }

  /**
   * Register for appearance changes.  The same listener is only added once.
   * @param target The object you want notified when an appearance change happens.
   */
  public void registerListener(Listener target) {
    if (target == null) {
	return;
    } 

    synchronized (mListeners) {
      // A listener already present is not added twice.
      if (!mListeners.contains(target)) {
	  mListeners.add(target);
      }
    }
  }

  /**
   * Deregister for appearance change broadcasts.
   * @param target The object to remove from the list of listeners.
   */
  public void deregisterListener(Listener target) {
    if (target == null) {
	return;
    }

    synchronized (mListeners) {
      mListeners.remove(target);
    }
  }

  /**
   * Install a new theme.
   * @param theme The byte code for the new theme to use.
   */
  public void installTheme(byte[] theme){
  }

  /**
   * Install the user-selected wallpaper.
   * @return true if the method was enough to actually install the wallpaper
   */
  public boolean installWallpaper() {
      return true;
  }

  /**
   * Anything we need to do to get the keyguard up and running.
   */
  public boolean installKeyGuardBackground() {
      return true;
  }

  /**
   * Get the bitmap that represents the keyguard background.
   */
  public Bitmap getKeyGuardBackground() {
      return mKeyGuardBackground;
  }

  /**
   * Get the bitmap that represents the phone splash screen.
   */
  public Bitmap getPhoneSplashScreen() {
      return mPhoneSplashScreen;
  }

  /**
   * Remember the change code and pass it to every registered listener.
   */
  private final void broadcastAppearanceChange(int what) {
    synchronized (mListeners) {
      // The code is stored under the listener lock so it stays fixed during one pass over the
      // listeners.
      mBroadcastWhat = what;
      mListeners.forEachAccept();
    }
  }

  /**
   * A convenience class for keeping track of the listeners using
   * the right internal classes.
   */
  private class AppearanceListeners extends SimpleWeakList {
    /**
     * Called for each listener on a broadcast; currently sends nothing.
     */
    protected void accept(Object obj) {
      // The cast throws if a non-Listener was added to the list.
      Listener listener = (Listener)obj;
    }
  }
}
