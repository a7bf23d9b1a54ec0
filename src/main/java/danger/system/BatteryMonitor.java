/*
 * Keeps one BatteryMonitor instance that turns charger and battery driver codes into a battery
 * state, a level on a 0 to 1000 scale, low-battery warnings and battery-state-changed broadcasts.
 * start() creates the instance, reads the initial AC status and level through Sysctl, and feeds
 * them to handleBatteryEvent; later codes come in through the same method. handleBatteryEvent maps
 * the negative driver codes onto the private state constants through setBatteryState and
 * setBatteryLevel, plays transition sounds and logs each event. Entering the low state arms an
 * alarm; each alarm that finds the level below a falling threshold warns again and lowers the
 * threshold by a step. The static queries answer with fixed defaults until start() has run.
 */
package danger.system;

import danger.app.Alarm;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCDebugHandler;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.audio.Meta;
import danger.internal.Date;
import danger.lock.SystemLockManager;
import danger.net.HTTPConnection;
import danger.net.HiptopConnection;
import danger.ui.EventManager;
import danger.util.DEBUG;
import danger.util.format.DateFormat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;

public class BatteryMonitor extends Listener
{
    private BatteryMonitor()
    {

	// resetWake re-arms this alarm later; its data value ALARM_LOW_BATTERY is what receiveEvent
	// dispatches on.
	mLowBatteryAlarm = new Alarm( 60 /* seconds */, this,
	    ALARM_LOW_BATTERY, null );
	mInitialLowBatteryWarningThreshold = 
	    ResourceDatabase.getSysInt(PreferencesResources.ID_LOW_BATTERY_WARNING_THRESHOLD);
	mLowBatteryWarningStep =
	    ResourceDatabase.getSysInt(PreferencesResources.ID_LOW_BATTERY_WARNING_STEP);
	// The variable threshold starts at the initial one and drops by mLowBatteryWarningStep after
	// each repeated warning.
	mVariableLowBatteryWarningThreshold =
	    mInitialLowBatteryWarningThreshold;

    }

    /** Initializes the battery status.
    */
    public static void start()
    {
	// Only the first call creates the instance; later calls do nothing.
	if ( sInstance == null )
	{
	    sInstance = new BatteryMonitor();

	    if ( sInstance.mDebugStorage != null )
	    {
		// Records already in the debug store are posted and then cleared, so the log starts empty;
		// the debug flag comes from settings.
		if ( sInstance.mDebugStorage.getRecordCount() > 0 )
		{
		    sendTalkback();
		    sInstance.mDebugStorage.removeAllRecords();
		}

		sInstance.mDebug = 
		    Settings.getBooleanValue( "battery-monitor-debug", false );
	    }

	    /* Get inital state of AC Power */
	    int batteryState;
	    int chargingLevel;

	    try {
		// AC status 1 is fed in as charging code -2, and anything else as discharging code -1 with
		// the driver's level. If Sysctl throws, the monitor assumes it is discharging at
		// BATTERY_LEVEL_MAX, 1000.
		if ( Sysctl.getLong("drivers.charger.ac_status") == 1 ) {
		    batteryState = -2;
		    chargingLevel = -2;
		} else {
		    batteryState = -1;
		    chargingLevel = (int)Sysctl.getLong("drivers.battery.level");
		}
	    } catch ( Exception e ) {
		System.err.println( "BatteryMonitor: " + e.toString() );
		batteryState = -1;
		chargingLevel = BATTERY_LEVEL_MAX;
	    }
	    handleBatteryEvent( batteryState, chargingLevel);
	}
    }

    public boolean receiveEvent(Event ev)
    {
	switch(ev.type)
	{
	case EventType.EVENT_ALARM:
	    switch (ev.data)
	    {
	    // Alarm events with any other data are still consumed here.
	    case ALARM_LOW_BATTERY:
		handleLowBatteryAlarm();
		break;
	    }
	    return true;
	// handleBatteryEvent posts this event to the monitor itself instead of calling the warning
	// directly.
	case EVENT_DISPLAY_USB_100_WARNING:
	    SysApp.showUSB100Warning();
	    return true;
	default:
	    return super.receiveEvent(ev);
	}
    }
    
