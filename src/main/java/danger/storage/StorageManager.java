package danger.storage;

import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCDebugHandler;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.HardwareCapabilities;
import danger.system.PowerManagement;
import danger.system.Settings;
import danger.system.Sysctl;
import danger.system.usb.MassStorageInterface;
import danger.ui.AlertWindow;
import danger.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The StorageManager is responsible for propagating information to any application that may be
 * interested in knowing what partitions are mounted, what is their mount path, what block
 * devices represent them, etc.
 * 
 * The StorageManager collects this information at event time by querying sysctl and updating
 * its BlockDevice map, from which the MountPoint list is derived.
 * 
 */
public final class StorageManager
{
	static final Logger log = new Logger("storage", 239);
	
	/// Our IPC listener and debug service.
	private static StorageListener sListener;
	private static DebugServices sDebugServices;
	private static boolean sInitialized;
	private static boolean sFormatting;
	
	// Mutex used by manager to synchronize modifications across the block device and mount cache.
	static Object sLock = new Object();
	private static BlockDeviceMap sBlockDevices = new BlockDeviceMap();
	
	private static long sSoftEjectedDeviceID;
	private static boolean sRemovableWriteActivity;
	private static boolean sIgnoreNextDeviceUnmount;
	private static boolean sUnmountRequestedLast;
	private static AlertWindow sCardNotRecognizedAlert;
	
	private static HashSet< Listener > sDeviceListenerSet = new HashSet< Listener >();
	private static HashSet< Listener > sModeListenerSet = new HashSet< Listener >();
	private static HashSet< Listener > sActivityListenerSet = new HashSet< Listener >();
	
	private static final int MOUNT_RETRY_TIMER = -1;
	private static final int MOUNT_RETRY_DELAY_MS = 500;
	private static final int MOUNT_MAX_RETRIES = 3; 
	private static int sRetryCount;
	private static Timer sRetryTimer;
	private static boolean sSystemBooted = false;
	/**
	 * Constructor - nothing to do.
	 * 
	 */
    private StorageManager()
    {
    }
    
	/**
	 * Initialize storage management.
	 */
	public static void init()
    {
		synchronized( sLock )
		{
	        if( sListener == null )
	        {
	        	System.out.println( ">>> init storage manager <<<" );
	            
	            // Set the default log level.
	            log.setLogLevel(
	                Settings.getIntValue(
	                    "storage_log_level",
	                    0xff & ~16
	                )
	            );
	            
	            // Instantiate the IPC listener for receiving event notifications, and
	            // register this listener for device, activity and mode events.
	            sListener = new StorageListener();
	
	            // Registering the device listener calls updateAll, which returns immediately at
	            // this point because the system has not booted yet.
	            registerStorageDeviceListener( sListener );
	            registerStorageActivityListener( sListener );
	            registerFileSystemModeListener( sListener );
	                                
	            if( HardwareCapabilities.hasFeature( HardwareCapabilities.FEATURE_SD_CARD ))
	            {
	        		// Turn on the drivers.mmc module to get at SD storage.
	            	PowerManagement.requestModuleAndReleaseNative(
	            		"drivers.mmc", "StorageManager_init_SDCARD" );
	            }
	            
	            sRetryCount = 0;
	            // The timer is created before sInitialized is set, so the retry helpers reached
	            // from processEvent always have a timer to work with.
	            sRetryTimer = new Timer( 1000, false, sListener, MOUNT_RETRY_TIMER ); 
	
				Registrar.registerChooserListener( sListener );
	            
	            // Enable storage.
	            sInitialized = true;
	        }
		}
    }
    
    /**
     * Routes incoming storage list notifications to a full update.
     * 
     */
    public static void processEvent( Event event )
    {
    	// Return immediately if we are not yet initialized.
    	if( !sInitialized )
    	{
    		return;
    	}
    	
    	// Return, but squelch the retry timer until formatting is over.
    	if( sFormatting )
    	{
    		clearRetryTimer();
    		return;
    	}
   		
		synchronized( sLock )
		{
			switch( event.type )
	        {
				case -34368:
		            log.debug( "processing event: STORAGE_DEVICE_LIST_CHANGED" );
		            updateAll( true );
		            break;
		            
				case -34367:
		            log.debug( "processing event: STORAGE_MOUNT_LIST_CHANGED" );
		            updateAll( true );
		            break;
	                		            
		        default:
		        	break;
	    	}		
		}
    }
    
   	/**
	 * 
	 * Set the retry mount timer.
	 * 
	 */
	private static void setRetryTimer()
	{
		sRetryTimer.resetDelay( MOUNT_RETRY_DELAY_MS );
		sRetryCount += 1;
	}
	
	/**
	 * 
	 * Clear the retry flag and stop the mount retry timer.
	 * 
	 */
	private static void clearRetryTimer()
	{
		sRetryTimer.stop();
		sRetryCount = 0;
	}
	
	/**
	 * 
	 * Check whether retry timer has failed.
	 * 
	 * @return true if the retry count has exceeded the maximum.
	 */
	private static boolean hasRetryFailed()
	{
		return sRetryCount > MOUNT_MAX_RETRIES;
	}		
	
