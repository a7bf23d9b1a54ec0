/*
 * Holds one stored flag, read at construction as 0 or 1, or as 0 if the read throws. Setters
 * change only the current value; commit() writes it when it differs from the last committed value,
 * and rollback() restores that value.
 */
package danger.midlet;

import danger.app.SettingsDB;
import danger.app.SettingsDBException;

public class MIDletsSecuritySettings
{
	private SettingsDB	mMIDletsSecuritySettingsDB;
	private int initialAllowThirdParty = 0;
	private int currentAllowThirdParty;
	
	private static final String	MIDLETS_SECURITY_SETTINGS_DB =
										"MIDletsSecuritySettings";
	private static final String ALLOW_THIRD_PARTY	= "allow_third_party";
	
	public MIDletsSecuritySettings()
	{
		mMIDletsSecuritySettingsDB = new SettingsDB(MIDLETS_SECURITY_SETTINGS_DB, false, true);

		try
		{
			// Any nonzero stored value reads as 1, so 5 becomes 1.
			initialAllowThirdParty =
				(mMIDletsSecuritySettingsDB.getIntValue(ALLOW_THIRD_PARTY) != 0)
				? 1 : 0;
		}
		catch (SettingsDBException e)
		{
			initialAllowThirdParty = 0;
		}

		currentAllowThirdParty = initialAllowThirdParty;
	}
	
	void
	commit()
	{
		// The write is skipped when nothing changed.
		if (currentAllowThirdParty != initialAllowThirdParty)
		{
			mMIDletsSecuritySettingsDB.setIntValue(ALLOW_THIRD_PARTY, currentAllowThirdParty);
			initialAllowThirdParty = currentAllowThirdParty;
		}
	}

	void
	rollback()
	{
		currentAllowThirdParty = initialAllowThirdParty;
	}

	public int
	getAllowThirdParty()
	{
		return currentAllowThirdParty;
	}

	void
	setAllowThirdParty(int allow)
	{
		// Any nonzero argument is stored as 1.
		currentAllowThirdParty = (allow != 0) ? 1 : 0;
	}
}
