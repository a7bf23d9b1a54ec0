package danger.internal.theme;

import danger.SystemStrings;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.audio.Meta;
import danger.internal.ring.RingView;
import danger.storage.MountPoint;
import danger.storage.StorageManager;
import danger.system.Preferences;
import danger.system.Strings;
import danger.ui.EventManager;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Keeps the theme lists (built-in resource themes, data-store installable themes,
 * removable-storage file themes) and the active and default theme, and serialises queued installs
 * on its own dispatcher thread.
 */
public final class ThemeManager extends Listener
{
	//---------------------------------------------------------------------------
	//  Private constructor.
	//---------------------------------------------------------------------------
	//
	private ThemeManager()
	{
	}

	//---------------------------------------------------------------------------
	//  Private constructor.
	//---------------------------------------------------------------------------
	//
	private ThemeManager( Dispatcher dispatcher )
	{
		// The listener is bound to the given dispatcher, so queued theme commands reach
		// receiveEvent on that dispatcher's thread.
		super( dispatcher );

		// Install our listener as the main listener for this dispatcher.
		dispatcher.setDefaultListener( this );
	}

	//---------------------------------------------------------------------------
	//  initializeFromSysApp()
	//---------------------------------------------------------------------------
	//
	public static synchronized void initializeFromSysApp(
		ResourceDatabase resourceDB, 
		int themeDirsResId, 
		int themeNamesResId )
	{
		debug( "ThemeManager: initializeFromSysApp()" );

		// The dispatcher, instance and thread are created once; later calls reuse them, so
		// repeated initialisation never starts a second worker thread.
		if ( sThemeManagerInstance == null )
		{
			sDispatcher = new Dispatcher();
			sThemeManagerInstance = new ThemeManager( sDispatcher );
			new Thread( sDispatcher, "ThemeManager" ).start();
		}

		//  Initialize the datastore.
		//
		if ( sThemeDB == null )
		{
			// Reuses an existing shared store so installed themes survive restarts; it is only
			// created when none exists yet.
			sThemeDB = DataStore.findSharedDataStore( THEMES_DATA_STORE_NAME );
			if ( sThemeDB == null )
			{
				sThemeDB = DataStore.createSharedDataStore( THEMES_DATA_STORE_NAME, false );
			}

			sDataStoreListener = new DataStoreListener( sThemeDB );
		}

		// sStorageListener doubles as the "already scanned" flag, since it is set only after the
		// first full scan.
		if ( sStorageListener == null )
		{
			//  Built in themes. 
			//
			scanResourceThemes( resourceDB, themeDirsResId, themeNamesResId, false );

			// "goodies" themes
			//
			scanExtraThemeResources();
			
			//  Add themes stored in the data store.
			//
			scanDataStoreThemes();

			//  sort the list
			//
			if ( sResourceThemesVector.size() > 0 )
			{
				// Only the built-in list is sorted here; scanDataStoreThemes sorts the installable
				// list itself.
				Collections.sort( sResourceThemesVector, sThemeByNameComparator );
			}

			//  Notify listeners that the installed themes changed.
			// 
			EventManager.processEvent( new Event( -34467 ) );

			//  Find themes on removable Storage.
			//
			sStorageListener = new StorageListener();
		}

	}