	/**
	 * Update the current system block device and mount list. This list will contain all
	 * storage devices and their mounts. We will attempt to detect changes in the system
	 * and notify our client IPC listeners of these changes.
	 * 
	 * @param reportChanges - not used; changes are always reported.
	 */
	public static void updateAll( boolean reportChanges )
	{
		synchronized( sLock )
		{
			// Nothing is updated until the system has booted.
			if( !sSystemBooted )
				return;

			// Clear any retry timers.
			clearRetryTimer();

			// Old mounts are captured before the rebuild, since afterwards they can only be
			// rediscovered from the new device map.
			MountPointList oldMounts = getMounts();
			// A copy is taken because updateBlockDevices replaces sBlockDevices with a fresh map;
			// the old contents must survive for the comparison that follows.
			BlockDeviceMap oldDevices = new BlockDeviceMap( sBlockDevices );
			updateBlockDevices();
			
			detectBlockDeviceChanges( oldDevices,
				new BlockDeviceMap( sBlockDevices ));
			// getMounts is called again here so that it reads the rebuilt device map; oldMounts
			// was captured before the rebuild.
			detectMountPointChanges( oldMounts, getMounts() );
		}
	}

	/**
	 * Enumerate every device in the "sys.bio.devices" branch. For each device enumerated,
	 * create a pointer to it in our cumulative BlockDeviceMap.
	 * 
	 */
	private static void updateBlockDevices()
	{
		log.debug( "updating block devices" );
		synchronized( sLock )
		{
			try
			{
				// The map is replaced before querying. If the query throws, the map stays empty
				// instead of keeping stale entries.
				sBlockDevices = new BlockDeviceMap();
				Sysctl.TreeNode[] dNodeList = Sysctl.query( "sys.bio.devices", true );
				if( dNodeList != null )
				{
					enumMountableDevices( dNodeList, null /* parent */ );
				}
			}
			
			catch( RuntimeException e )
			{
				log.error( "failed to update block devices: " + e.toString() );
			}
		}
	}

	/**
	 * Enumerate the sub-tree contained by <code>dNodeList</code> and create a corresponding
	 * BlockDevice entry with the specified <code>parentDevice</code>.
	 * 
	 * @param dNodeList - List of device <code>TreeNodes</code>.
	 * @param parentDevice - <code>BlockDevice</code> with the right parent location in the
	 * device tree.
	 */
	private static void enumMountableDevices( Sysctl.TreeNode[] dNodeList, BlockDevice parentDevice )
	{
		synchronized( sLock )
		{
			if( dNodeList == null )
			{
				return;
			}
			
			// We continue recursing as long as we see leaf nodes hanging off of devices.	
			// The first child is always a 'null' node and still must be ignored.
			for( int i = 1; i < dNodeList.length; i++ )
			{
				BlockDevice device = new BlockDevice( dNodeList[i].name, parentDevice );
				Sysctl.TreeNode[] cNodeList = null;
				
				// Get the list of children for this device.
				try
				{
					cNodeList = Sysctl.query( dNodeList[i].name + ".children", true );    
				}
				
				catch( RuntimeException e )
				{
					log.error( "failed to enum mountable devices under '" + dNodeList[i].name + "':" + " " + e.toString() );
					// A failed child query aborts the enumeration of the whole current level.
					// Devices already added are kept, and the remaining siblings are skipped.
					return;
				}
	
				// A null child list means the device is not added at all.
				if( cNodeList != null )
				{
					// A length above 1 means the node has real children beyond the ignored first
					// entry. The device is recorded and its children are enumerated with it as
					// their parent.
					if( cNodeList.length > 1 )
					{
						sBlockDevices.setDevice( device );
						enumMountableDevices( cNodeList, device );
					}
					
					// Else, if the list has no children, then we are at a leaf and must add to
					// our cumulative list of mountable devices.
					else
					{
						sBlockDevices.setDevice( device );
					}
				}
			}
		}
	}

	// Convert the numeric device id to a ASCII node name and create a MountPoint object
	// which owns it. If device id cannot be found, return null.
	static MountPoint createMountFromID( long deviceID )
	{
		// The lock is held across the sysctl queries, which serialises lookups with device
		// updates.
		synchronized( sLock ) {
			MountPoint m = null;
			try
			{
				Sysctl.TreeNode[] mountList = Sysctl.query( "sys.fsil.mounts", true );
				if ( mountList != null )
				{
					// Index 0 of the mount list is skipped here too. The first mount whose device
					// id matches wins.
					for ( int tt = 1; tt < mountList.length; tt++ )
					{
						if ( deviceID == Sysctl.getLong(mountList[tt].name+".device") )
						{
							m = new MountPoint( mountList[tt].name );
							break;
						}
					}
				}
			}
			
			catch( RuntimeException e )
            {
                log.error( "unable to create mount from id (" + deviceID + "): " + e.toString() );
                // Any failure during lookup is reported as no mount, the same result as an id that
                // was not found.
                m = null;
            }
			return m;
		}
	}
	
