/*
 * Runs the MIDlet security and preferences screens as a service for other bundles. A "launch" IPC
 * message names a bundle, whose manifest picks the preference and security records to edit;
 * resume() then takes checkpoints of both and shows the chosen screen. Events from the screens go
 * to load(), which rebuilds a radio group from the allowed-settings bits and records the
 * permission in mLastUIPerm. commit() later writes the selected radio button back under that
 * permission. Saving passes through findConflicts(), which may show a dialog before done() saves
 * and returns to the sender.
 */
package danger.midlet;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.RadioButton;
import danger.ui.RadioGroup;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.ui.View;

import javax.microedition.io.PushRegistry;

/**
 * mPreferenceInfo and mSecurityInfo stay null until a launch message arrives, so the events that
 * use them need a launch first.
 */
public final class MIDletServiceUI extends Application implements
	MIDPResources
{
	/**
	 * These are child view IDs, and one ID can name different controls on different screens. For
	 * example, CNTRL_ID_2 is the popup menu on the network screen but the radio group on the
	 * phone-calls screen.
	 */
	public static final int CNTRL_ID_1 =   70;
	public static final int CNTRL_ID_2 =   71;
	public static final int CNTRL_ID_3 =   72;
	public static final int CNTRL_ID_4 =   73;
	public static final int CNTRL_ID_5 =   74;
	public static final int CNTRL_ID_6 =   75;
	public static final int CNTRL_ID_7 =   76;


	/**
	 * These codes are passed as the provider code at registration and come back in event.what,
	 * which tells receiveEvent which service an IPC message was sent to.
	 */
	private static final int kWhat_MIDletSecurityService = 1;
	private static final int kWhat_MIDletPreferencesService = 2;

	private final ResourceDatabase mResources;

	private final ScreenWindow mOverview;
	private final ScreenWindow mPhoneCalls, mNetworkAccess, mLocalConnectivity,
							mStartingOtherApplications, mMessaging,
							mMultimediaCapture, mReadingPrivateData,
							mModifyingPrivateData, mLocation, mPreferences,
							mFileAccess, mMIDletsSecurity;
	
	private final DialogWindow mSecurityConflict, mLimitedSecurity;

	private ScreenWindow mOnResume;
	private PreferenceInfo mPreferenceInfo;
	private SecurityInfo mSecurityInfo;
	private Bundle mReturnTo;
	/**
	 * load() sets this and commit() reads it, so a selection is written under whichever permission
	 * was shown last.
	 */
	private int mLastUIPerm;

	/**
	 * These are taken in resume() and restored by event -40001, which discards edits made since
	 * the screen was shown.
	 */
	private Object mPreferenceCheckpoint, mSecurityCheckpoint;
	/**
	 * This has its own commit/rollback, separate from the two checkpoints above.
	 */
	private MIDletsSecuritySettings mMIDletsSecuritySettings = 
								   new MIDletsSecuritySettings();

	public
	MIDletServiceUI()
	{
		Registrar.registerProvider("midlet_security", this, kWhat_MIDletSecurityService);
		Registrar.registerProvider("midlet_preferences", this, kWhat_MIDletPreferencesService);
		// Class.forName initialises the class now, ahead of first use, so its SMS listener runs on
		// this application's thread (a class literal alone would not initialise it).
		try
		{
			Class.forName(PushRegistry.class.getName());	// preload PushRegistry class
		}
		catch (ClassNotFoundException e)
		{
		}

		mResources = getBundle().getResources();
		mOverview = mResources.getScreen(-10036, this);
		mPhoneCalls = mResources.getScreen(-10037, this);
		mNetworkAccess = mResources.getScreen(-10038, this);
		mLocalConnectivity = mResources.getScreen(-10039, this);
		mStartingOtherApplications = mResources.getScreen(-10040, this);
		mMessaging = mResources.getScreen(-10041, this);
		mMultimediaCapture = mResources.getScreen(-10042, this);
		mReadingPrivateData = mResources.getScreen(-10071, this);
		mModifyingPrivateData = mResources.getScreen(-10043, this);
		mLocation = mResources.getScreen(-10068, this);
		mPreferences = mResources.getScreen(-10060, this);
		mSecurityConflict = mResources.getDialog(-10078, this);
		mLimitedSecurity = mResources.getDialog(-10079, this);
		mFileAccess = mResources.getScreen(-10086, this);
		mMIDletsSecurity = mResources.getScreen(-10094, this);
		
		// Each screen passed to load() gets a child-ID ceiling of 255, above the ID 254 that
		// load() gives its extra radio button.
		mPhoneCalls.setMaxChildID( 255 );
		mNetworkAccess.setMaxChildID( 255 );
		mLocalConnectivity.setMaxChildID( 255 );
		mStartingOtherApplications.setMaxChildID( 255 );
		mMessaging.setMaxChildID( 255 );
		mMultimediaCapture.setMaxChildID( 255 );
		mReadingPrivateData.setMaxChildID( 255 );
		mModifyingPrivateData.setMaxChildID( 255 );
		mLocation.setMaxChildID( 255 );
		mFileAccess.setMaxChildID( 255 );
	}

	@Override
	public void
	resume()
	{
		// mOnResume is null until a launch; checkpoints are retaken on every resume, so a cancel
		// reverts to the state at that point.
		if (mOnResume != null)
		{
			mPreferenceCheckpoint = mPreferenceInfo.checkpoint();
			mSecurityCheckpoint = mSecurityInfo.checkpoint();
			mOnResume.show();
		}
	}

	@Override
	public boolean
	receiveEvent(Event event)
	{
		switch (event.type)
		{
			case -40012:
				toggleThirdParty();
				return true;
			
			case -40010:
				done();
				return true;

			// The front screen's selection is committed before event.data picks the next screen. A
			// value matching no case still commits but loads nothing. For example, data 26 loads
			// the network screen with the flag true, while data 1 loads it with the flag false.
			case -40003:
			case -40002:
				commit();
					// pick the screen for the permission; the flag disables
					// the "connect without prompt" button on that screen
				switch (event.data)
				{
					case 1:
					case 3:
					case 4:
					case 26:
					case 38:
					case 41:
					case 255:
						load(mNetworkAccess, event.data,
								event.data == 26,
								CNTRL_ID_2, CNTRL_ID_3);
						break;

					// Passing 0 skips the popup menu lookup; the radio group sits at CNTRL_ID_2
					// here.
					case 2:
						load(mPhoneCalls, event.data, true,
								0, CNTRL_ID_2);
						break;
						
					case 8:
					case 27:
					case 36:
					case 37:
					case 39:
					case 40:
						load(mLocalConnectivity, event.data,
							event.data == 27,
							CNTRL_ID_2, CNTRL_ID_3);
						break;
						
					case 28:
						load(mStartingOtherApplications, event.data, true,
								0, CNTRL_ID_2);
						break;
						
					case 10:
					case 12:
					case 29:
					case 33:
						load(mMessaging, event.data,
								event.data == 29,
								CNTRL_ID_2, CNTRL_ID_3);
						break;
						
					case 18:
					case 19:
					case 30:
						load(mMultimediaCapture, event.data,
								event.data == 30,
								CNTRL_ID_2, CNTRL_ID_3);
						break;
						
					case 20:
					case 21:
					case 22:
					case 31:
					case 45:
						load(mReadingPrivateData, event.data,
								event.data == 31,
								CNTRL_ID_2, CNTRL_ID_3);
						break;

					case 23:
					case 24:
					case 25:
					case 32:
					case 46:
					case 47:
					case 48:
						load(mModifyingPrivateData, event.data,
								event.data == 32,
								CNTRL_ID_2, CNTRL_ID_3);
						break;
						
					case 42:
					case 44:
					case 49:
						load(mLocation, event.data,
								event.data == 49,
								CNTRL_ID_2, CNTRL_ID_3);
						break;
						
					case 50:
					case 51:
					case 52:
						load(mFileAccess, event.data,
								event.data == 50,
								CNTRL_ID_2, CNTRL_ID_3);
						break;
				}
				return true;

			// This is the cancel path: nothing is saved and all three stores go back to their last
			// committed state.
			case -40001:
				mMIDletsSecuritySettings.rollback();
				mPreferenceInfo.revert(mPreferenceCheckpoint);
				mSecurityInfo.revert(mSecurityCheckpoint);
				Registrar.bringToForeground(mReturnTo);
				return true;

			// findConflicts() either shows a dialog and waits, or saves and returns to the caller.
			case -40000:
				mMIDletsSecuritySettings.commit();
				commit();
				findConflicts();
				return true;

			// The menu item's title becomes the device name, and event.data carries the packed
			// dimensions stored with it.
			case -40004:
			{
				String title = ((MenuItem) event.argument).getTitle();
				mPreferenceInfo.setDeviceName(title);
				mPreferenceInfo.setPackedDimensions(event.data);
				setDevicePopup(title);
				return true;
			}
			
			case -40005:
			{
				CheckBox mCheckBox;
				mCheckBox = (CheckBox) mPreferences.getDescendantWithID( CNTRL_ID_6 );
				mPreferenceInfo.setTwelvePad(mCheckBox.getValue() == 1);
				return true;
			}
			
			// The check is rerun after the dialog's choice, so a remaining conflict can bring up
			// another dialog.
			case -40009:
				conflictResolved();
				findConflicts();
				return true;
								
			// Which record is reset depends on the screen the launch chose, but both are saved
			// either way.
			case -40006:
				if (mOnResume == mOverview)
					mSecurityInfo.restoreDefaults();
				else
					mPreferenceInfo.restoreDefaults();
				mSecurityInfo.save();
				mPreferenceInfo.save();
				Registrar.bringToForeground(mReturnTo);
				return true;

			case 32810:
				loadMIDletsSecurity();
				return true;

			// Only a "launch" action with a positive bundle_id naming an existing bundle is
			// handled; anything else falls through to super.receiveEvent.
			case -34:
				switch (event.what)
				{
					case kWhat_MIDletSecurityService:
					case kWhat_MIDletPreferencesService:
					{
						IPCIncoming incoming = (IPCIncoming) event.argument;
						IPCMessage m = incoming.getMessage();
						if ("launch".equals(m.findString("action")))
						{
							int package_id = m.findInt("bundle_id");
							if (package_id > 0)
							{
								Bundle bundle = Bundle.findByID(package_id);
								if (bundle != null)
								{
									Manifest manifest = Manifest.getManifest(bundle, false);
									setMIDlet(bundle,
										manifest.getStringAttribute("MIDlet-Vendor"),
										manifest.getStringAttribute("MIDlet-Name"),
										manifest.getStringAttribute("MIDlet-Version"),
										manifest.getStringAttribute("com.danger.MIDlet-Protection-Domain"));

									// bringToForeground() leads to resume(), which shows this
									// screen.
									mOnResume = (event.what == kWhat_MIDletSecurityService) ?
										mOverview : mPreferences;
									mReturnTo = incoming.getSender();
									bringToForeground();

									// A nested event lets the caller open a specific screen
									// directly. A zero event_data leaves ev.data unset.
									int eventType = m.findInt("event_type");
									if (eventType != 0)	// if there's a nested event
									{
										Event ev = new Event(this, eventType);
										int data = m.findInt("event_data");
										if (data != 0)
											ev.data = data;
										sendEvent(ev);
									}
									
									return true;
								}
							}
						}
						break;
					}
				}
				break;
		}
		return super.receiveEvent(event);
	}

	private void
	setMIDlet(Bundle bundle, String vendor, String name, String version, String protectionDomain)
	{
		// Preferences are keyed by bundle, vendor and name, and security by vendor, name and
		// protection domain; the version is used only for display.
		mPreferenceInfo = PreferenceInfo.getPreferenceInfo(bundle, vendor, name);
		mSecurityInfo = SecurityInfo.getSecurityInfo(vendor, name, protectionDomain);

		// For example, "Game" with "1.0" becomes "Game 1.0"; if either string is empty the name is
		// shown unchanged.
		if (name.length() > 0 && version.length() > 0)
			name = name + ' ' + version;
		StaticText staticText = (StaticText) mOverview.getDescendantWithID(CNTRL_ID_1);
		StaticText o_staticText = (StaticText) mPreferences.getDescendantWithID(CNTRL_ID_1);
				
		if (staticText != null)
			staticText.setText(name);
		if (o_staticText != null)
			o_staticText.setText(name);

		setDevicePopup(mPreferenceInfo.getDeviceName());

		CheckBox checkBox = (CheckBox) mPreferences.getDescendantWithID(CNTRL_ID_6);
		checkBox.setValue(mPreferenceInfo.getTwelvePad() ? 1 : 0);
	}
	
	private void
	loadMIDletsSecurity()
	{
		// The checkbox shows the uncommitted current value, which may differ from what is stored.
		CheckBox checkBox = (CheckBox) mMIDletsSecurity.getDescendantWithID(CNTRL_ID_3);
		checkBox.setValue( mMIDletsSecuritySettings.getAllowThirdParty() );
		mMIDletsSecurity.show();
	}

	private void	
	toggleThirdParty()
	{
		CheckBox checkBox = (CheckBox) mMIDletsSecurity.getDescendantWithID(CNTRL_ID_3);
		// This changes only the in-memory value; it is persisted by event -40000 and discarded by
		// -40001.
		mMIDletsSecuritySettings.setAllowThirdParty(checkBox.getValue());
	}

	/**
	 * An ID of 0 skips that control. disableAutoConnect greys out the ID-254 button if one is
	 * added.
	 */
	private void
	load(ScreenWindow mWindow, int perm, boolean disableAutoConnect,
						int mMenuFieldID, int mGroupFieldID)
	{
			// get the popup menu
		PopupMenu mMenu = (mMenuFieldID > 0) ?
			(PopupMenu) mWindow.getDescendantWithID(mMenuFieldID):
			null;

			// get the radio button group
		RadioGroup mGroup = (mGroupFieldID > 0) ?
			(RadioGroup) mWindow.getDescendantWithID(mGroupFieldID):
			null ;
		
		
				// remember the permission
				// so we can use the data during commit()
		mLastUIPerm = perm;

			// if available, mark the proper menu
		if (mMenu != null)
			mMenu.setValueWithItemID(perm);
		
		if (mGroup != null)
		{
			// The UI permission is mapped to its standard form, then to its group, to get the
			// bitmask of settings the security record allows.
			int standardPerm = MIDletSecurityManager.uiToStandard(perm);
			int permissionGroup =
				MIDletSecurityManager.getPermissionGroup(standardPerm);
			int allowedSettings =
				mSecurityInfo.getAllowedSettings(permissionGroup);
			
				// determine how many radio buttons
				// will be displayed
			int numberOfSettingsAllowed = 0;
			
			// Each bit among 16, 8, 4 and 2 adds one button, and eight of the screens add one more
			// for ID 254. For example, allowedSettings 0x18 on the network screen gives three
			// buttons: 16, 8 and 254.
			if ((allowedSettings & 0x10) != 0)
				numberOfSettingsAllowed++;
			
			if ((allowedSettings & 8) != 0)
				numberOfSettingsAllowed++;
			
			if ((allowedSettings & 4) != 0)
				numberOfSettingsAllowed++;
				
			if ((allowedSettings & 2) != 0)
				numberOfSettingsAllowed++;
				
			if (mWindow== mNetworkAccess
				|| mWindow == mLocalConnectivity
				|| mWindow == mMessaging
				|| mWindow == mMultimediaCapture
				|| mWindow == mReadingPrivateData
				|| mWindow == mModifyingPrivateData
				|| mWindow == mLocation
				|| mWindow == mFileAccess)
					numberOfSettingsAllowed++;

			// only rebuild the radio group when
			// at least one setting is offered
			if (numberOfSettingsAllowed > 0)
			{
				// The arrays are filled in the same bit order used for counting, so i ends exactly
				// at numberOfSettingsAllowed.
				String [] labels = new String [numberOfSettingsAllowed];
				int [] values = new int [numberOfSettingsAllowed];

				int i = 0;

				if ((allowedSettings & 0x10) != 0)
				{
					labels[i] = mResources.getString(-10072);
					values[i] = 16;
					i++;
				}

				if ((allowedSettings & 8) != 0)
				{
					labels[i] = mResources.getString(-10073);
					values[i] = 8;
					i++;
				}

				if ((allowedSettings & 4) != 0)
				{
					labels[i] = mResources.getString(-10074);
					values[i] = 4;
					i++;
				}

				if ((allowedSettings & 2) != 0)
				{
					labels[i] = mResources.getString(-10075);
					values[i] = 2;
					i++;
				}

					// if the window supports the specialized
					// "Connect without prompt for this connection"
					// operation, then add that button
				if (mWindow== mNetworkAccess
					|| mWindow == mLocalConnectivity
					|| mWindow == mMessaging
					|| mWindow == mMultimediaCapture
					|| mWindow == mReadingPrivateData
					|| mWindow == mModifyingPrivateData
					|| mWindow == mLocation
					|| mWindow == mFileAccess)
				{
					labels[i] = mResources.getString(-10076);
					values[i] = 254;
					i++;
				}

				(mGroup).removeAllChildren();
				(mGroup).setWidth(0);
				(mGroup).setLabels(null, labels, values, 0, 0, true );
				
				// The current setting is preselected after being converted from its standard value
				// to a radio ID.
				int standardSetting= mSecurityInfo.getSetting(standardPerm);
				int uiSetting = MIDletSecurityManager.standardToUI(standardSetting);
				
				if (mMenu == null)
					mGroup.setFocusedChild(mGroup.getFirstChild());
				mGroup.selectItemWithID(uiSetting);
			}
		}

			// turn off the specialized "Connect without prompt for 
			// this connection" if the window does not allow it
		RadioButton mRB = (mGroup != null) ?
			(RadioButton) mGroup.getDescendantWithID(254)
			:
			null;
		// The 254 button exists only when added above. On the network screen with data 26 it is
		// shown but disabled.
		if (mRB != null)
			mRB.setEnabled(!disableAutoConnect);

			// select the marked item of the optional popup menu
			// and place it below the radio group
		View targetItem = mWindow.getDescendantWithID(CNTRL_ID_7);
		// The first marked item becomes the value; setting a to itemCount() ends the loop after
		// that match.
		if (targetItem instanceof PopupMenu)
		{
			PopupMenu mPM;
			mPM = (PopupMenu) targetItem;
			for (int a = 0; a< mPM.itemCount(); a++)
				if (mPM.getItem(a).isMarked())
				{
					mPM.setValue(a);
					a = mPM.itemCount();
				}
			// The menu is placed 2 pixels below the radio group's frame.
			mPM.setTop(mGroup.getFrame().bottom + 2);
		}
		
		mWindow.show();
	}

	private void
	setDevicePopup(String deviceName)
	{
		PopupMenu popupMenu = (PopupMenu) mPreferences.getDescendantWithID(CNTRL_ID_5);
		if (popupMenu != null)
		{
			// The value is reset to -1 before the device name is put in the title.
			popupMenu.setValue(-1);
			popupMenu.setTitle(deviceName);
		}
	}

	/**
	 * The radio group is chosen by the front screen: CNTRL_ID_2 on phone calls and starting other
	 * applications, CNTRL_ID_3 on the other eight. Any other screen leaves uiPerm at 0, and
	 * nothing is written.
	 */
	private void
	commit()
	{
			// initialize to editing none
		int uiPerm = 0;

			// determine which origin screen this
			// operation came from
		ScreenWindow mWindow= getFrontScreenWindow();

		RadioGroup mGroup;
		
			// select the proper radioGroup field to get
			// the security setting from
		if (mWindow== mPhoneCalls
			|| mWindow== mStartingOtherApplications)
			uiPerm = CNTRL_ID_2;
		else
		if (mWindow== mNetworkAccess
			|| mWindow == mLocalConnectivity
			|| mWindow == mMessaging
			|| mWindow == mMultimediaCapture
			|| mWindow == mReadingPrivateData
			|| mWindow== mModifyingPrivateData
			|| mWindow == mLocation
			|| mWindow == mFileAccess)
			uiPerm = CNTRL_ID_3;

		mGroup = (uiPerm > 0) ?
			(RadioGroup) mWindow.getDescendantWithID(uiPerm):
			null;
		
			// if the mGroup object was obtained, then
			// a selection exists and it needs to
			// be copied back into the security table
		if (mGroup != null)
		{
				// convert the UI setting of this operation into
				// its standard mapping in the security table
			int standardPerm = MIDletSecurityManager.uiToStandard(mLastUIPerm);

			uiPerm = mGroup.getIDOfSelectedItem();
			int standardSetting = MIDletSecurityManager.uiToStandard(uiPerm);
			mSecurityInfo.setSetting(standardPerm, standardSetting);
		}
	}

	private void
	findConflicts()
	{
		// The preferences screen skips both checks and saves directly.
		if (getFrontScreenWindow() != mPreferences)
		{
			if (mSecurityInfo.getSetting(28) == 16
					&& mSecurityInfo.getSetting(26) == 16)
			{
				mSecurityConflict.show();
				return;
			}
			else
			if ((mSecurityInfo.getSetting(26) == 16
					|| mSecurityInfo.getSetting(29) == 16
					|| mSecurityInfo.getSetting(27) == 16)
					&& (mSecurityInfo.getSetting(30) == 16
						|| mSecurityInfo.getSetting(31) == 16
						|| mSecurityInfo.getSetting(49) == 16)
					|| mSecurityInfo.getSetting(50) == 16)
							{
								mLimitedSecurity.show();
								return;
							}
		}

		done();
	}
	
	private void
	conflictResolved()
	{
		int id = CNTRL_ID_2;
		RadioGroup radioGroup = (RadioGroup) mSecurityConflict.getDescendantWithID(id);
		int	kept = radioGroup.getIDOfSelectedItem();
		// The selected button's permission is kept and the other of 26 and 28 is set to 8. For
		// example, a kept 26 sets 28 to 8, and any other result sets 26 to 8.
		int standardPerm = MIDletSecurityManager.uiToStandard(kept);
		standardPerm = standardPerm == 26
						? 28
						: 26;
		mSecurityInfo.setSetting(standardPerm, 8);
	}

	private void
	done()
	{
		// Both records are saved, then the bundle that sent the launch message is brought forward.
		mPreferenceInfo.save();
		mSecurityInfo.save();
		Registrar.bringToForeground(mReturnTo);
	}
}
