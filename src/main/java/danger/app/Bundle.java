package danger.app;

import danger.internal.theme.ThemeManager;
import danger.io.NetworkObject;
import danger.midlet.MIDletSecurityManager;
import danger.midlet.Manifest;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ImageCodec;
import danger.ui.ImageView;
import danger.ui.ImmutableBitmap;
import danger.ui.Point;
import danger.ui.RecordingPen;
import danger.ui.Screen;
import danger.ui.SplashScreen;
import danger.ui.Style;
import danger.ui.View;
import danger.ui.WindowManager;
import danger.util.LineBreaker;
import danger.util.StringUtils;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Bundle
{
	/********************************************************
	 * Instance Variables
	 *******************************************************/
	
	Application mApp;
	
	/** Our link in the linked list of all loaded bundles */
	Bundle mNext;
	
	String mChooserCategory = "";
	
	public String getChooserCategory(){ return mChooserCategory; }
	
	/** The bundle ID */
	int mID;
	
	public int getID(){ return mID; }
	
	Dispatcher mDispatcher;
	boolean mRunning;
	
	/** The bundle name, an internal name for things like tracing, etc */
	String mName;
	
	public String getName(){ return mName; }
	
	/** This bundle's class name */
    String mClassName;

	public String getClassName(){ return mClassName; }

	/** The bundle's size on disk, in bytes */
    int mSize;
	
    public int getSize(){ return mSize; }
    
    /** The bundle's MD5 signature, exactly 16 bytes in length */
    byte[] mMD5;
    
    public byte[] getMD5(){ return mMD5; }
    
	/** Name to be displayed in the chooser ring */
	private String mAppName;
	
	/** The application launcher icons */
    private ImmutableBitmap mLargeIcon;
    /*softReference实现cache功能，保证在内存不足时，所有SoftReference最后clear，从而实现了JVM版本cache，性能优化*/
    private SoftReference mLargeIconImmutable;    
    private ImmutableBitmap mSmallIcon;
    private SoftReference mSmallIconImmutable;
    private ImmutableBitmap mMiniIcon;
    private SoftReference mMiniIconImmutable;
    
    private static int sMaxLargeIconSize, sMaxSmallIconSize, sMaxMiniIconSize;
    
    private static final Class sMIDletClass = MIDlet.class;
    
    /* SPLASH: Reference splash screen size used to scale splash images */
    public static final int SPLASH_WIDTH = 148, SPLASH_HEIGHT = 136;
	
    /** The application's vendor, displayed in sub-menu when application toggled */
	private String mVendor;
	
	/** The bundle's version number */
	private ComponentVersion mVersion;

	private static final int FLAG_LAUNCH_ON_BOOT = (1<<0);
	private static final int FLAG_DONT_SHOW_IN_CHOOSER_RING = (1<<1);
	private static final int FLAG_SHOW_IN_CHOOSER_MENU = (1<<2);
	private static final int FLAG_INVISIBLE_TO_USER = (1<<3);
	private static final int FLAG_IS_DEBUGGING_TOOL = (1<<4);
	private static final int FLAG_TREAT_AS_CHOOSER_FOLDER = (1<<5);

	/** App/Bundle-specific information */
	private int mFlags;
	
	public boolean launchOnBoot()
	{
		return (mFlags & FLAG_LAUNCH_ON_BOOT) != 0;
	}
	
	/**
	 * Visible in the ring only when neither the hide flag nor the invisible flag is set.
	 */
	public boolean showInChooserRing(){ return ((mFlags & FLAG_DONT_SHOW_IN_CHOOSER_RING) == 0 && invisibleToUser() == false); }
	
    public void setShowInChooserRing(boolean yesno)
    {
    	// Showing clears the invisible flag as well, and hiding sets it. This keeps
    	// invisibleToUser in step with the ring setting.
    	if( yesno )
    	{
    		mFlags &= ~FLAG_DONT_SHOW_IN_CHOOSER_RING;
    		mFlags &= ~FLAG_INVISIBLE_TO_USER;
    	}
    	else
    	{
    		mFlags |= FLAG_DONT_SHOW_IN_CHOOSER_RING;
    		mFlags |= FLAG_INVISIBLE_TO_USER;
    	}
    	
    	Registrar.setShowAppInChooserRing(this, yesno);
    }
	
	public boolean showInChooserMenu(){ return (mFlags & FLAG_SHOW_IN_CHOOSER_MENU) != 0; }
	
    public void setShowInChooserMenu(boolean yesno)
    {
    	if( yesno )
    	{
    		mFlags |= FLAG_SHOW_IN_CHOOSER_MENU;
    	}
    	else
    	{
    		mFlags &= ~FLAG_SHOW_IN_CHOOSER_MENU;
    	}
    	
    	Registrar.setShowAppInChooserMenu(this, yesno);
    }
    
    public boolean invisibleToUser()
    {
    	return (mFlags & FLAG_INVISIBLE_TO_USER) != 0;
    }
    
    public boolean isDebuggingTool()
    {
    	return (mFlags & FLAG_IS_DEBUGGING_TOOL) != 0;
    }

    public boolean isPseudoChooserFolder()
    {
    	return (mFlags & FLAG_TREAT_AS_CHOOSER_FOLDER) != 0;
    }
    
	/** Internal resource database for this bundle */
	ResourceDatabase mResources;
	
	/**
	 * The last splash screen drawn (to be used when displaying resources for a
	 * currently active bundle).
	 */
	private RecordingPen.Record mSplashPen;
	
	/**
	 *  Cached splash screen size; zero until initialized.
	 */
	private int mSplashScreenWidth = 0;
	private int mSplashScreenHeight = 0;
	
    /** Data kept for this bundle by the Registrar */
    Object mRegistrarData;
    
    /** Dirty bit, cleared when read through isDirty() */
    private boolean mDirty;
    
	/** Bundle linked list for registered global objects */
	private static Bundle sList;
	private static Object sLock = new Object();
	private static int sCount = 0;
	
	/** Hashtable used to look up the Start info for a Thread */
	private static Hashtable sStartMap = new Hashtable();
	
    /** Instance variables needed for tracking requests to resume */
    private boolean mTryingToResume;
    private static Bundle sLastResumeRequestor;
    private static Object sLastResumeRequestLock = new Object();
    
    private boolean mLaunchCalled;
    private CharSequence mChooserFolderLabel;
	
	/*****************************************************
	 * Public Methods
	 ****************************************************/
	
	public String getDisplayName() {
		return mAppName;
	}
	
	public void setDisplayName (String name) {
		mAppName = name;
	}
	
	public String getVendor() {
		return mVendor;
	}
	
	/** Set the large icon, if it fits within the maximum large icon size */
	void setLargeIcon( Bitmap bm ) {
		if( null == bm ) return;
		if( bm.getWidth() <= sMaxLargeIconSize && bm.getHeight() <= sMaxLargeIconSize ) {
			mLargeIcon = new ImmutableBitmap( bm );
			mLargeIconImmutable = null;
		}
	}
	
	/** Set the small icon, if it fits within the maximum small icon size */
	void setSmallIcon( Bitmap bm ) {
		if( null == bm ) return;
		if( bm.getWidth() <= sMaxSmallIconSize && bm.getHeight() <= sMaxSmallIconSize ) {
			mSmallIcon = new ImmutableBitmap( bm );
			mSmallIconImmutable = null;
		}
	}
	
	/** Set the mini icon, if it fits within the maximum mini icon size */
	void setMiniIcon( Bitmap bm ) {
		if( null == bm ) return;
		if( bm.getWidth() <= sMaxMiniIconSize && bm.getHeight() <= sMaxMiniIconSize ) {
			mMiniIcon = new ImmutableBitmap( bm );
			mMiniIconImmutable = null;
		}
	}
	
	public static int getLargeIconSize() {
		return sMaxLargeIconSize;
	}
	
	public static int getSmallIconSize() {
		return sMaxSmallIconSize;
	}
	
	public static int getMiniIconSize() {
		return sMaxMiniIconSize;
	}
	
	/**
	 * Lookup order: the soft cache, then an icon set explicitly, then the MIDlet fallback, then
	 * the bundle's resources. Only the fallback goes through the soft cache, so it can be rebuilt
	 * after memory pressure clears it.
	 */
	public ImmutableBitmap getLargeIcon() {
		if( null != mLargeIconImmutable ) {
			ImmutableBitmap bm = (ImmutableBitmap) mLargeIconImmutable.get();
			if( null != bm ) return bm;
		}
		if( null != mLargeIcon ) return mLargeIcon;
		ImmutableBitmap bm = null;
		if( isMIDlet() ) bm = applyMIDletIcon( AppResources.ID_LARGE_ICON );
		if( null == bm ) bm = new ImmutableBitmap( getResources().getBitmap( AppResources.ID_LARGE_ICON ) );
		mLargeIconImmutable = new SoftReference(bm);
		return bm;
	}
	
	public ImmutableBitmap getSmallIcon() {
		if( null != mSmallIconImmutable ) {
			ImmutableBitmap bm = (ImmutableBitmap) mSmallIconImmutable.get();
			if( null != bm ) return bm;
		}
		if( null != mSmallIcon ) return mSmallIcon;
		ImmutableBitmap bm = null;
		if( isMIDlet() ) bm = applyMIDletIcon( AppResources.ID_SMALL_ICON );
		if( null == bm ) bm = new ImmutableBitmap( getResources().getBitmap( AppResources.ID_SMALL_ICON ) );
		mSmallIconImmutable = new SoftReference(bm);
		return bm;
	}
	
	public ImmutableBitmap getMiniIcon() {
		if( null != mMiniIconImmutable ) {
			ImmutableBitmap bm = (ImmutableBitmap) mMiniIconImmutable.get();
			if( null != bm ) return bm;
		}
		if( null != mMiniIcon ) return mMiniIcon;
		ImmutableBitmap bm = null;
		if( isMIDlet() ) bm = applyMIDletIcon( AppResources.ID_MINI_ICON );
		if( null == bm ) bm = new ImmutableBitmap( getResources().getBitmap( AppResources.ID_MINI_ICON ) );
		mMiniIconImmutable = new SoftReference(bm);
		return bm;
	}
	
	private ImmutableBitmap applyMIDletIcon( int iconID )
	{
		// Comparing by identity: if this bundle's lookup returns the very object held by the
		// system database, the bundle has no icon of its own. In that case a MIDlet borrows the
		// icon from the "apps.midp" bundle instead.
		if( ResourceDatabase.sSystemDB.getBitmap( iconID ) == getResources().getBitmap( iconID ) )
		{
			Bundle b = Bundle.findByName( "apps.midp" );
			if( null != b )
				return new ImmutableBitmap( b.getResources().getBitmap( iconID ) );
		}
		return null;
	}
	
	public boolean isMIDlet()
	{
		return "danger.midlet.Launcher".equals( mClassName );
	}
	
	public void deleteAllDataStoresOrRecordStores()
	{
		String uniqueName = getClassName();
		if( isMIDlet() )
		{
			try
			{
				if( mApp != null )
					RecordStore.deleteAllRecordStoresFor( mApp );
			}
			catch( RecordStoreException rse ) { } // swallow
			Manifest m = Manifest.getManifest( this, true );
			// MIDlet data stores are keyed by vendor and name from the manifest. For example,
			// vendor V and name N give "MIDlet-Vendor:V:MIDlet-Name:N".
			if( null != m ) uniqueName =
				"MIDlet-Vendor:" + m.getStringAttribute( "MIDlet-Vendor" ) +
				":MIDlet-Name:" + m.getStringAttribute( "MIDlet-Name" );
		}
		DataStore.discardNonMidletDataStores( uniqueName );
	}
	
    /**
     * Send an event to this bundle's dispatcher, ignoring any errors.
     */
    public void sysSendEvent(Event ev)
    {
	    // Errors are swallowed, including the null dispatcher left after unload.
	    try
	    {
	    	mDispatcher.sendEvent(ev);
	    }
	    catch (Exception ex){
	    	
	    }
    }
	
    /**
     * Send an event to the application's network listener, ignoring any errors.
     * Requires the system flag.
     */
    public void sendNetworkEvent(Event ev)
    {
    	Application.requireSystemFlag();
    	
	    try
	    {
	    	mApp.getNetworkListener().sendEvent(ev);
	    }
	    catch (Exception ex){
	    	
	    }
    }
    
    private void callLaunch()
    {
    	if( false == mLaunchCalled )
    	{
    		// The launch event is sent at most once until unload resets mLaunchCalled. Suspend and
    		// resume call this first, so launch always arrives before them.
    		mLaunchCalled = true;
    		mDispatcher.sendEvent(mDispatcher.event(SystemEventIds.APPLICATION_LAUNCH));
    	}
    }
    
    /**
     * Suspend the bundle, sending the launch event first if it hasn't been sent.
     */
    public void suspend()
    {
	    try
	    {
	    	callLaunch();
	    	mDispatcher.sendEvent(mDispatcher.event(SystemEventIds.APPLICATION_SUSPEND));
	    }
	    catch (Exception ex){
		}
    }

    /**
     * The bundle's resume method, to restore its state and bring the
     * application to the foreground.
     */
    public void resume()
    {
    	// Locks are always taken in the order this, then sLastResumeRequestLock, here and in
    	// resumeWasPreempted and resumeCompleted; keep that order when adding code, or two threads
    	// can deadlock. A second resume for the same bundle is dropped while its earlier request
    	// is still pending. If sending fails, the pending state is reset so a later resume can try
    	// again.
    	synchronized( this )
        {
	    	synchronized( sLastResumeRequestLock )
	        {
	    		try{
			    	if( mTryingToResume && sLastResumeRequestor == this )
			    	{
			    		/* return silently if a resume request was just issued for this bundle */
			    		return;
			    	}
			    	else
			    	{
			    		sLastResumeRequestor = this;
			    		callLaunch();
			    		mDispatcher.sendEvent(mDispatcher.event(SystemEventIds.APPLICATION_RESUME, 0, 0, null));
			    		mTryingToResume = true;
			    	}
	    		}
			    catch (Exception ex){
			    	sLastResumeRequestor = null;
			    	mTryingToResume = false;
			    }
	        }
        }
    }
    
    /**
     * The bundle's exit method - sends the quit event with the given code to
     * the application.
     */
    public void quitApp(int code)
    {
	    try
	    {
	        mDispatcher.sendEvent( mDispatcher.event(SystemEventIds.APPLICATION_QUIT,code));
	    }
	    catch (Exception ex){
	    	
	    }
    }
	
	/**
	 * Send a system font changed event to the application.
	 *
	 */

	void notifySystemFontChanged()
	{
		try
		{
			mDispatcher.sendEvent(mDispatcher.event(EventType.EVENT_SYSTEM_FONT_CHANGED));
			if( mApp != null )
				mApp.updatePreviewScreen();
		}
		catch( Exception e )
		{
		}
	}

    /**
     * Get the preview screen to show in the chooser folder. Always returns null.
     */
    public Bitmap getPreviewScreen()
    {
    	return null;
    }

	protected void setChooserFolderLabel(CharSequence s) {
    	// Compared before storing, so the launcher is told only when the label actually changes.
    	boolean changed = getChooserFolderLabel() == null || !getChooserFolderLabel().equals(s);
    	mChooserFolderLabel = StringUtils.stringOrSpannedString(s);
    	if (changed) {
    		try {
    			Bundle b = Registrar.getLauncherBundle();
    			b.sysSendEvent(mDispatcher.event(SystemEventIds.APPLICATION_CHOOSER_FOLDER_LABEL_CHANGED, 0, 0, this));
    		}
    		catch (Exception ex) { /* Notify system, but ignore errors */ }
    	}
    }
    
    public CharSequence getChooserFolderLabel() {
    	return mChooserFolderLabel;
    }
    
	/**
	 * Get splash screen as RecordingPen.Record.  Return null, if we
	 * don't have one.
	 */
	public RecordingPen.Record getPreviewScreenRecord()
	{
		if (mSplashPen != null) {
			return mSplashPen;
		}
		try {
			SplashScreen s = getResources().getSplashScreen(AppResources.ID_SPLASH_SCREEN_RESOURCE);
			if (s != null) {
	            // For the phone bundle, use the theme's chooser phone image as the
	            // background image if the theme has one.
	            if (this == Registrar.getPhoneBundle()) {
	                // Changing the ImageView changes the splash screen object itself before it is
	                // recorded.
	                byte[] phoneImageData = ThemeManager.getActiveTheme().getBitmapData("chooser-phone-splash-screen");
	                if (phoneImageData != null) {
	                    Bitmap phoneImage = ImageCodec.decodeImage(phoneImageData);
	                    if (phoneImage != null) {
	                        View v = s.getFirstChild();
	                        if (v instanceof ImageView) {
	                            ((ImageView)v).setImage(phoneImage);
	                        }
	                    }
	                }
	            }
	            
				RecordingPen pen = new RecordingPen();
				s.paint(new View(0, 0, s.getWidth(), s.getHeight()), pen);
				// The recording is cached. Later calls return it without redrawing, until
				// setSplashPen or unload replaces it.
				mSplashPen = pen.getRecord();
				return mSplashPen;
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		// Fallback order: the splash screen resource, then this bundle's splash bitmap, then for
		// MIDlets the "apps.midp" bitmap with the app name drawn over it.
		Bitmap b = mResources.getBitmap(AppResources.ID_SPLASH_SCREEN);
		if (b != null) {
	    	// Scales from the reference splash size to the device's maximum. Multiplying before
	    	// dividing keeps integer precision: a width of 74 with a maximum width of 296 gives
	    	// 74*296/148 = 148.
	    	b = b.scaleTo(b.getWidth() * SplashScreen.getMaxWidth() / SPLASH_WIDTH,
	    								b.getHeight() * SplashScreen.getMaxHeight() / SPLASH_HEIGHT);
	    	if (b.getColorSpace() != Screen.getColorSpace()) {
	    		b = Bitmap.convertToScreenColorSpace(b);
	    	}
			RecordingPen pen = new RecordingPen();
			pen.drawBitmap(0, 0, b);
			mSplashPen = pen.getRecord();
			return mSplashPen;
		}
		if( isMIDlet() ){
			Bundle midp = Bundle.findByName( "apps.midp" );
			if( midp != null )
			{
				RecordingPen pen = new RecordingPen();
				b = midp.getResources().getBitmap( AppResources.ID_SPLASH_SCREEN );
		    	b = b.scaleTo(b.getWidth() * SplashScreen.getMaxWidth() / SPLASH_WIDTH,
		    								b.getHeight() * SplashScreen.getMaxHeight() / SPLASH_HEIGHT);
				pen.drawBitmap(0, 0, b);
				Font font = Font.findSplashScreenFont();
				pen.setFont(font);
				pen.setColor(Style.getSystemStyle().getLabelColor(true, false));
				// Text starts 2 pixels in, and the break width leaves 2 pixels on each side. Each
				// line moves down by the font ascent.
				int x = 2;
				int y = 16;
				LineBreaker breaker = new LineBreaker(mAppName, font, b.getWidth()-4);
				int start = 0;
				while (start < mAppName.length()) {
					int end = breaker.nextLineBreak();
					pen.drawText(x, y, mAppName, start, end - start);
					y += font.getAscent();
					start = end;
				}
				mSplashPen = pen.getRecord();
				return mSplashPen;
			}			
		}
		return null;
	}

	/**
	 * Set the splash screen record for this bundle.
	 */
	void setSplashPen(RecordingPen.Record r) {
	    mSplashPen = r;
	}
    
    /** SPLASH: Save the size info for the splash screen.  If this changes, also
     *          apply the new size to the app window if it's still around.
     */
    void setSplashScreenSize(int w, int h) {
    	mSplashScreenWidth = w;
    	mSplashScreenHeight = h;
    	if (mApp != null) mApp.splashScreenSizeChanged();
    }
	
	/** SPLASH: Return the saved system splash screen width.  
	 *	If none is set, attempt to set it.
	 */
    public int getSplashScreenWidth() {
    	// Zero means not yet computed. If setup also ends with zero, it is retried on every call.
    	if (mSplashScreenWidth == 0) {
    		initSplashScreenSize();
    	}
    	return mSplashScreenWidth;
    }
	
	/** SPLASH: Return the saved system splash screen height.  
	 *	If none is set, attempt to set it.
	 */
    public int getSplashScreenHeight() {
    	if (mSplashScreenHeight == 0) {
    		initSplashScreenSize();
    	}
    	return mSplashScreenHeight;
    }
    
	/**
	 * Determine if the bundle contains the application.
	 * 
	 */
	public boolean containsApp(Application app) {
		return (app == mApp);
	}
	
	/**
	 * Determine if the bundle's application has been launched and not yet unloaded.
	 */
	public boolean isRunning() {
		return mRunning;
	}
	
	/**
	 * Determine if the bundle has the dirty bit set, clearing it. 
	 */
	public boolean isDirty() {
	    // Reading the bit clears it, so each change is reported to one caller only.
	    boolean d = mDirty;
	    mDirty = false;
	    return d;
	}
	
	/** Set the dirty bit */
	public void setDirty() {
	    mDirty = true;
	}
	
    /** Access method to retrieve application resources */
	public ResourceDatabase getResources() {
		return mResources;
	}
	    
    public void getComponentVersion(ComponentVersion ver) {
    	ver.set(mVersion);
    }
	    
	/*********************************************************************
	 * Static Methods
	 *********************************************************************/
	
	/** Set the maximum icon sizes for the installed screen, once */
	public static void onScreenInstalled()
	{
		synchronized( Bundle.class )
		{
			// The sizes are set once. While they are zero, the icon setters reject any bitmap with
			// a positive width or height.
			if( sMaxLargeIconSize == 0 )
			{
				if( Screen.getDimensionType() == 1 )
				{
					sMaxLargeIconSize = 32;
					sMaxSmallIconSize = 16;
					sMaxMiniIconSize = 10;
				}
				else
				{
					sMaxLargeIconSize = 40;
					sMaxSmallIconSize = 20;
					sMaxMiniIconSize = 14;
				}
			}
		}
	}
	
	public static void checkForBundles()
	{
		synchronized(sLock)
		{
			Bundle b;
			try
			{
				while( (b = Application.sAppImpl.findNextBundle()) != null )
				{
					// Only bundles the Registrar accepts are counted and linked. New ones go at
					// the head, so the find methods return the most recently added match.
					if( Registrar.notifyAppAdded(b) )
					{
						sCount++;
						b.mNext = sList;
						sList = b;
					}
				}	
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	static void removeBundle(Bundle b)
	{
		synchronized( sLock )
		{
			// l trails p. It is still null only when p is the head, which the branch below handles
			// separately.
			for( Bundle p = sList, l = null; p != null; p = p.mNext )
			{
				if( b == p )
				{
					if( p == sList )
					{
						sList = p.mNext;
					}
					else
					{
						l.mNext = p.mNext;
					}
					p.mNext = null;
					sCount--;
					return;
				}
				l = p;
			}
		}
	}
	
	public static Bundle findByDisplayName( String displayName )
	{
		synchronized( sLock )
		{
			for( Bundle p = sList; p != null; p = p.mNext )
			{
				if(	p.mAppName.equals( displayName ) )
				{
					return p;
				}
			}
			return null;
		}
	}
	
	public static Bundle findByClassName( String className )
	{
		synchronized( sLock )
		{
			for( Bundle p = sList; p != null; p = p.mNext )
			{
				if(	p.mClassName.equals( className ) )
				{
					return p;
				}
			}
			return null;
		}
	}
	
	public static Bundle findByName( String bundleName )
	{
		synchronized( sLock )
		{
			for( Bundle p = sList; p != null; p = p.mNext )
			{
				if(	p.mName.equals( bundleName ) )
				{
					return p;
				}
			}
			return null;
		}
	}

	static Bundle findByNameAndClassName( String bundleName, String className )
	{
		synchronized( sLock )
		{
			for( Bundle p = sList; p != null; p = p.mNext )
			{
				if(	p.mName.equals( bundleName ) && p.mClassName.equals( className ) )
				{
					return p;
				}
			}
			return null;
		}
	}
	
	public static Bundle findByID( int id )
	{
		synchronized( sLock )
		{
			for( Bundle p = sList; p != null; p = p.mNext )
			{
				if(	p.mID == id )
				{
					return p;
				}
			}
			return null;
		}
	}
	
	public static Bundle[] getList()
	{
		synchronized( sLock )
		{
			int i = 0;
			// The array is sized from sCount. sCount must therefore change together with every
			// link or unlink in the list, or this loop overruns or leaves null slots.
			Bundle[] bundles = new Bundle[ sCount ];
			for( Bundle p = sList; p != null; p = p.mNext )
			{
				bundles[ i++ ] = p;
			}
			return bundles;
		}
	}
	
	boolean resumeWasPreempted()
	{
		synchronized( this )
        {
	    	synchronized( sLastResumeRequestLock )
		    {
	    		// True when this bundle asked to resume but another bundle has since made a newer
	    		// resume request.
	    		return mTryingToResume && sLastResumeRequestor != this;
	    	}
	    }
	}
	
	void resumeCompleted()
	{
		synchronized( this )
        {
	    	synchronized( sLastResumeRequestLock )
	    	{
				mTryingToResume = false;
				if( sLastResumeRequestor == this )
				{
					sLastResumeRequestor = null;
				}
	    	}
        }
	}
	
	
	Application startApp()
	{

		try
		{
			Class cls;
			Object obj;
			cls =  Class.forName( mClassName );
			// The entry must be in place before newInstance, so that the constructor can pick this
			// bundle up through getStartupAI on the same thread.
			sStartMap.put(Thread.currentThread(), this);
			// The approved class is set only for the duration of the constructor call and is
			// restored in finally. This holds even if construction throws, so nesting stays
			// correct.
			if (tApprovedMIDletClass != null) {
				Object approvedClass = tApprovedMIDletClass.get();
				try {
					// Let MIDletSecurityManager know which class is
					// currently being constructed:
					tApprovedMIDletClass.set(cls);
					obj = cls.newInstance();
				}
				finally {
					// restore previous state:
					tApprovedMIDletClass.set(approvedClass);
				}
			}
			else {
				obj = cls.newInstance();
			}
			Application app;
			if (obj instanceof Application) {
				app = (Application) obj;
			} else if (sMIDletClass != null && sMIDletClass.isInstance(obj)) {
				// A MIDlet is not itself an Application. The Application for it is taken from the
				// current app instead.
				app = Application.getCurrentApp();
			} else {
				throw new ClassCastException();
			}
			app.mBundle = this;
			return app;
		}
		catch( Exception ex )
		{
			System.err.println("App Launch (" + mClassName + ") Failed: " + ex);
			ex.printStackTrace();
			return null;
		}
	}
	
	static Bundle getStartupAI()
	{
		Thread t = Thread.currentThread();
		// The entry is removed when read, so each start hands out the bundle only once per thread.
		return (Bundle)sStartMap.remove( t );
	}
	private static final ThreadLocal tApprovedMIDletClass = MIDletSecurityManager.getApprovedMIDletClass();
	
	private Bundle()
	{
	}
	
	Bundle(String appName, String className){
		this.mAppName=appName;
    	this.mClassName = className;
    	// A bundle built only from a class name uses the system resource database and is hidden
    	// from the user.
    	this.mName= "sys:"+mClassName;
    	this.mVersion=Registrar.findComponentVersionByName(mClassName);
    	this.mResources=ResourceDatabase.sSystemDB;
		mFlags = FLAG_DONT_SHOW_IN_CHOOSER_RING | FLAG_INVISIBLE_TO_USER;
	}
    
    Bundle( String name, ResourceDatabase db, ComponentVersion version, boolean isLib )
    {
    	this( name, db, isLib );
		this.mVersion = version;
    }
	
	/***************************************************************************
	 * Constructor - sets all fields to valid values.
	 * 
	 * The name comes from the DRI file itself
	 */

	Bundle(String name, ResourceDatabase db, boolean isLib)
	{
    	this.mName = name;
		this.mResources = db;
		this.mAppName	= db.getString(AppResources.ID_APP_NAME);
    	this.mClassName = db.getString(AppResources.ID_APP_CLASS);
    	this.mChooserCategory = db.getString(AppResources.ID_CHOOSER_CATEGORY);
    	this.mLargeIcon = null;
    	this.mSmallIcon = null;
    	this.mMiniIcon = null;
    	this.mVendor	= db.getString(AppResources.ID_APP_VENDOR);
		this.mVersion = Registrar.findComponentVersionByName(mName);

		String flags = db.getString(AppResources.ID_APP_FLAGS);
		boolean noAutoLaunch = Settings.getBooleanValue("no_auto_launch", false);
		/* parse flags string */
		if (flags != null)
		{
			for (int i = 0, len = flags.length(); i < len; i++)
			{
				switch (flags.charAt(i))
				{
				// The 'L' flag is ignored when the no_auto_launch setting is true. Unknown letters
				// are logged and skipped.
				case 'L':	 if (! noAutoLaunch) mFlags |= FLAG_LAUNCH_ON_BOOT; break;
				case 'C': 	 mFlags |= FLAG_DONT_SHOW_IN_CHOOSER_RING;           break;
				case 'M':    mFlags |= FLAG_SHOW_IN_CHOOSER_MENU;                break;
				case 'I':    mFlags |= FLAG_INVISIBLE_TO_USER;			      	 break;
				case 'D':    mFlags |= FLAG_IS_DEBUGGING_TOOL;			      	 break;
				case 'F':    mFlags |= FLAG_TREAT_AS_CHOOSER_FOLDER;			 break;
				default:  System.err.println("Unknown app flag '" + flags.charAt(i) + "'"); break;
				}
			}
		}
		// Libraries are always renamed and hidden, whatever the flags string said.
		if( isLib )
		{
			this.mAppName = "library";

			// Non-viewable bundle, defaults to invisible
			mFlags |= ( FLAG_DONT_SHOW_IN_CHOOSER_RING | FLAG_INVISIBLE_TO_USER );
		}
	}
	
	/** SPLASH: Initialize the system splash screen size.
	 */
	private void initSplashScreenSize() {
		Bitmap b;
		SplashScreen s = getResources().getSplashScreen(AppResources.ID_SPLASH_SCREEN_RESOURCE);
		if (s != null) {
		    setSplashScreenSize(s.getWidth(), s.getHeight());
		}
		else {
			b = mResources.getBitmap(AppResources.ID_SPLASH_SCREEN);
	    	if (b != null)
	    		b = b.scaleTo(b.getWidth() * SplashScreen.getMaxWidth() / SPLASH_WIDTH,
					b.getHeight() * SplashScreen.getMaxHeight() / SPLASH_HEIGHT);
	    	if( b == null && isMIDlet() ) {
				Bundle midp = Bundle.findByName( "apps.midp" );
				if( null != midp ) {
					b = midp.getResources().getBitmap( AppResources.ID_SPLASH_SCREEN );
		    		b = b.scaleTo(b.getWidth() * SplashScreen.getMaxWidth() / SPLASH_WIDTH,
								b.getHeight() * SplashScreen.getMaxHeight() / SPLASH_HEIGHT);
				}
	    	}

	    	if (b != null) {
	    		Point p = SplashScreen.getDimensionsFromImage(b);
				// The point's h and v fields are used as the width and height.
				setSplashScreenSize(p.h, p.v);
	    	}
	    	else {
	    		setSplashScreenSize(SplashScreen.getMaxWidth(), SplashScreen.getMaxHeight());
	    	}
		}
	}
    
	void unload()
	{
		System.err.println("*** APP '" + mClassName + "' UNLOADING ***" );
		if( mApp != null )
		{
			mApp.mBundle = null;
			NetworkObject.unregister( mApp );
			NetworkObject.clearCache( mApp );
			WindowManager.detach( mApp );
		}
		mApp = null;
		mDispatcher = null;
		// Registrar.appUnloaded is called only for a bundle that was marked running, so repeated
		// unloads report once.
		if( mRunning )
		{
			mRunning = false;
			Registrar.appUnloaded(this);
		}
		// Allows the launch event to be sent again on the next start.
		mLaunchCalled = false;
		// A pending replacement takes over this bundle's display data, resources and ID. It is
		// applied only on unload, so a running app never sees its resources change underneath it.
		if( mReplacement != null )
		{
			Bundle r = mReplacement;
			mReplacement = null;
			mAppName = r.mAppName;
			mLargeIcon = r.mLargeIcon;
		    mSmallIcon = r.mSmallIcon;
			mMiniIcon = r.mMiniIcon;
			mVendor = r.mVendor;
			mVersion = r.mVersion;
			mResources = r.mResources;
			mSplashPen = r.mSplashPen;
			mID = r.mID;
			// Drop the cached icons so they are reloaded from the replacement.
			mLargeIconImmutable = null;
			mSmallIconImmutable = null;
			mMiniIconImmutable = null;
			System.err.println("*** APP '" + mClassName + "' REPLACED ***" );
			Registrar.showChooser(false);
			if( launchOnBoot() )
			{
				System.err.println( "*** APP '" + mClassName + "' auto launch on boot ***" );
				Application.launchApp( this );
			}
		}
	}
    
    /** Replacement bundle applied on unload */
    Bundle mReplacement;
    
    Event event(Listener destination, int type, int x, int y, Object value) {
    	// These builders need a live dispatcher and fail after unload has cleared it.
    	Event e = mDispatcher.newOrRecycledEvent();
    	e.init(destination, type, x, y, value);
	    return e;
    }
    
    Event event(int type, int x, int y, Object value) {
    	Event e = mDispatcher.newOrRecycledEvent();
    	e.init(type, x, y, value);
	    return e;
    }

    Event event(int type, int x, int y) {
    	Event e = mDispatcher.newOrRecycledEvent();
    	e.init(type, x, y);
	    return e;
    }
    
    Event event(int type) {
    	Event e = mDispatcher.newOrRecycledEvent();
    	e.init(type);
	    return e;
    }
}