	/**
	 * Compare our block devices list with a previous list, determine if there was
	 * a change in the device list.
	 * 
	 * @param oldList - Previous BlockDeviceList.
	 * @param newList - Current BlockDeviceList.
	 */
	private static void detectBlockDeviceChanges( BlockDeviceMap oldList, BlockDeviceMap newList )
	{
		synchronized( sLock )
		{
			BlockDeviceMapIterator iterator = oldList.getIterator();
			while( iterator.hasNext() )
			{
				BlockDevice oldDevice = iterator.next();				
				BlockDevice newDevice = newList.getDevice( oldDevice.getName() );
				
				// A device counts as gone when it is absent from the new map, or when it is
				// present but no longer equal to the old entry.
				if( newDevice == null || !oldDevice.equals( newDevice ) )
				{
					log.debug( "found missing device: " + oldDevice.getName() );
					if( oldDevice.getName().equals( "sd0.part0" ) )
                    {					
                        MassStorageInterface.clearPublishedDevice();
                        if( oldDevice.isMounted() )
                        {
                        	notifyDeviceListeners( -4,
                                oldDevice.getMount().getPath() );
                            // Removal of a mounted card is reported as an unmount here, so the
                            // flag suppresses the duplicate unmount that detectMountPointChanges
                            // would otherwise send for the same mount.
                            sIgnoreNextDeviceUnmount = true;
                        }
	
	                    notifyDeviceListeners( -2, "" );
                    }
				}
				
				// The device still exists without change.
				else
				{
					// Only an unlocked SD0 is managed here.
                    if( !newDevice.getName().equals( "sd0.part0" ) || newDevice.isLocked() )
                    {
                        // pass
                    }
                    
                    // The device has not changed state; it is unlocked.
                    else
                    {
                        if( oldDevice.isLocked() )
                        {
                            log.debug( "found modified device: " + newDevice.getName() );
                        }
                        
                        if( newDevice.isMounted() )
                        {
                            // pass
                        }
                        
                        // The device is not mounted.
                        else
                        {
                            if( oldDevice.isMounted() )
                            {
                            	notifyDeviceListeners( -4,
                                    oldDevice.getMount().getPath() );
                                // The same duplicate-suppression rule applies when an unlocked
                                // card is found unmounted. The flag is cleared by the next missing
                                // mount that detectMountPointChanges handles.
                                sIgnoreNextDeviceUnmount = true;
                            }
                            
                            // Mount it unless it is formatting or published for mass storage.
                            if( !oldDevice.isFormatting() )
                            {
	                            // If publishing succeeds, or another device is already published,
	                            // the card is not mounted; mounting happens only when neither
	                            // holds.
	                            if( !MassStorageInterface.setPublishedDevice( newDevice )
	                            	&& !MassStorageInterface.isDevicePublished() )
	                            {
	                                attemptMount( newDevice );
	                            }
                            }
                        }
                    }
					// For each unique device in the old list that has also been found in the new
					// list, remove it from the new list.
					newList.removeDevice( oldDevice.getName() );
				}
			}

			// Any device remaining in the new list must be unique and we can report the event
			// accordingly.
			iterator = newList.getIterator();
			while( iterator.hasNext() )
			{
				BlockDevice newDevice = iterator.next();
				
				log.debug( "found new device: " + newDevice.getName() );
				
				// If this is a device that we manage, attempt to either publish it, or
				// if it can't be published, then attempt to mount it.
				if( newDevice.getName().equals( "sd0.part0" ) )
                {
                    notifyDeviceListeners( -1, "" );
                    // Activity reporting is switched on only for the removable card, and only when
                    // it first appears.
                    newDevice.setReportActivity( true );
                    
	               if( !MassStorageInterface.setPublishedDevice( newDevice ) &&
                        !MassStorageInterface.isDevicePublished() )
                    {
	                    attemptMount( newDevice );
                    }                    
                }
			}
		}
	}
	
	/**
	 * Attempt to mount the specified device. If successful then this device will appear
	 * to all of our listeners as "mounted". If unsuccessful, then the device will appear
	 * unmounted.
	 * 
	 * @param device - <code>BlockDevice</code> to mount.
	 */
	public static void attemptMount( BlockDevice device )
	{
		synchronized( sLock )
		{
			try
	        {
				// This records that a mount came last, which lets later write-activity ON
				// transitions through again; see setRemovableWriteActivity.
				sUnmountRequestedLast = false;
	            log.debug( "trying to mount: " + device.getName() );
	            device.mount( "/removable0", "fatfs" );
	            clearRetryTimer();
	        }
	        
	        catch( IOException e )
	        {
	            log.error( "unable to mount SD card: " + e.toString() );
				// The retry timer is re-armed only while hasRetryFailed reports false; otherwise a
				// card-not-recognized event is sent instead.
				if( !hasRetryFailed() )
				{
	                setRetryTimer();
				}
				
				// We have failed to mount. Put up a card-not-recognized dialog
                // event so that any listener can decide what to do with it.
				else
				{
					log.debug( "looks like an unrecognized card, put up alert!" );
					// Start counting again, so the next card gets its own retries.
					clearRetryTimer();
					// The alert is raised through an event sent to the listener rather than shown
					// directly from here.
					sListener.sendEvent( ResourceEvents.EVENT_CARD_NOT_RECOGNIZED_ALERT );
				}
	        }
		}		
	}
	