	//---------------------------------------------------------------------------
	//  receiveEvent()
	//---------------------------------------------------------------------------
	//
	public boolean receiveEvent( Event event )
	{
		boolean processed = true;

		synchronized ( this )
		{
			switch ( event.type )
			{
			case CMD_ADD_THEME:
			{
				// While a delete dialog is pending, no install is attempted; the event is parked
				// in sAddWorker so installs run one at a time in arrival order.
				if ( !sInDialogToDelete )  // pAddFromQueue might end up posting a dialog
					if ( pAddFromQueue( (ThemeEventInfo)event.argument ) == Errors.MAX_STORED_REACHED )
						sInDialogToDelete = true;

				if ( sInDialogToDelete )
				{
					// A copy is queued so the parked event does not depend on the dispatcher's
					// reuse of the original.
					sAddWorker.add( new Event( event ) );
				}
				else
				{
					// After a finished install, the next parked install is re-sent, draining the
					// queue one event per dispatch.
					if ( sAddWorker.size() != 0 )
					{
						sDispatcher.sendEvent( (Event)sAddWorker.removeFirst() );
					}
				}

				break;
			}

			case CMD_SHOW_DELETE_THEME_DIALOG:
			{
				Event success_event = null;
				Event fail_event = null;
				Event remove_event = null;
				Theme theme = null;
				ThemeEventInfo eventInfo = (ThemeEventInfo)event.argument;
				if ( eventInfo != null )
				{
					success_event = eventInfo.getSuccessEvent();
					fail_event = eventInfo.getFailureEvent();
					remove_event = eventInfo.getRemovalEvent();
					theme = eventInfo.getTheme();
				}

				// An empty name is passed when no theme is supplied, so the dialog always gets a
				// non-null string.
				String themeName = "";
				if ( theme != null )
				{
					themeName = theme.getName();
				}

				DeleteThemeDialog.createAndShow( themeName, sThemeManagerInstance, CMD_THEME_DIALOG_RESULT, success_event, fail_event, remove_event );
				break;
			}

			case CMD_THEME_DIALOG_RESULT:
			{
				// A non-null argument is the theme the user chose to delete; null means the dialog
				// was cancelled.
				if ( event.argument != null )
				{
					removeTheme( (InstallableTheme)event.argument );
				}
				//  TBD: if we get an error -- what to do with the suspended event in the current queue
				//
				else  // DeleteThemeDialog was cancelled
					if ( sAddWorker.size() != 0 )     //  Just trash the current one in the queue.
					{
						// On cancel, the head of the queue (the install that overflowed) is
						// dropped without any failure event.
						Event remove = (Event)sAddWorker.removeFirst();
						//  TBD: should there be a cancel event
					}

				// Cleared before re-sending so the next CMD_ADD_THEME is attempted instead of
				// re-queued.
				sInDialogToDelete = false;

				//  Process next one in the queue, if any.
				//
				if ( sAddWorker.size() != 0 )
				{
					sDispatcher.sendEvent( (Event)sAddWorker.removeFirst() );
				}

				break;
			}

			default:
			{
				processed = false;
				break;
			}
			} // switch
		}

		if ( !processed )
		{
			// Unknown event types fall through to the base listener outside the lock.
			processed = super.receiveEvent( event );
		}

		return processed;
	}

	/**
	 * Attempts one queued install and reports through the caller's events; returns an Errors code,
	 * with MAX_STORED_REACHED meaning a delete dialog was posted.
	 */
	private static int pAddFromQueue( ThemeEventInfo themeEventInfo )
	{
		InstallableTheme installable_theme = themeEventInfo.getTheme();

		int error = Errors.OK;
		// The space check comes first, so a full store asks for a deletion even if the theme is
		// already installed.
		if ( !isSpaceAvailable() )
		{
			error = Errors.MAX_STORED_REACHED;
		}
		else if ( isThemeInstalled( installable_theme ) )
		{
			error = Errors.THEME_ALREADY_INSTALLED;
		}
		else if ( !installThemeIntoDataStore( installable_theme ) )
		{
			error = Errors.ERROR_UNKNOWN;
		}
		else
		{
			//  Looks good folks - store it
			//
			sInstallableThemesVector.addElement( installable_theme );
			// The installable list is kept sorted by name after every insert.
			Collections.sort( sInstallableThemesVector, sThemeByNameComparator );

			EventManager.processEvent( new Event( -34467 ) );
		}

		if ( error == Errors.OK )
		{
			sendEventWithError( themeEventInfo.getSuccessEvent(), Errors.OK );
			// Notify the user if requested
			if ( themeEventInfo.getShowNotification() )
			{
				NotificationManager.marqueeAlertNotify( new MarqueeAlert( Strings.get( SystemStrings.ID_NEW_THEME_RECEIVED ), 1 ) );
				Meta.play( 1879048195 );
			}
		}
		else if ( error == Errors.MAX_STORED_REACHED )
		{
			// The original success, failure and removal events travel with the dialog request so
			// they can be answered after the user chooses.
			showDeleteThemeDialog( installable_theme, themeEventInfo.getSuccessEvent(), themeEventInfo.getFailureEvent(), themeEventInfo.getRemovalEvent() );
		}
		else
		{
			sendEventWithError( themeEventInfo.getFailureEvent(), error );
		}

		return error;
	}

	//  Sends a copy of the given event to its target, with "what" set to the
	//  theme installation status.
	static void sendEventWithError( Event event, int error )
	{
		if ( event != null )
		{
			Event postEvent = new Event( event );
			postEvent.what = error;
			// The copy is sent rather than the caller's event, so the caller's template keeps its
			// own "what".
			event.target.sendEvent( postEvent );
		}
	}

	//  Like the above, but also sets the copy's argument to the given payload.
	static void sendEventWithError( Event event, Object payload, int error )
	{
		if ( event != null )
		{
			Event postEvent = new Event( event );
			postEvent.what = error;
			postEvent.argument = payload;
			event.target.sendEvent( postEvent );
		}
	}