    public static void handleBatteryEvent( int batteryState, 
					   int chargingLevel )
    {
	// Events that arrive before start() are dropped.
	if (sInstance == null)
	{
	    return;
	}

	Date d = new Date();
	String dbString   = DateFormat.withFormat("M/d H:mm:ss", d) + " " + BatteryMonitor.getRealLevels(true);
	String logStr = "" + d.getUnixTimeGMT() + BatteryMonitor.getRealLevels(false);
	
	// The fault flag is cleared on every event, so it stays set only until the next event after a
	// -7.
	sInstance.mBatteryFault = false;
	
	switch ( batteryState )
	{
	case -4:
	    dbString = dbString + " critical [level: " + chargingLevel + "] ";
	    logStr += ",critical," + chargingLevel;
	    sInstance.addDebugRecord( "[" + logStr + "]\t" + dbString );
	    Hardware.enterLowBatteryMode();
	    sInstance.setBatteryLevel( 0 );
	    break;

	// Sound and timestamp only on a change of driver code. mLastBatteryState still holds
	// BATTERY_STATE_UNKNOWN only before the first event, so the startup event plays no sound.
	case -1:
	    dbString = dbString + " discharging [level: " + chargingLevel + "] ";
	    logStr += ",discharging," + chargingLevel;
	    if ( batteryState != sInstance.mLastBatteryState )
	    {
		sInstance.mLastDischargingTransition = 
		    System.currentTimeMillis();

		if ( Meta.isInitialized() 
				    && sInstance.mLastBatteryState != BATTERY_STATE_UNKNOWN )
		{
		    Meta.play(1879048253, 
			    SystemLockManager.inKeyGuardOrScreenSaver() ?  
			    0 : -1, 
			    5);
		}

		sInstance.setBatteryState( BATTERY_STATE_DISCHARGING );
	    }
	    // Set on every discharging event, after the state, so setBatteryLevel sees DISCHARGING or
	    // LOW and can move to LOW or re-arm the alarm.
	    sInstance.setBatteryLevel( chargingLevel );
	    EventManager.sendBatteryStateChangedEvent();
	    break;

	case -2:
	case -6:
	case -5:
	    dbString = dbString + " charging [level: " + chargingLevel + "] ";
	    logStr += ",charging," + chargingLevel;
	    // Codes -2, -6 and -5 all mean charging. The block runs when the code changes or, for -5,
	    // when the level differs from the last -5 level.
	    if ( batteryState != sInstance.mLastBatteryState ||
		 ( batteryState == 
		     -5 &&
		     chargingLevel != sInstance.mLastChargingLevel ))
	    {
		// For example, -5 with level 100 posts the USB warning and clears mWallCharging, so
		// isTrickleCharging becomes true and the level is left as it was. -5 with level 500, or
		// any -2 or -6, sets wall charging and level BATTERY_LEVEL_CHARGING.
		boolean showWarning = batteryState == 
		    -5 && 
		    chargingLevel <= 100;
		
		if ( showWarning )
		{
		    new Event(sInstance, 
			EVENT_DISPLAY_USB_100_WARNING).sendToTarget();
		}

		if ( batteryState == 
		    -5 )
		{
		    sInstance.mLastChargingLevel = chargingLevel;
		}

		sInstance.mWallCharging = !showWarning;
		if ( Meta.isInitialized() 
		    && sInstance.mLastBatteryState != BATTERY_STATE_UNKNOWN )
		{
		    Meta.play(1879048252, 
			SystemLockManager.inKeyGuardOrScreenSaver() ?  
			0 : -1, 
			5);
		}

		sInstance.setBatteryState( BATTERY_STATE_CHARGING );
		if ( sInstance.mWallCharging )
		{
		    sInstance.setBatteryLevel( BATTERY_LEVEL_CHARGING );
		}
		EventManager.sendBatteryStateChangedEvent();
	    }
	    break;

	case -3:
	    dbString = dbString + " full [level: " + chargingLevel + "] ";
	    logStr += ",full," + chargingLevel;
	    // Full is broadcast on every such event and pins the level at BATTERY_LEVEL_MAX.
	    sInstance.setBatteryState( BATTERY_STATE_FULL );
	    sInstance.setBatteryLevel( BATTERY_LEVEL_MAX );
	    EventManager.sendBatteryStateChangedEvent();
	    break;

	// Overheating changes neither state nor level; it only sets the fault flag that
	// isBatteryFailingToCharge reports.
	case -7:
	    dbString = dbString + " hot [level: " + chargingLevel + "] ";
	    logStr += ",hot," + chargingLevel;
	    sInstance.addDebugRecord( "[" + logStr + "]\t" + dbString );
	    sInstance.mBatteryFault = true;
	    EventManager.sendBatteryStateChangedEvent();
	    break;
	}

	// Stores the raw driver code, unlike mBatteryState, which holds the private state constants;
	// codes no case matches are stored and logged too.
	sInstance.mLastBatteryState = batteryState;
	sInstance.addDebugRecord( "[" + logStr + "]\t" + dbString );
    }