	/**
	 * Attempt to unmount the specified device. If successful then this device will no longer
	 * be visible to the user. If unsuccessful, then an error will be logged.
	 * 
	 * @param device - <code>BlockDevice</code> to unmount.
	 */
	public static void attemptUnmount( BlockDevice device )
	{
		synchronized( sLock )
		{
			try
	        {
				// This records that an unmount came last, so write-activity ON reports are ignored
				// until activity is reported OFF.
				sUnmountRequestedLast = true;
	            log.debug( "trying to unmount: " + device.getName() );
	            device.unmount();
	        }
	        
	        catch( IOException e )
	        {
	            log.error( "unable to unmount" + ": " + e.toString() );
	        }
		}	
	}

	/**
	 * Compare our mount points list with a previous list, determine if there was
	 * a change in the mount list.
	 * 
	 * @param oldList - Previous mount point list.
	 * @param newList - Current mount point list.
	 */
	private static void detectMountPointChanges( MountPointList oldList, MountPointList newList )
	{
		log.debug( "detecting mount point changes..." );
		
		synchronized( sLock )
		{
			boolean foundMatch = false;
			
			// MOUNTED, MODIFIED.
			for( int i = 0; i < newList.size(); i++ )
			{
				foundMatch = false;
				MountPoint cmp0 = newList.getMount( i );
				
				for( int k = 0; k < oldList.size(); k++)
				{
					MountPoint cmp1 = oldList.getMount( k );

					if( cmp0.equals( cmp1 ))
					{
						// It is safe to remove during the inner loop because the loop breaks right
						// after the removal.
						oldList.removeMount( k );
						foundMatch = true;

						// We have matched these entries. Check to see if
						// the volume name has changed and publish the change if
						// so.
						if( !cmp0.getVolumeName().equals( cmp1.getVolumeName() ))
						{
							log.debug( "found modified mount: " + cmp0.toString() );
							if( cmp0.getDevice().isRemovable() )
							{
								notifyDeviceListeners(
									-7, cmp0.getPath() );
							}
						}
						break;
					}	
				}
				
				// MOUNTED
				// The current mount does not appear in the old list. It is therefore new.
				if( !foundMatch )
				{
					// Only removable mounts are reported.
					if( cmp0.getDevice().isRemovable() )
					{
						notifyDeviceListeners(
							-3, cmp0.getPath() );
					}
				}
			}
			
			// UNMOUNTED
			// We have gone through the list of mounts and matched each one in
			// the new mount list that was also in the old list. Anything
			// that remains can only exist in the old list in which case we
			// have lost this mount.
			for( int i = 0; i < oldList.size(); i++ )
			{
				MountPoint mount = oldList.getMount( i );
				log.debug( "found missing mount: " + mount.toString() );
				
				// See also: sIgnoreNextDeviceUnmount logic.
				if( !sIgnoreNextDeviceUnmount )
				{
					notifyDeviceListeners(
						-4, mount.getPath() );
				}
				else
				{
					// The flag will prevent us from notifying that a mount that we unmounted
	                // has unmounted.
					sIgnoreNextDeviceUnmount = false;
				}
				
	            // Write activity on a mount that has gone away is reported as a write error.
				if( isRemovableWriteActivity() )
				{
	                log.debug( "putting up 'write error' alert" );
					sListener.sendEvent( ResourceEvents.EVENT_WRITE_ERROR_ALERT );
				}
			}
		}
	}
	
	/**
	 * Enable or disable safe mode.
	 * 
	 * @param yes - <code>true</code> enable safe mode, <code>false</code> to disable.
	 */
	public static void setSafeMode( boolean yes )
	{
		synchronized( sLock )
		{
			try
			{
				// The exclusive-or is true only when the requested mode differs from the current
				// one, so sysctl is written only on an actual change.
				if( yes ^ inSafeMode() )	
				{
					Sysctl.setLong( "sys.fsil.safe_mode", ( yes ? 1L : 0L ) );			
				}
				
				else
				{
					log.debug( "safe mode already set to " + ( yes ? "ON" : "OFF" ) );
				}
			}
			
			catch( RuntimeException e )
			{
				log.error( "failed to set safe-mode: " + e.toString() );
			}
		}	
	}

	/**
	 * Check whether we are in safe mode.
	 * 
	 * @return <code>true</code> we are in safe mode, <code>false</code> we are not.
	 */
	public static boolean inSafeMode()
	{
		synchronized( sLock )
		{
			try
			{
				// Only a value of exactly 1 counts as safe mode; any other value, or a query
				// failure, reads as false.
				return ( Sysctl.getLong( "sys.fsil.safe_mode" ) == 1L );
			}
			
			catch( RuntimeException e )
			{
				log.error( "failed to query safe-mode: " + e.toString() );
			}
		
			return false;
		}	
	}