	private static void showDeleteThemeDialog( InstallableTheme theme, Event success_event, Event fail_event, Event remove_event )
	{
		// Posted through the dispatcher rather than shown directly, so the dialog is opened from
		// the dispatcher thread after the current event returns.
		sDispatcher.sendEvent( new Event( CMD_SHOW_DELETE_THEME_DIALOG, 0, 0, new ThemeEventInfo( theme, success_event, fail_event, remove_event, false ) ) );
	}

	//  Queues the theme for installation on the theme manager's dispatcher.
	//
	public static void installTheme( InstallableTheme theme, Event success_event_response, Event failure_event_response,
									 Event deleted_theme_event_response, boolean notification )
	{
		// Returns at once; the result arrives later through the given events.
		sDispatcher.sendEvent( new Event( CMD_ADD_THEME, 0, 0, new ThemeEventInfo( theme, success_event_response,
																				   failure_event_response, deleted_theme_event_response, notification ) ) );
	}

	/**
	 *  Installs the given theme. Always checks max theme
	 *  count.  If no space, merely returns, i.e. no suggesting to delete
	 *  themes. Returns false if the theme is already installed.
	 *
	 *  Returns boolean stating if installed or not
	 *
	 */
	public synchronized static boolean installTheme( InstallableTheme theme )
	{
		// Unlike the queued variant, a full store just fails with no delete dialog and no failure
		// event.
		if ( !isSpaceAvailable() )
		{
			//  $$$ Should we write something in a notification that is shown when they turn on the screen?
			//
			return false;
		}

		//  Check to see if they already have it -- if they do, then exit
		//
		if ( isThemeInstalled( theme ) )
		{
			return false;
		}

		//  First write the theme to the datastore
		//
		if ( !installThemeIntoDataStore( theme ) )
		{
			//  TBD: Write out some notification
			//
			return false;
		}

		//  Looks good folks - store it
		//
		sInstallableThemesVector.addElement( theme );
		Collections.sort( sInstallableThemesVector, sThemeByNameComparator );

		EventManager.processEvent( new Event( -34467 ) );
		//  Show the "theme is now installed notification" - Might want this to be an option
		//
		NotificationManager.marqueeAlertNotify( new MarqueeAlert( Strings.get( SystemStrings.ID_NEW_THEME_RECEIVED ), 1 ) );
		Meta.play( 1879048195 );
		return true;
	}

	/**
	 *  Returns true on success, false if it doesn't exist.
	 *
	 */
	public synchronized static boolean removeTheme( InstallableTheme remove_theme )
	{
		boolean removed_theme = false;

		for ( int i = 0; i < sInstallableThemesVector.size(); ++i )
		{
			InstallableTheme installable_theme = (InstallableTheme)sInstallableThemesVector.elementAt( i );

			// Only the first match is handled; the loop stops even if the data-store removal
			// fails.
			if ( installable_theme.equals( remove_theme ) )
			{
				if ( removeThemeFromDataStore( installable_theme ) )
				{
					sInstallableThemesVector.removeElementAt( i );
					removed_theme = true;
					// Records after the removed one move down by one in the data store, so
					// their remembered record indices are shifted to match.
					for ( int j = 0; j < sInstallableThemesVector.size(); ++j )
					{
						InstallableTheme other = (InstallableTheme)sInstallableThemesVector.elementAt( j );
						if ( other.getRecordIndex() > installable_theme.getRecordIndex() )
						{
							other.setRecordIndex( other.getRecordIndex() - 1 );
						}
					}

					EventManager.processEvent( new Event( -34467 ) );					
				}
				break;
			}
		}

		return removed_theme;
	}

	public static void dumpInstalledThemes()
	{
		int count = getNumInstallableThemes();

		System.err.println( "installedThemeCount: " + count );
		for ( int i = 0; i < count; i++ )
		{
			System.err.println( "Theme " + i + ":" );
			System.err.println( ((InstallableTheme)sInstallableThemesVector.elementAt( i )).getName() );
		}
	}

	public synchronized static boolean isThemeInstalled( final Theme theme )
	{
		return exists( theme );
	}
	
	 /**
	  * Matching is case-insensitive; themes with no identifier never match.
	  */
	 public synchronized static boolean removeThemeByIdentifier( final String uniqueIdentifier ) {
	    	boolean removedTheme = false;
	        
	        for(int i = 0; i < sInstallableThemesVector.size(); i++) {
	            
	        	InstallableTheme installable_theme = (InstallableTheme)sInstallableThemesVector.elementAt( i );
	            String themeIdentifier = installable_theme.getUniqueIdentifier();
	            if( themeIdentifier != null && themeIdentifier.equalsIgnoreCase( uniqueIdentifier ) ) {
	            	removedTheme = removeTheme( installable_theme );
	                break;
	            }
	        }
	        return removedTheme;
	    }
	   