    private void addDebugRecord( String item )
    {
	// Logs only when debugging is on and a store exists. Removing index 0 once the count passes
	// 1000 keeps the newest 1000 records.
	if (mDebug && mDebugStorage != null )
	{
	    mDebugStorage.addRecord( item.getBytes() );

	    if (mDebugStorage.getRecordCount() > 1000 )
	    {
		mDebugStorage.removeRecord( 0 );
	    }
	}
    }

    /**
     * With sep true it returns the labelled form used in the readable line; with sep false it
     * returns comma-separated values for the compact log field.
     */
    private static String getRealLevels( boolean sep )
    {
	int level = 0;
	int voltage = 0;
	int filtered = 0;
	int ac_status = 0;

	if (!sep)
	{
	    return "," + level 
		+ "," + voltage 
		+ "," + filtered 
		+ "," + ac_status;
	}
	return "<level: " + level 
	    + " voltage: " + voltage 
	    + " filtered: " + filtered 
	    + " ac_status: " + ac_status + ">";
    }

    private void setBatteryLevel( int value )
    {
	mBatteryLevel = value;

	// For example, with an initial threshold of 100, a level of 95 while discharging moves the
	// state to LOW. In LOW, a level below the variable threshold re-arms the alarm.
	switch(mBatteryState)
	{
	case BATTERY_STATE_DISCHARGING:
	    if (mBatteryLevel < mInitialLowBatteryWarningThreshold)
	    {
		setBatteryState(BATTERY_STATE_LOW);
	    }
	    break;
	case BATTERY_STATE_LOW:
	    if (mBatteryLevel < mVariableLowBatteryWarningThreshold)
	    {
		// Reactivate the alarm
		mLowBatteryAlarm.resetWake(REGULAR_LOW_BATTERY_WARNING_INTERVAL);    
	    }
	    break;
	}
    }

    private void setBatteryState(int newState)
    {
	// Re-entering the current state is a no-op, so the low-battery sound and alarm fire only on a
	// real transition.
	if (newState == mBatteryState)
	{
	    return; // no change
	}

	// Uses the same class lock as handleLowBatteryAlarm, so alarm and threshold updates never
	// interleave.
	synchronized (BatteryMonitor.class)
	{
	    switch (mBatteryState)
	    {
	    case BATTERY_STATE_LOW:
		// Leaving the low state restores valid low-battery warnings

		mLowBatteryAlarm.deactivate();

		// Restore the initial threshold
		mVariableLowBatteryWarningThreshold =
		    mInitialLowBatteryWarningThreshold;
		break;
	    }

	    switch (newState)
	    {
	    case BATTERY_STATE_LOW:
		playLowBatterySound();
		mLowBatteryAlarm.resetWake(REGULAR_LOW_BATTERY_WARNING_INTERVAL);
		break;
	    }

	    mBatteryState = newState;
	}
    }

