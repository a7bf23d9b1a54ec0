/*
 * Base for a named protection domain giving allowed and default settings per permission index.
 */
package danger.midlet;

public abstract class ProtectionDomain
{
	private final String mName;

	ProtectionDomain(String name)
	{
		mName = name;
	}

	public String getName()
	{
		return mName;
	}

	public abstract int getAllowedSettings(int inumPerm);

	public abstract int getDefaultSetting(int inumPerm);
}