	    public synchronized static InstallableTheme findThemeByIdentifier(final String uniqueIdentifier) {
    	
	        for(int i = 0; i < sInstallableThemesVector.size(); i++) {
	        	InstallableTheme installable_theme = (InstallableTheme)sInstallableThemesVector.elementAt( i );
	            String themeIdentifier = installable_theme.getUniqueIdentifier();
	            if( themeIdentifier != null && themeIdentifier.equalsIgnoreCase( uniqueIdentifier ) ) {
	                return installable_theme;
	            }
	        }
	        return null;
	    }
	           	
	/**
	 * Used while loading from the data store: the theme is only added to the list, not written
	 * back, and the list is not sorted here.
	 */
	private static synchronized boolean installThemeFromDataStore( InstallableTheme theme )
	{
		if ( !isSpaceAvailable() )
		{
			//  $$$ Should we write something in a notification that is shown when they turn on the screen?
			//
			return false;
		}

		//  Check to see if they already have it -- if they do, then exit
		//  without adding it again.
		//
		if ( isThemeInstalled( theme ) )
		{
			return false;
		}

		//  Looks good folks - store it in the vector
		//
		sInstallableThemesVector.addElement( theme );

		return true;
	}

	private static synchronized boolean installThemeIntoDataStore( InstallableTheme theme )
	{
		debug( "ThemeManager: installThemeIntoDataStore()" );

		byte[] themeBytes = null;
		try
		{
			themeBytes = theme.getBytes();
		}
		catch ( IOException e )
		{
			return false;
		}

		if ( themeBytes == null )
		{
			return false;
		}

		// The record index returned by the store is remembered so the theme can later be removed
		// from the store.
		theme.setRecordIndex( sThemeDB.addRecord( themeBytes ) );

		debug( "    theme db now has " + sThemeDB.getRecordCount() + " records" );

		return true;
	}

	private static synchronized boolean removeThemeFromDataStore( InstallableTheme theme )
	{
		debug( "ThemeManager: removeThemeFromDataStore()" );

		int recordIndex = theme.getRecordIndex();

		// delete the record
		//
		sThemeDB.removeRecord( recordIndex );

		return true;
	}

	private static void resetThemeRecordIndices()
	{
		// iterate thru and reset the index.
		//
		for ( int i = 0; i < sInstallableThemesVector.size(); ++i )
		{
			InstallableTheme installable_theme = (InstallableTheme)sInstallableThemesVector.elementAt( i );

			// Each theme's record index is set to its position in the list.
			if ( installable_theme.getRecordIndex() != i )
			{
				installable_theme.setRecordIndex( i );
				sInstallableThemesVector.setElementAt( installable_theme, i );
			}
		}
	}

	private static void setDefaultTheme( Theme _defaultTheme )
	{
		sDefaultTheme = _defaultTheme;
		sActiveTheme = sDefaultTheme; 
	}

	private static String[] findThemesInResources( ResourceDatabase resourceDB, String defaultThemeDir )
	{
		Vector filenameVector = new Vector();

		int count = resourceDB.getJavaResourceCount();
		for ( int i = 0; i < count; ++i )
		{
			String filename = resourceDB.getJavaResourceName( i );
			// Both prefix and suffix are matched ignoring case, e.g. "Themes/Ocean/THEME.TXT"
			// matches "themes/" and "theme.txt".
			if ( StringUtils.startsWithIgnoreCase( filename, defaultThemeDir )
				 && StringUtils.endsWithIgnoreCase( filename, THEME_DESCRIPTION_FILENAME ) )
			{
				filenameVector.addElement( filename );
			}
		}

		String[] results = new String[filenameVector.size()];
		filenameVector.toArray( results );
		return results;
	}

	public static void rescanThemes()
	{
		debug( "ThemeManager: rescanThemes()" );

		//  Go and search from scratch in all sorts of random places that 
		//  themes might be laying around.
		//
		new ThemeScannerThread( sFileThemesMountPointPath ).search();
	}

	private static boolean exists( Theme theme )
	{
		synchronized (sThemeLock)
		{
			// Equality is by Theme.equals across all three lists, under sThemeLock because the
			// file list is swapped by the scanner thread.
			return sResourceThemesVector.contains( theme ) || sInstallableThemesVector.contains( theme ) || sFileThemesVector.contains( theme );
		}
	}

	/**
	 * Each rescan runs on a new thread, so several scans may overlap; the file list is published
	 * under sThemeLock.
	 */
	private static final class ThemeScannerThread implements Runnable
	{
		ThemeScannerThread( String fileThemesPath )
		{
			mFileThemesPath = fileThemesPath;
		}

		public void search()
		{
			Thread worker = new Thread( this, "ThemeScannerThread" );
			worker.start();
		}