    /**
     * Register IPC listener for storage activity.
     * 
     * @param listener  - Listener requesting notifications of storage activity.
     */
    public static void registerStorageActivityListener( Listener listener )
    {
        log.debug( "register activity listener: " + listener.getClass().getName() );
        synchronized( sActivityListenerSet )
        {
            // HashSet.add returns false for a duplicate. A duplicate is logged and gets no initial
            // state event.
            if( !sActivityListenerSet.add( listener ) )
            {
                log.error( "activity listener already registered: " + listener.getClass().getName() );
                return;
            }
        }
        // A new listener is told right away when write activity is already in progress, so it does
        // not need to wait for the next transition.
        if( isRemovableWriteActivity() )
        {
            listener.sendEvent( -34370 );
        }
    }
    
    /**
     * unregister IPC listener for storage activity.
     * 
     * @param listener  - Listener de-registering for notifications of storage activity.
     */
    public static void unregisterStorageActivityListener( Listener listener )
    {
        log.debug( "unregister activity listener: " + listener.getClass().getName() );
        synchronized( sActivityListenerSet )
        {
            if( !sActivityListenerSet.remove( listener ) )
            {
                log.error( "activity listener not registered: " + listener.getClass().getName() );
            }
        }
    }
    
    /**
     * Notify registered listeners of a change in activity state.
     *   
     * @param what - Change in activity state.
     */
    public static void notifyActivityListeners( int what )
    {
    	switch( what )
    	{
	        case -2:
	            log.debug( "sending ACTIVITY_END event" );
	            break;
	            
	        case -1:
	            log.debug( "sending ACTIVITY_START event" );
	            break;
    	}
    	
        synchronized( sActivityListenerSet )
        {
	        Iterator< Listener > i = sActivityListenerSet.iterator();
	        while( i.hasNext() )
	        {
	        	i.next().sendEvent( -34370, what );
	        }
        }
    }

    /**
     * Register IPC listener for storage mode (read/write).
     * 
     * @param listener  - Listener requesting notifications of storage mode.
     */
    public static void registerFileSystemModeListener( Listener listener )
    {
        log.debug( "register mode listener: " + listener.getClass().getName() );
        synchronized( sModeListenerSet )
        {
            if( !sModeListenerSet.add( listener ) )
            {
                log.error( "mode listener already registered: " + listener.getClass().getName() );
                return;
            }
        }
		// A new listener starts out in read-only state only if safe mode is active; otherwise it
		// gets no initial event.
		if( inSafeMode() )
		{
            listener.sendEvent( EventType.EVENT_FILESYSTEM_MODE_CHANGED, -1 );
		}
    }

    /**
     * unregister IPC listener for storage mode.
     * 
     * @param listener  - Listener de-registering for notifications of storage mode.
     */
    public static void unregisterFileSystemModeListener( Listener listener )
    {
        log.debug( "unregister mode listener: " + listener.getClass().getName() );
        synchronized( sModeListenerSet )
        {
            if( !sModeListenerSet.remove( listener ) )
            {
                log.error( "mode listener not registered: " + listener.getClass().getName() );
            }
        }
    }
    
    /**
     * Notify registered listeners of a change in safe-mode state.
     *   
     * @param what - Change in safe-mode state.
     */
    public static void notifyModeListeners( int what )
    {
    	switch( what )
    	{
    		case -2:
	            log.debug( "sending READ_WRITE event" );
	            break;
	
    		case -1:
	            log.debug( "sending READ_ONLY event" );
	            break;
    	}
    			
        synchronized( sModeListenerSet )
        {
	        Iterator< Listener > i = sModeListenerSet.iterator();
	        while( i.hasNext() )
	        {
	        	i.next().sendEvent( EventType.EVENT_FILESYSTEM_MODE_CHANGED, what );
	        }
        }
                 
    }

	public static void registerStorageDeviceListener( Listener listener )
	{
	    log.debug( "register device listener: " + listener.getClass().getName() );

	    // Each time a device client registers, trigger a new update of device information.
		updateAll( true );
	    
	    synchronized( sDeviceListenerSet )
	    {
	        if( !sDeviceListenerSet.add( listener ) )
	        {
	            log.error( "device listener already registered: " + listener.getClass().getName() );
	            return;
	        }
	    }
	    
	    synchronized( sLock )
	    {
	        BlockDeviceMapIterator iterator = sBlockDevices.getIterator();
	        while( iterator.hasNext() )
	        {
	        	BlockDevice device = iterator.next();
	        	if( device.getName().equals( "sd0.part0" ) )
	        	{
	           	}
	        }
	        
	        // Every removable mount that already exists is replayed to the new listener as a mount
	        // event. Non-removable mounts are never sent.
	        MountPointList mountList = getRemovableMounts();
	        
	        for( int i = 0; i < mountList.size(); i++ )
	        {
	        	listener.sendEvent( EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED, -3, 0,
	        		mountList.getMount( i ).getPath() );
	        }
	
			// Tell the new listener if the device is already published.
			if( MassStorageInterface.isDevicePublished() )
			{
	            listener.sendEvent( EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED, -5 );	
			}
	    }
	}
	
	public static void unregisterStorageDeviceListener( Listener listener )
	{
		log.debug( "unregister device listener: " + listener.getClass().getName() );
        synchronized( sDeviceListenerSet )
        {
            if( !sDeviceListenerSet.remove( listener ) )
            {
                log.error( "device listener not registered: " + listener.getClass().getName() );
            }
        }
	}
	