    /**
     * Worked example: with threshold 100, step 20 and level 90, an alarm plays the sound and
     * lowers the threshold to 80; 90 is not below 80, so there is no re-arm. If the level later
     * falls to 75, setBatteryLevel re-arms the alarm, and the next alarm warns and lowers the
     * threshold to 60.
     */
    private void handleLowBatteryAlarm()
    {
	synchronized (BatteryMonitor.class)
	{
	    if ((mBatteryLevel <
		mVariableLowBatteryWarningThreshold) &&
		(mBatteryState == BATTERY_STATE_LOW))
	    {
		playLowBatterySound();

		// Lower the threshold and reactivate the alarm
		mVariableLowBatteryWarningThreshold -= mLowBatteryWarningStep;

		// Also reactivate if the battery level is less than the
		// new threshold.  It's possible that the alarm event 
		// is late (i.e. dispatched after a while), and the 
		// battery level dropped below the new threshold just after 
		// posting.

		if (mBatteryLevel 
		    < mVariableLowBatteryWarningThreshold)
		{
		    mLowBatteryAlarm.resetWake(REGULAR_LOW_BATTERY_WARNING_INTERVAL);
		}
	    }    
	}
    }

    private void playLowBatterySound()
    {
	// Check for off-hook suppression

	    if (Hardware.getPhoneInterface().isOffHook())
	    {
		IPCMessage message = new IPCMessage();
		message.addItem("action", "low-battery-warning");

		Registrar.sendMessage("telephone", message, null);

	    } else {
		Meta.play(1879048260);
	    }
    }

    public static boolean isBatteryFailingToCharge() {
	if ( sInstance == null ) return(false);
	return sInstance.mBatteryFault;
    }

    /**
     * True only for wall charging; charging with mWallCharging cleared counts as trickle charging.
     */
    public static boolean isBatteryCharging()
    {
	if ( sInstance == null ) return(false);
	return sInstance.mBatteryState == BATTERY_STATE_CHARGING && 
	    sInstance.mWallCharging;
    }

    public static boolean isBatteryFull()
    {
	if ( sInstance == null ) return(false);
	return sInstance.mBatteryState == BATTERY_STATE_FULL;
    }

    public static boolean isBatteryDischarging()
    {
	// Before start() this reports true, as does isTrickleCharging.
	if ( sInstance == null ) return(true);
	return sInstance.mBatteryState == BATTERY_STATE_DISCHARGING;
    }

    public static boolean isTrickleCharging() {
	if ( sInstance == null ) return(true);
	return sInstance.mBatteryState == BATTERY_STATE_CHARGING && 
	    ! sInstance.mWallCharging;
    }

    public static boolean isBatteryLow()
    {
	if ( sInstance == null ) return(false);
	return sInstance.mBatteryState == BATTERY_STATE_LOW;
    }

    /**
     * Besides 0 to 1000, this can return BATTERY_LEVEL_CHARGING while wall charging, or
     * BATTERY_LEVEL_UNKNOWN before any level is known.
     */
    public static int getBatteryLevel()
    {
	if ( sInstance == null ) return(BATTERY_LEVEL_MAX);
	return sInstance.mBatteryLevel;
    }

    /**
    Returns the point in time in milliseconds of the last transition
    to the discharging state (disconnecting the charger does not trigger 
    this transition).
    */
    public static long getLastDischargingTransition()
    {
	if ( sInstance == null ) return(0);
	return sInstance.mLastDischargingTransition;
    }

    /**
     * Reads sInstance without a null check, so start() must have run. Each record is printed as a
     * line between start and stop markers, after the record count.
     */
    private static void dumpLog( PrintStream stream )
    {
	if ( sInstance.mDebugStorage != null )
	{
	    DEBUG.p( "BatteryMonitor: dumping log" );

	    stream.println( "--START BATTERY-MONITOR LOG------------------------------------------------------" );

	    int count = sInstance.mDebugStorage.getRecordCount();
	    
	    stream.println( "[" + count + " entries]" );

	    for ( int i = 0; i < count; ++i )
	    {
		stream.println( new String( sInstance.mDebugStorage.getRecordData( i ) ) );
	    }

	    stream.println( "--STOP BATTERY-MONITOR LOG-------------------------------------------------------" );
	}
    }
    
    /**
     * Captures dumpLog into a string; the result is empty when there is no debug store.
     */
    public static String getDebugOutput()
    {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	PrintStream ps = new PrintStream( baos );

	BatteryMonitor.dumpLog( ps );

	ps.close();

	return (new String( baos.toByteArray() ));
    }