		public final void run()
		{
			boolean found_themes = false;

			// Find the themes in the datastore
			//
			found_themes = scanDataStoreThemes();

			// Find the themes on the file system
			//
			String[] tmp_theme_filenames = null;

			if ( mFileThemesPath != null )
			{
				// Find the theme files.
				tmp_theme_filenames = findThemesInFileSystem( mFileThemesPath );
			}

			// Check to see if the themefilenames that we just found are the
			// same as what we last found, if so then don't bother.  This
			// will reduce the need to reload all the themes... save time...
			// save the planet.
			//
			if ( !equals( tmp_theme_filenames, sFileThemesFilenames ) )
			{
				Vector tmp_theme_vector = new Vector();

				// Load the specified themes.
				//
				if ( tmp_theme_filenames != null )
				{
					for ( int i = 0; i < tmp_theme_filenames.length; i++ )
					{
						String filename = tmp_theme_filenames[i];
						Theme theme = loadThemeFromFileSystem( filename );

						if ( theme != null )
						{
							tmp_theme_vector.addElement( theme );
							found_themes = true;
						}
						else
						{
							debug( "ThemeManager: Failed to load sd card theme: " + filename );
						}
					}

					//  sort the list of themes
					//
					if ( found_themes )
					{
						Collections.sort( tmp_theme_vector, sThemeByNameComparator );
					}
				}

				// Save what we found --
				//
				synchronized ( sThemeLock )
				{
					// Filenames and themes are replaced together under the lock so readers never
					// see one without the other.
					sFileThemesFilenames = tmp_theme_filenames;
					sFileThemesVector = tmp_theme_vector;
				}
			}

			// If we found a theme that we didn't already have notify folks
			//
			if ( found_themes )
			{
				EventManager.processEvent( new Event( -34467 ) );
			}
		}

		private final String[] findThemesInFileSystem( String rootDir )
		{
			final String THEMES_FOLDER = "themes";
			Vector filenameVector = new Vector();

			//  Assume that resource databases have a root dir of something
			//  like "themes/", where File doesn't like to start with
			//  "/". Since there currently isn't a way to check to see if we
			//  have a drive named "themes:", or "etc:", we'll just try to
			//  catch exceptions
			//
			try
			{
				File tmpFile = new File( rootDir );

				// Find all things right below the rootdir
				//
				String[] files = tmpFile.list();

				// A missing or unreadable directory makes list() return null; the resulting
				// exception is caught below and the scan returns whatever was found so far.
				for ( int i = 0; i < files.length; i++ )
				{
					// Only search in directories for this themes root.
					//
					if ( StringUtils.startsWithIgnoreCase( files[i], THEMES_FOLDER ) )
					{
						// Step through the dirs with themes placed inside
						//
						tmpFile = new File( FileUtils.makePath( rootDir, files[i] ) );
						String[] themesDirectories = tmpFile.list();

						// Search in the subdirectories of those themes for the
						// theme.txt file
						//
						for ( int j = 0; themesDirectories != null && j < themesDirectories.length; j++ )
						{
							// Goto the directory and ask for the conents
							//
							tmpFile = new File( FileUtils.makePath( rootDir, files[i], themesDirectories[j] ) );
							String[] themes = tmpFile.list();

							// Run through the list o' directories.  If they
							// have a filename that matches our theme file,
							// then add it to the theme list.
							//
							for ( int k = 0; themes != null && k < themes.length; k++ )
							{
								// A prefix match, so any entry whose name starts with "theme.txt"
								// counts as a theme description.
								if ( StringUtils.startsWithIgnoreCase( themes[k], THEME_DESCRIPTION_FILENAME ) )
								{
									debug( "ThemeManager: Found theme: " + FileUtils.makePath( rootDir, files[i], themesDirectories[j], themes[k] ) );
									filenameVector.addElement( FileUtils.makePath( rootDir, files[i], themesDirectories[j], themes[k] ) );
								}
							}
						}
					}
				}
			}
			catch ( Throwable ex )
			{
				debug( "ThemeManager: Caught exception scanning for themes in: " + rootDir );
				debug( "ThemeManager: ex=" + ex + "\n" );
			}

			// Handle the output
			//
			String[] results = new String[filenameVector.size()];
			filenameVector.toArray( results );
			return results;
		}

		private final Theme loadThemeFromFileSystem( String filename )
		{
			//  Get it from storage 
			//
			String descText = FileUtils.loadToString( filename );
			if ( descText == null )
			{
				return null;
			}

			//  Now load the actual file
			//
			return new FileTheme( filename, descText );
		}

