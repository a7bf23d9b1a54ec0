package danger.system;

import danger.app.Registrar;
import danger.ui.Screen;
import danger.ui.WindowManager;
import danger.util.DEBUG;

/** Common boot sequence, ending with the boot authentication. **/
public class BootCommon
{
    public static void run()
    {
	/* initialize device settings */
	DEBUG.p( "*** Restore device settings ***" );
	// Settings and preferences must be restored first, because the backlight choice below reads
	// them.
	Settings.restoreDeviceSettings();
	
	/* initialize preferences */
	DEBUG.p( "*** Restore device preferences ***" );
	Preferences.restorePreferences();
	
	if (LightManager.automaticBacklight()) {
	    LightManager.activateBacklight();
	} else {
	    LightManager.deactivateBacklight();
	}

	/* Initialize the titlebar before running the 
	   authentication code. */
	DEBUG.p( "*** Initialize Titlebar ***" );
	// The titlebar has to exist before the authentication UI draws.
	Screen.initializeTitlebar();

	/* initialize launcher and "prelaunch" apps */
	DEBUG.p( "*** LAUNCHER INIT ***" );
	Registrar.showChooser();
	Hardware.bootSuccess(); 

	/* let paint effect happen */
	WindowManager.waitForPaint();
	
	Registrar.prelaunchApps();

	DEBUG.p( "*** boot authentication ***" );
	Authentication.bootValidation();
    }
}