    public static void sendTalkback()
    {
	// Post the debug log to the talkback server.
	String content = "output=" 
	    + URLEncoder.encode( BatteryMonitor.getDebugOutput() )
	    + "&user=" 
	    + URLEncoder.encode( HiptopConnection.getUserName() )
	    + "&email=" 
	    + URLEncoder.encode( "battery-log@mail.example" )
	    + "&title=" 
	    + URLEncoder.encode( "Battery debug log" );

	HTTPConnection.post( 
	    "http://talkback.example/site/talkback/post",
	    "Content-Type: application/x-www-form-urlencoded",
	    content.getBytes(), (short)0, 0);

	DEBUG.p( "sent debug log to talkback server" );
    }

    /**
     * IPC debug handler under the name "battery-monitor" that injects driver codes through
     * handleBatteryEvent. ipcDischarging reads the level from args[0], and ipcDebug stores the
     * flag and reloads it into the running instance.
     */
    static class DebugServices extends IPCDebugHandler
    {
	public DebugServices()
	{
	    super( "battery-monitor" );
	}

	public void ipcCharging( String args[] )
	{
	    handleBatteryEvent( -2,
		0 );
	}

	public void ipcFull( String args[] )
	{
	    handleBatteryEvent( -3,
		0 );
	}

	public void ipcDischarging( String args[] )
	{
	    int arg = Integer.parseInt(args[0]);
	    handleBatteryEvent( -1,
		arg );
	}

	public void ipcCritical( String args[] )
	{
	    handleBatteryEvent( -4,
		0 );
	}

	public void ipcDebug( String args[] )
	{
	    if ( args[0].startsWith( "off" ) )
	    {
		Settings.setBooleanValue( "battery-monitor-debug", false );
		System.err.println( "BatteryMonitor debugging turned off" );
	    }
	    else
	    {
		Settings.setBooleanValue( "battery-monitor-debug", true );
		System.err.println( "BatteryMonitor debugging turned on" );
	    }

	    sInstance.mDebug = Settings.getBooleanValue( "battery-monitor-debug", false );
	}
    }
    
    
    private int mBatteryState = BATTERY_STATE_UNKNOWN;
    private int mBatteryLevel = BATTERY_LEVEL_UNKNOWN;
    private int mLastBatteryState = BATTERY_STATE_UNKNOWN;
    private int mLastChargingLevel = 0;
    private int mInitialLowBatteryWarningThreshold;
    private int mLowBatteryWarningStep;
    private int mVariableLowBatteryWarningThreshold;
    private long mLastDischargingTransition = 0;
    private Alarm mLowBatteryAlarm;
    private DataStore mDebugStorage;
    private boolean mDebug;
    private boolean mWallCharging = true;
    private boolean mBatteryFault = false;

    private static BatteryMonitor sInstance;
    private static DebugServices mDebugServices;
    
    private final static int BATTERY_STATE_CHARGING = 0;
    private final static int BATTERY_STATE_FULL = 1;
    private final static int BATTERY_STATE_DISCHARGING = 2;
    private final static int BATTERY_STATE_LOW = 3;
    private final static int BATTERY_STATE_UNKNOWN = 4;
    
    /**
     * Levels run from 0 to 1000, and the negative values are markers, not levels.
     */
    public final static int BATTERY_LEVEL_MAX = 1000;
    public final static int BATTERY_LEVEL_MIN = 0;
    public final static int BATTERY_LEVEL_CHARGING = -1;
    public final static int BATTERY_LEVEL_UNKNOWN = -2;
    
    private final static int INITIAL_LOW_BATTERY_WARNING_INTERVAL = 60; // seconds
    private final static int REGULAR_LOW_BATTERY_WARNING_INTERVAL = 60; // seconds
    private final static int SHUTDOWN_WARNING_INTERVAL = 3; // seconds
    
    private final static int ALARM_LOW_BATTERY = 0;
    private final static int ALARM_SHUTDOWN = 1;
    private final static int EVENT_DISPLAY_USB_100_WARNING = 100;
}