		private final boolean equals( final String[] arr1, final String[] arr2 )
		{
			// Check for identical titles.
			if ( (arr1 == null) && (arr2 == null) )
			{
				return true;
			}

			// Exactly one null counts as different, so a scan after a mount or unmount always
			// reloads.
			if ( (arr1 == null) || (arr2 == null) )
			{
				return false;
			}
			return Arrays.equals( arr1, arr2 );
		}

		private String mFileThemesPath;
		private static String[] sFileThemesFilenames;
	}

	private static final class ThemeByNameComparator implements Comparator
	{
		public int compare( Object obj1, Object obj2 )
		{
			final Theme theme1 = (Theme)obj1;
			final Theme theme2 = (Theme)obj2;

			String name1 = (theme1 != null) ? theme1.getName() : null;
			String name2 = (theme2 != null) ? theme2.getName() : null;

			// Null themes or names sort as "?", so sorting never throws on a missing name.
			if ( name1 == null )
			{
				name1 = "?";
			}
			if ( name2 == null )
			{
				name2 = "?";
			}

			// Natural order, so "Theme 2" sorts before "Theme 10".
			return StringUtils.compareNaturalOrderIgnoreCase( name1, name2 );
		}
	}

	// DataStoreListener
	//
	private static final class DataStoreListener extends Listener
	{
		DataStoreListener( DataStore db )
		{
			// Registers to hear automatic sync notices on the theme store, such as a restore.
			db.setAutoSyncNotifyee( this );
		}

		public boolean receiveEvent( Event event )
		{
			boolean processed = true;

			switch ( event.type )
			{
			case EventType.EVENT_DATASTORE_RESTORED:  // datastore restored
				onDataStoreRestored();
				break;
			default:
				processed = super.receiveEvent( event );
				break;
			}
			return processed;
		}

		private void onDataStoreRestored()
		{
			// Tell the datastore that conflict resolution is done.
			sThemeDB.doneResolvingConflict();

			debug( "ThemeManager DataStoreListener::onDataStoreRestored - rescanning themes" );

			ThemeManager.rescanThemes();
		}
	}

	private static final class StorageListener extends Listener
	{
		StorageListener()
		{
			StorageManager.registerStorageDeviceListener( this );
		}

		public boolean receiveEvent( Event event )
		{
			boolean processed = true;

			switch ( event.type )
			{
			case EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED:  // storage device state changed
				onStorageDeviceStateChanged( event.what, (String)event.argument );
				break;

			default:
				processed = super.receiveEvent( event );
				break;
			}
			return processed;
		}

		private void onStorageDeviceStateChanged( int what, String diskPath )
		{
			MountPoint mountPoint = StorageManager.findMountByPath( diskPath );

			debug( "ThemeManager.onStorageDeviceStateChanged(" + what + ", " + diskPath );

			switch ( what )
			{
			case EventType.WHAT_STORAGE_DEVICE_MOUNTED:  // mounted
				debug( "ThemeManager: WHAT_STORAGE_DEVICE_MOUNTED" );
				// Only removable mounts are tracked, and a newer mount replaces the remembered
				// path.
				if ( mountPoint != null && mountPoint.isRemovable() )
				{
					sFileThemesMountPointPath = mountPoint.getPath();
					rescanThemes();
				}
				break;

			case EventType.WHAT_STORAGE_DEVICE_UNMOUNTED:  // unmounted
				debug( "ThemeManager: WHAT_STORAGE_DEVICE_UNMOUNTED: " + diskPath );
				// Unmounts of any other path are ignored, so the file themes are only dropped for
				// the tracked device.
				if ( (diskPath == null) || (sFileThemesMountPointPath == null) || !diskPath.equals( sFileThemesMountPointPath ) )
				{
					break;
				}
				sFileThemesMountPointPath = null;
				rescanThemes();
				break;
			}
		}
	}

	public interface Errors
	{
		static final int OK = 0;
		static final int ERROR_UNKNOWN = -1;
		static final int DELETE_CANCELLED = -2;
		static final int MAX_STORED_REACHED = -3;
		static final int THEME_ALREADY_INSTALLED = -4;
	}

	/**
	 * Upper bound on installed themes; the preference can lower it but never raise it.
	 */
	private static final int DEFAULT_MAX_CUSTOM_THEMES = 3;
	private static final int CMD_ADD_THEME = 1000;
	private static final int CMD_SHOW_DELETE_THEME_DIALOG = 2000;
	private static final int CMD_THEME_DIALOG_RESULT = 3000;

	private static final ThemeByNameComparator sThemeByNameComparator = new ThemeByNameComparator();

	private static Vector sInstallableThemesVector = new Vector();
	private static Vector sResourceThemesVector = new Vector();
	private static Vector sFileThemesVector = new Vector();
	private static Theme sDefaultTheme;
	private static Theme sActiveTheme;
	