    /**
	 * Notify all registered listeners of a change in the device and mount state.
     * 
     * @param what - Change in device/mount state.
     * @param path - Mount path, or empty.
     */
    public static void notifyDeviceListeners( int what, String path )
    {
    	switch( what )
    	{
    		case -7:
    			log.debug( "sending MODIFIED event" );
    			break;
    		case -6:
    			log.debug( "sending UNPUBLISHED event" );
    			break;
    		case -5:
    			log.debug( "sending PUBLISHED event" );
    			break;
	        case -4:
	            log.debug( "sending UNMOUNTED event: " + path );
	            break;
    		case -3:
	            log.debug( "sending MOUNTED event: " + path );
    			break;
    		case -2:
	            log.debug( "sending REMOVED event" );
    			break;
    		case -1:
	            log.debug( "sending INSERTED event" );
	            break;
    	}
    
      	// sendEvent is called while holding the set's monitor. A listener that registers or
      	// unregisters from another thread will block until delivery finishes.
      	synchronized( sDeviceListenerSet )
      	{
	        Iterator< Listener > i = sDeviceListenerSet.iterator();
	        while( i.hasNext() )
	        {
	        	i.next().sendEvent( EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED,
	        		what, 0, path );
	        }
      	}
    }
    
	/**
	 * Search through our current list of block devices for a matching name.
	 * 
	 * @param name - ASCII name for device to lookup.
	 * @return <code>BlockDevice</code>.
	 */
	public static BlockDevice findDeviceByName( String name )
	{
		synchronized( sLock )
		{
			return sBlockDevices.getDevice( name );
		}
	}
	
	/**
	 * Little helper method. Return the removable device.
	 * 
	 * @return <code>BlockDevice</code>, or null if it is not present.
	 */
	public static BlockDevice findRemovableDevice()
	{
		return findDeviceByName( "sd0.part0" );
	}

	// Little helper method. Return the device from its 64-bit id.
	static BlockDevice findDeviceByID( long deviceID )
    {
    	synchronized( sLock )
    	{
    		return sBlockDevices.findByID( deviceID );
    	}
    }
	
	/**
	 * Search our current list of Mounts for one to a match on path.
	 * 
	 * @param path - Mount path.
	 * @return <code>MountPoint</code> representing the identified mount.
	 */
	public static MountPoint findMountByPath( String path )
	{
		synchronized( sLock )
		{
		    MountPointList list = getMounts();
		    if( list != null )
		    {
		        return list.findByPath( path );
		    }
			
	        return null;
		}
	}
	
	public static MountPointList getRemovableMounts()
	{
	    synchronized( sLock )
	    {
	        // getMounts builds a new list on each call, so removing entries here leaves the device
	        // map untouched.
	        MountPointList list = getMounts();
	
	    	// Drop non-removable mounts; the index only advances when nothing was removed.
	        for( int i = 0; i < list.size(); )
	        {
	            if( !list.getMount( i ).getDevice().isRemovable() )
	            {
	                list.removeMount( i );
	            }
	          	
	            else
	            {
	                i++;
	            }
	        }
	        
	        return list;
	    }
	}	
	
	/**
	 * Build a list of the mount points of the current block devices. The list
	 * reflects the state from the last update and must not be considered consistent
	 * as soon as control returns to the caller.
	 * 
	 * @return <code>MountPointList</code> of current system mount points.
	 */
	private static MountPointList getMounts()
	{
		synchronized( sLock )
		{
			// Mounts come only from devices in the last enumeration, not from a live query, so the
			// result is only as current as the last updateAll.
			MountPointList pointList = new MountPointList();

			// Filter through the device list picking out mount points as we go.
			BlockDeviceMapIterator iterator = sBlockDevices.getIterator();
			while( iterator.hasNext() )
			{
				BlockDevice device = iterator.next();
				MountPoint mount = device.getMount();
				if( mount != null )
				{
					pointList.addMount( mount );
				}
			}
			
			return pointList;
		}
	}
	
	public static String[] getRemovablePaths()
	{    
	    MountPointList list = getRemovableMounts();
	    String[] pathList = new String[list.size()]; 
	    for( int i = 0; i < list.size(); i++ )
	    {
	    	pathList[i] = list.getMount( i ).getPath();
	    }
	    
	    return pathList;
	}
	
	/**
	 * Determine if a removable device is present or not.
	 * 
	 * @return <code>true</code> if a removable device is present,
	 * <code>false</code> otherwise.
	 */
	public static boolean isRemovableMediaPresent()
	{
		BlockDevice device = findDeviceByName( "sd0.part0" );
		return( device != null );
	}

	private static void setRemovableWriteActivity( boolean set )
	{
	    log.debug( "removable write activity " + ( set ? "ON" : "OFF" ) + ( set && sUnmountRequestedLast ? " (squelched)" : "" ));
	    
	    // While an unmount is the most recent request, ON reports are dropped. OFF is always
	    // accepted, so the flag can only be cleared in that state.
	    if( set && sUnmountRequestedLast )
	    {
		    // An unmount was requested last; ON transitions are rejected
			// while we are waiting for the activity to go OFF.
	    }
	    
	    // Either we are turning the activity OFF or LAST was not unmount activity.
	    else
	    {
			sRemovableWriteActivity = set;
	    }
	}

