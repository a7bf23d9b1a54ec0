package danger.util;

import danger.system.Preferences;

/**
	This is defines a set of automagic rules that govern the 
	operation of various shortcut features.  The settings are unified
	and saved into the preference file.

	This is a singleton.
*/

public final class ShortcutRules
{

	/* Public API */

	/**
		Singleton init.
	*/
	private ShortcutRules()
	{
		restore();
	}
	
	/**
		Create a new instance.
	*/
	static void initialize()
	{
		getInstance();
	}
	
	/**
		Get the singleton.
	*/
	public static ShortcutRules getInstance()
	{
		// Lazy creation is locked so two threads cannot each build and restore an instance.
		synchronized (ShortcutRules.class) {
			if (sMe == null)
				sMe = new ShortcutRules();
		}
		
		return sMe;
	}

	/**
		Writes the rules out to the preferences.
	*/
	public void save()
	{
		Preferences.setIntValue("AUTOTEXTFLAGS", sFlags);
	}

	/**
		Restores the rules from the preferences.
	*/
	public void restore()
	{
		// When nothing is stored, both auto-capitalization and auto-replace start enabled (0x01 +
		// 0x02 = 0x03).
		sFlags = Preferences.getIntValue("AUTOTEXTFLAGS", 
				AUTO_CAPITALIZATION + AUTO_REPLACE);
	}

	/**
		On-the-fly auto-capitalization.
	*/
	public boolean getAutoCapitalization()
	{
		return (sFlags & AUTO_CAPITALIZATION) != 0;
	}
	
	/**
		On-the-fly auto-capitalization.
	*/
	public void setAutoCapitalization(boolean doIt)
	{
		setFlag(AUTO_CAPITALIZATION, doIt);
	}

	/**
		On-the-fly auto-replacement support.
	*/
	public boolean getAutoReplace()
	{
		return (sFlags & AUTO_REPLACE) != 0;
	}
	
	/**
		On-the-fly auto-replacement support.
	*/
	public void setAutoReplace(boolean doIt)
	{
		setFlag(AUTO_REPLACE, doIt);
	}


	/* Local members and methods */

	/**
		Sets the flag in the flags of this ruleset.
	*/
	private static void setFlag(int flag, boolean doIt)
	{
		// Changes only the in-memory flags; save() must be called to persist them.
		if (doIt)
			sFlags |= flag;
		else
			sFlags &= ~flag;
	}

	private static ShortcutRules sMe = null;

	private static int sFlags;	

	// Auto-text settings
	private static final int AUTO_CAPITALIZATION = 0x01;
	private static final int AUTO_REPLACE = 0x02;
}