	private static DataStore sThemeDB;
	private static DataStoreListener sDataStoreListener;
	private static StorageListener sStorageListener;

	private static String sFileThemesMountPointPath;
	private static Object sThemeLock = new Object();

	/**
	 * FIFO of CMD_ADD_THEME events waiting while a delete dialog is open.
	 */
	private static LinkedList sAddWorker = new LinkedList();
	private static ThemeManager sThemeManagerInstance;
	private static Dispatcher sDispatcher;

	private static boolean sInDialogToDelete = false;

	private static final boolean DEBUG_THEME_MANAGER = false;
	private static final String THEME_DESCRIPTION_FILENAME = "theme.txt";
	private static final String THEMES_DATA_STORE_NAME = "themeManager";

	private static void debug( String str )
	{
	}	
	// Max # Installed * / Getter / Setter /  Available
	//
	public static int getMaxInstallableThemes()
	{
        int maxAllowed = DEFAULT_MAX_CUSTOM_THEMES;
        try 
        {
            // Any failure reading the preference keeps the default of 3; a value of 5 is clamped
            // to 3, while 0 or less allows none.
            maxAllowed = Preferences.getIntValue( "max_themes_allowed", maxAllowed );
        } 
        catch( final Exception e ) {}
        
        if( maxAllowed > DEFAULT_MAX_CUSTOM_THEMES ) 
            maxAllowed = DEFAULT_MAX_CUSTOM_THEMES;
        
        return maxAllowed;
	}

	public synchronized static int getNumInstallableThemes()
	{
		synchronized ( sThemeLock )
		{
			return sInstallableThemesVector.size();
		}
	}

	public synchronized static Theme getInstallableTheme( int i )
	{
		synchronized ( sThemeLock )
		{
			return (Theme)sInstallableThemesVector.elementAt( i );
		}
	}

	public synchronized static boolean isSpaceAvailable()
	{
		return getNumInstallableThemes() < getMaxInstallableThemes();
	}

	public synchronized static int getNumResourceThemes()
	{
		return sResourceThemesVector.size();
	}

	public synchronized static Theme getResourceTheme( int i )
	{
		return (Theme)sResourceThemesVector.elementAt( i );
	}

	public synchronized static int getNumFileThemes()
	{
		synchronized ( sThemeLock )
		{
			return sFileThemesVector.size();
		}
	}

	public synchronized static Theme getFileTheme( int i )
	{
		synchronized ( sThemeLock )
		{
			return (Theme)sFileThemesVector.elementAt( i );
		}
	}

	private static void scanResourceThemes( ResourceDatabase resourceDB, int themeDirsResId, int themeNamesResId, boolean goodies_bundle )
	{
		String[] themeDirs = resourceDB.getStringArray( themeDirsResId );
		String[] themeNames = resourceDB.getStringArray( themeNamesResId );

		if ( (themeDirs != null) && (themeNames != null) )
		{
			// Create default themes; add them to the storage that ThemesEditor
			// checks for themes.
			//
			Hashtable theme2DirMap = new Hashtable();
			for ( int i = 0, N = themeNames.length; i < N; ++i )
			{
				// Assumes themeDirs is at least as long as themeNames; a shorter array throws
				// here.
				theme2DirMap.put( themeNames[i], themeDirs[i] );
			}

			// Look for themes
			String[] filenames = findThemesInResources( resourceDB, "themes/" );
			for ( int i = 0; i < filenames.length; ++i )
			{
				try
				{
					// Strips "themes/" and "/theme.txt", e.g. "themes/Ocean/theme.txt" gives
					// "Ocean"; a too-short name throws IllegalArgumentException-free
					// StringIndexOutOfBounds, which the catch below does not cover.
					String themeName = filenames[i].substring( "themes/".length(), filenames[i].length() - THEME_DESCRIPTION_FILENAME.length() - "/".length() );

					// if searching for a new theme found in goodies, 
					// check to see if it already exists, and if so, do not load it.
					//
					if ( goodies_bundle )
					{
						// Extra-bundle themes whose name matches an already loaded theme are
						// skipped, so built-in themes take precedence.
						if ( findThemeByName( themeName ) != null )
							continue;
					}

					String filename = "/" + filenames[i];
					String themeDir = (String)theme2DirMap.get( themeName );

					// Load the theme.txt from the resources
					Theme theme = loadThemeFromResources( resourceDB, filename, themeDir );
					if ( theme != null )
					{
						sResourceThemesVector.addElement( theme );

						// If this is the default theme, use it.
						//
						if ( themeName.equals( Strings.get( ThemeResources.ID_DEFAULT_THEME_DIR ) ) )
						{
							setDefaultTheme( theme );
						}
					}
					else
					{
						debug( "ThemeManager: Failed to load resource theme: " + filename );
					}
				}
				catch ( IllegalArgumentException e )
				{
				}
			}
		}
	}