	public static boolean isRemovableWriteActivity()
	{
		return sRemovableWriteActivity;
	}
	
	public static boolean isMassStorageEnabled()
	{
		return MassStorageInterface.isEnabled();
	}

	public static boolean isMassStorageOnline()
	{
		return MassStorageInterface.isDevicePublished();
	}


    /**
     * Checks if a string is valid for use as a FAT volume name.  This function checks only that
     * the name is not too long and that it doesn't contain any forbidden characters (tab and
     * the symbols <, *, /, etc.).  It does not check for null or length zero.
     *
     * @param   volumeName    String to check.
     * @return  Returns true if string is valid and false if not.
     */
    public static boolean isValidFATVolumeName( String volumeName )
    {
        int length = volumeName.length();
        // A name of exactly 11 characters is accepted; 12 or more is rejected. An empty string
        // passes, and a null argument throws.
        if( length > 11 ) // FAT volume names hold at most 11 characters.
            return false;
 
        for( int i = 0; i < length; i++ )
            if( !isValidFATVolumeNameChar( volumeName.charAt( i )))
                return false;
 
        return true;
    }
 
    /**
     * Checks if a character is valid as part of a FAT volume name.
     *
     * @param    volumeNameChar    Character to validate.
     * @return   True if character is valid for use in a FAT volume name.
     */
    public static boolean isValidFATVolumeNameChar(  char volumeNameChar )
    {
        switch( volumeNameChar )
        {
            // These are not valid for use in a FAT volume name.
            case '"':
            case '*':
            case '+':
            case ',':
            case '.':
            case '/':
            case ':':
            case ';':
            case '<':
            case '=':
            case '>':
            case '?':
            case '\\':
            case '|':
            case '[':
            case ']':
            case '\t':
                return false;

            // Any character outside the listed set is accepted, including lowercase letters and
            // spaces.
            default:
                break;

        }
 
        // Not in the reserved set.
        return true;
    }

	
	private static int _mount( String blockDevice, String path, String fsType )
	{
		return 0;
	}
	
	static void mount( String blockDevice, String path, String fsType )
		throws IOException
	{
		log.debug( "mount device: " + blockDevice + " path: " + path + " fs: " + fsType );
	    synchronized( sLock )
	    {
	        StatusDecoder.decode( _mount( blockDevice, path, fsType ));
	    }
	}
	
	private static int _unmount( String path )
	{
		return 0;
	}
	
	static void unmount( String path )
		throws IOException
	{
	    log.debug( "unmounting device: " + path );	
	    synchronized( sLock )
	    {
	        StatusDecoder.decode( _unmount( path ));
	    }
	}

	private static int _format( String blockDevice, String formatType, String option )
	{
		return FSILdefines.D_OPERATION_NOT_AVAILABLE;
	}

	public static void format(
		String blockDevice, String formatType, String volumeName )
			throws IOException
	{
	    log.debug( "format device: " + blockDevice + " fs: " + formatType + " vol: " + volumeName );
	    synchronized( sLock )
	    {
	        // While the flag is set, processEvent stops the retry timer and drops storage events.
	        // This keeps a device that is being formatted from being remounted mid-format.
	        sFormatting = true;
	        
	        try
	        {
					// The volume name is passed as a "volname=" option string. For example, the
					// name DATA becomes "volname=DATA".
					StatusDecoder.decode(
						_format( blockDevice, formatType, "volname=" + volumeName ));	                    
	        }
	        
	        finally
	        {
	            sFormatting = false;
	            updateAll( true );
	        }
	    }
	}

	// Dump the current mount list to the log.
	private static void dumpMounts()
	{
		dumpMounts( false /* removableOnly */ );
	}
	
	// Dump a list of removable mounts.
	public static void dumpRemovableMounts()
	{
		dumpMounts( true /* removableOnly */ );
	}
	
	private static void dumpMounts( boolean removableOnly )
	{
		MountPointList list = ( removableOnly ? getRemovableMounts() : getMounts() );
		
		log.info( "" );
		log.info( "Current mounts: " );
		log.info( "--------------------------------------------------" );
		
        for( int i = 0; i < list.size(); i++ )
        {
            MountPoint mount = list.getMount( i );
            log.info( mount.toString() );
        }
       
		log.info( "--------------------------------------------------" );
	}
	
	// Dump the current block device list to the log.
	private static void dumpDevices()
	{
		BlockDeviceMap list = null;
		synchronized( sLock )
		{
			list = new BlockDeviceMap( sBlockDevices );
		}
		
		BlockDevice device;
		
		log.info( "" );
		log.info( "Current devices: " );
		log.info( "--------------------------------------------------" );
		
		BlockDeviceMapIterator iterator = list.getIterator();
		
		while( iterator.hasNext() )
		{
			device = iterator.next();
			log.info( device.toString() );
		}
	}

