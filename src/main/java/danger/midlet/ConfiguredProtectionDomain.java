/*
 * Holds per-group allowed and default settings read from configuration, stored in ten slots chosen
 * by MIDletSecurityManager.downSampleGroup. A slot left at 0 counts as unset, and lookups then
 * fall back to the untrusted domain's values.
 */
package danger.midlet;

public class ConfiguredProtectionDomain extends ProtectionDomain
{
    // the following are indexed by integer from 0-9
    private final int[] mAllowed = new int[10];
    private final int[] mDefault = new int[10];

    ConfiguredProtectionDomain(String domain)
    {
        super(domain);
    }

    /**
     * A negative slot or a zero entry defers to the untrusted domain, so this domain only
     * overrides groups that addSetting filled in.
     */
    public int getAllowedSettings(int permission)
    {
        int p = MIDletSecurityManager.downSampleGroup(permission);
        return ((p >= 0) && (mAllowed[p] > 0)) ? mAllowed[p] : 
            ProtectionDomains.getUntrustedDomain().getAllowedSettings(permission);
    }

    public int getDefaultSetting(int permission)
    {
        int p = MIDletSecurityManager.downSampleGroup(permission);
        return ((p >= 0) && (mDefault[p] > 0)) ? mDefault[p] : 
            ProtectionDomains.getUntrustedDomain().getDefaultSetting(permission);
    }

    void addSetting(String groupName, int allowed, int dflt) 
    {
        int group = MIDletSecurityManager.getPermissionGroup(
            MIDletSecurityManager.getPermissionNum(groupName));
        int p = MIDletSecurityManager.downSampleGroup(group);
        // Group names that down-sample to no slot leave the domain unchanged.
        if (p == -1) {
            return;
        }
        
        // each setting also allows all weaker ones
        switch(allowed) {
        // Fall-through ORs in every lower flag: 16 becomes 30, 8 becomes 14, 4 becomes 6, and any
        // other value is stored as given.
        case 16:
            allowed |= 8;
        case 8:
            allowed |= 4;
        case 4:
            allowed |= 2;            
        }
        mAllowed[p] = allowed;
        mDefault[p] = dflt;
    }
}