	private static void scanExtraThemeResources()
	{
		// The extra themes bundle is optional; without it only built-in themes load.
		Bundle bundle = Bundle.findByClassName( "com.danger.themes.Themes" );
		if ( bundle == null )
			return;
		ResourceDatabase resourceDB = bundle.getResources();
		
		scanResourceThemes( resourceDB, 1, 2, true );
	}

	private static synchronized boolean scanDataStoreThemes()
	{
		// Clear the current installable themes, they'll be repopulated off
		// the datastore.
		//
		boolean foundStuff = false;
		
		// Clearing a non-empty list counts as a change, so listeners are notified even if nothing
		// is reloaded.
		if ( sInstallableThemesVector.size() != 0 )
		{
			sInstallableThemesVector.removeAllElements();
			foundStuff = true;
		}

		if ( sThemeDB != null )
		{
			int numRecords = sThemeDB.getRecordCount();

			for ( int i = 0; i < numRecords; ++i )
			{
				//  get the element from the datastore
				//
				byte[] tmpBytes = sThemeDB.getRecordData( i );

				if ( tmpBytes != null )
				{
					InstallableTheme newInstalledTheme = null;

					//  Use the bytes to create a theme and add it to vector
					//  -- these things should never throw, but catch it for
					//  safety
					//
					try
					{
						// The list position passed in is the store record index; a record that
						// fails to parse is skipped but its index is still used, so later themes
						// keep their true record numbers.
						newInstalledTheme = new InstallableTheme( tmpBytes, i );
					}
					catch ( Throwable t )
					{
					}

					// If theme creation fails, don't add it to list
					//
					if ( newInstalledTheme != null )
						if ( installThemeFromDataStore( newInstalledTheme ) )
							foundStuff = true;
				}
			}
		}

		if ( foundStuff )
		{
			Collections.sort( sInstallableThemesVector, sThemeByNameComparator );
		}

		return foundStuff;
	}

	public synchronized static Theme getDefaultTheme()
	{
		// Falls back to a built-in DefaultTheme when no resource theme was marked as default.
		if ( sDefaultTheme == null )
			sDefaultTheme = new DefaultTheme();
		return sDefaultTheme;
	}

	public synchronized static void setActiveTheme( Theme theme )
	{
		if ( theme == null )
			theme = getDefaultTheme();
		// Setting the same theme again does nothing and sends no change event.
		if ( sActiveTheme == theme )
            return; 
		sActiveTheme = theme;
		RingView.setThemeForAll( sActiveTheme );
		EventManager.processEvent( new Event( -34468 ) );
	}
	
	public synchronized static Theme getActiveTheme(){
		if ( sActiveTheme == null )
		{
			sActiveTheme = getDefaultTheme();
		}
		return sActiveTheme;
	}
	
	private static Theme loadThemeFromResources( ResourceDatabase resources, String filename, String internalThemeDirName )
	{
		String descText = null;
		descText = JavaResourceUtils.loadToString( resources, filename );
		if ( descText == null )
		{
			return null;
		}
		return new ResourcesTheme( resources, filename, descText, internalThemeDirName );
	}
	
	/**
	 * Finds a theme by its name in the resource, file and installable theme lists.
	 * @param name the theme name
	 * @return the theme, or null if none matches
	 */
	public synchronized static Theme findThemeByName(String name) {
	    	
	    	if (name == null)
	    	{
	    		return null;
	    	}
	        
	        // Searched in order resource, file, installable, so the first list wins on a duplicate
	        // name; matching is case-sensitive and a null name matches "?".
	        for(int i = 0; i < getNumResourceThemes(); i++) {
	            
	            Theme theme = getResourceTheme(i);
	            String themeName = theme.getName();
	            
	            if(themeName == null) themeName = "?";
	            
	            if(themeName.equals(name)) {
	                return theme; 
	            }
	        }
	        
	        for(int i = 0; i < getNumFileThemes(); i++) {
	            
	            Theme theme = getFileTheme(i);
	            String themeName = theme.getName();
	            
	            if(themeName == null) themeName = "?";
	            
	            if(themeName.equals(name)) {
	                return theme;
	            }
	        }
	        
	        for(int i = 0; i < getNumInstallableThemes(); i++) {
	            
	            Theme theme = getInstallableTheme(i);
	            String themeName = theme.getName();
	                        
	            if(themeName == null) themeName = "?";
	            
	            if(themeName.equals(name)) {
	                return theme;
	            }
	        }
	        
	        return null;
	    }
	
}