	//*************************************************************************
    // DEBUG
    //*************************************************************************  
	static class DebugServices extends IPCDebugHandler
	{
		public DebugServices()
		{
		    super( "storage" );
		}
		
		public void ipcDump( String[] args )
		{
			dumpDevices();
			dumpMounts();
		}

        public void ipcLogLevel( String[] args )
        {
            if ( args.length != 1 )
            {
                log.notice( "usage: send storage log-level <level> (0-255)" );
                return;
            }
        
            // A non-numeric level throws NumberFormatException. The value is not range-checked
            // against the 0-255 shown in the usage text.
            int level = Integer.parseInt( args[0] );
        
            log.info( "setting log level to " + level );
            log.setLogLevel( level );
        }
        
        public void ipcDumpActivityListeners( String[] args )
        {
			Iterator< Listener > i;
			Listener listener;
			synchronized( sActivityListenerSet )
			{
				i = sActivityListenerSet.iterator();
	            log.info( "dump activity listener set" );
	            log.info( "--------------------------" );
 				while( i.hasNext() )
				{
					listener = i.next();
					log.info( " . " + listener.getClass().getName() );
				}
			}
        }

        public void ipcDumpModeListeners( String[] args )
        {
			Iterator< Listener > i;
			Listener listener;
			synchronized( sModeListenerSet )
			{
				i = sModeListenerSet.iterator();
	            log.info( "dump mode listener set" );
	            log.info( "----------------------" );
				while( i.hasNext() )
				{
					listener = i.next();
					log.info( " . " + listener.getClass().getName() );
				}
			}
        }

        public void ipcDumpDeviceListeners( String[] args )
        {
			Iterator< Listener > i;
			Listener listener;
			synchronized( sDeviceListenerSet )
			{
				i = sDeviceListenerSet.iterator();
				log.info( "dump device listener set" );
				log.info( "------------------------" );
 				while( i.hasNext() )
				{
					listener = i.next();
					log.info( " . " + listener.getClass().getName() );
				}
			}
        }
        
        public void ipcSafeMode( String[] args )
		{
            // Any argument other than "on" turns safe mode off. A missing argument throws.
            boolean yes = args[0].equals( "on" );
			setSafeMode( yes );
		}

        public void ipcOpenFile( String[] args )
        {
            try
            {
                log.info( "opening file: " + args[0] );
                File file = new File( args[0] );
                new FileOutputStream( file );
            }
            catch ( IOException e )
            {
                log.info( "caught exception: " + e );
                e.printStackTrace();
            }
        }
	}
	
	static class StorageListener extends Listener
	{
		public StorageListener()
		{
		}
				
	    @Override
	    public boolean receiveEvent(Event event)
	    {
	        switch (event.type)
	        {
	        	case ResourceEvents.EVENT_CARD_NOT_RECOGNIZED_ALERT:
	        		// The alert is created once and reused. It is shown only when not already
	        		// visible, so repeated mount failures do not stack dialogs.
	        		if( sCardNotRecognizedAlert == null )
	        		{
	        			sCardNotRecognizedAlert = ResourceDatabase.getSysAlert(
	        				ResourceIDs.ID_CARD_NOT_RECOGNIZED_ALERT, this );
	        		}
	        		if( !sCardNotRecognizedAlert.isVisible() )
	        		{
	        			sCardNotRecognizedAlert.show();
	        		}
	        		// Fencepost: We are done. Squelch event propagation.
	        		return true;

	        	case ResourceEvents.EVENT_WRITE_ERROR_ALERT:
	        		ResourceDatabase.getSysAlert(
	        			ResourceIDs.ID_WRITE_ERROR_ALERT, this ).show();
	                // eat the event.
	                setRemovableWriteActivity( false );
	                return true;
	                
				case -34370:
	                // Write activity is on only when the event's what field is -1; every other
	                // value turns it off.
	                setRemovableWriteActivity( event.what == -1 );
	                // Fencepost: We are done. Squelch event propagation.
	                return true;

				case -34171:
			        log.info( "system booted" );
			        // The flag must be set before updateAll, which would otherwise return without
			        // doing anything.
			        sSystemBooted = true;
	                updateAll( true );
	                break;
	                
	            case EventType.EVENT_FILESYSTEM_MODE_CHANGED:
	                log.debug( "received filesystem mode event" );
	                updateAll( true );
	                break;
	                        
	            case EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED:
	                if( event.what == -6 || event.what == -5 )
	                {
	                    log.debug( "received mass storage event" );
	                }
	                updateAll( true );
	                break;

				case -26:
        			// Only data value -1 triggers a mount attempt and consumes the event; other
        			// values fall through to the parent class.
        			if ( event.data == -1 )
        			{
        				// Mount the removable card if it is not mounted yet.
        				BlockDevice device = findDeviceByName( "sd0.part0" );
        				if ( device != null && device.isMounted() == false )
        				{
        					attemptMount(device);
        				}
        				// Fencepost: We are done. Squelch event propagation.
	                	return true;
        			}
        			break;

	            default:
	                break;
	        }
	        
	        // We must always give the parent class an opportunity to do the right thing.
	        return super.receiveEvent( event );
	    }	
	}
}
