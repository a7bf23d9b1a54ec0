package danger.midlet;

import danger.app.Application;
import danger.util.WeakIdentityHashtable;

import javax.microedition.lcdui.Display;

/**
 * One AppInfo per Application, created lazily and shared; every field is fixed at construction, so
 * later changes to the manifest or settings are not seen until a new Application exists.
 */
public final class AppInfo {
    
    // There is one AppInfo object per Application
    final Application       app;
    
    // Manifest of this AppInfo object (null if AppInfo is not a MIDlet app)
    final Manifest          manifest;
    
    // The cached MIDlet Display
    final Display           display;
    
    // For use in keying off of preferences and security policy
    final String            vendorName, suiteName;
    // Loaded preferences for MIDlet midlets (null if not a MIDlet)
    final PreferenceInfo preferenceInfo;
    
    // Permissions granted to MIDlet midlets (null if not a MIDlet)
    private final SecurityInfo securityInfo;
    // cache for untrusted MIDlet Suites
    private final SecurityInfo securityInfoUntrusted;
    
    /**
     * Keys are held weakly by identity, so an entry goes away with its Application and two
     * equal-but-distinct apps never share an AppInfo.
     */
    private static final WeakIdentityHashtable sAppInfos = 
        new WeakIdentityHashtable();
    
    public static AppInfo getAppInfo() {
        return getAppInfo(Application.getCurrentApp());
    }
    
    // Get the AppInfo for a particular Application.
    static AppInfo getAppInfo(Application app) {
        // Lookup and insert run under one lock so two threads cannot each build an AppInfo for the
        // same app.
        synchronized(sAppInfos) {
            AppInfo info = (AppInfo)sAppInfos.get(app);
            
            if(info == null) {
                info = new AppInfo(app);
                sAppInfos.put(app, info);
            }
            return info;
        }
    }
    
    private AppInfo(Application a) {
        // Cache values
        app = a;
        if(app instanceof MIDletApplication) {
            final MIDletApplication midletApp = (MIDletApplication)app;
        
            // Cache values
            manifest = Manifest.getManifest(midletApp);
            // The Display is taken from the MIDlet current at construction time and cached; it is
            // not refreshed if the current MIDlet changes.
            display = Display.getDisplay(midletApp.getCurrentMIDlet());
            vendorName = manifest.getStringAttribute("MIDlet-Vendor");
            suiteName = manifest.getStringAttribute("MIDlet-Name");
            preferenceInfo = 
                PreferenceInfo.getPreferenceInfo(app.getBundle(), 
                                                 vendorName, suiteName);
            // The granted domain comes from the manifest's protection-domain attribute, keyed by
            // vendor and suite name.
            securityInfo = SecurityInfo.getSecurityInfo(vendorName,suiteName,
                                                        manifest.getStringAttribute(
                                                         "com.danger.MIDlet-Protection-Domain"));
            securityInfo.computePermissionsFromSettings();
            // A trusted third-party suite also gets an untrusted-domain SecurityInfo, so
            // getSecurityInfo can fall back to it when third-party access is switched off.
            if (manifest.isTrustedThirdParty()) {
                securityInfoUntrusted = 
                    SecurityInfo.getSecurityInfo(vendorName, suiteName, null);
                securityInfoUntrusted.computePermissionsFromSettings();
            } else {
                securityInfoUntrusted = null;
            }
        } else {
            manifest = null;
            display = null;
            vendorName = suiteName = null;
            preferenceInfo = null;
            securityInfo = null;
            securityInfoUntrusted = null;
        }
    }
    
    // Return the access permission for a certain system resource
    int getPermission(int permission) {
        // The effective info decides whether the untrusted cap applies, while the base permission
        // is always read from the granted domain.
        final SecurityInfo info = getSecurityInfo();
        int perm = getPermission(permission, securityInfo);
        // Only when the fallback is in force does the untrusted result matter, and then only a 0
        // from it overrides.
        if (securityInfo != null && securityInfoUntrusted != null && info == securityInfoUntrusted) {
            int perm2 = getPermission(permission, securityInfoUntrusted);
            // Intersection: if the untrusted domain forbids access, then the 
            // finer-grained control is irrelevant
            if(perm2 == 0)
                perm = perm2;
        }    
        
        return perm;
    }
    
    /**
     * Returns 1 for a non-MIDlet (no security info), 0 for a number outside 0..52 or one the
     * manifest does not request, otherwise the stored value with group fallback.
     */
    private int getPermission(int permission, SecurityInfo info) {
        if(info == null)
            return 1;
        
        if(permission < 0 || 
            permission >= 53)
            return 0;
        
        // The manifest check applies to every domain except the untrusted one.
        if( ! (info.getProtectionDomain() instanceof UntrustedDomain) && 
                ! manifest.checkPermission(
                MIDletSecurityManager.getPermissionName(permission)))
            return 0;
        
        int ret = info.getPermission(permission);
        // -1 means no entry for this permission, so the value of its group is used; if there is no
        // group the -1 is returned.
        if(ret == -1) {
            int group = MIDletSecurityManager.getPermissionGroup(permission);
            if(group != -1) {
                ret = info.getPermission(group);
            }
        }
        
        return ret;
    }
    
    // Return the settings for a certain system resource
    int getSetting(int permission) {
        // Returns 16 for non-MIDlets and 2 for a number outside 0..52; otherwise the setting,
        // falling back to the group when it is -1.
        final SecurityInfo info = getSecurityInfo();
        
        if(info == null)
            return 16;
        
        if(permission < 0 || 
            permission >= 53)
            return 2;
        
        int ret = info.getSetting(permission);
        if(ret == -1) {
            int group = MIDletSecurityManager.getPermissionGroup(permission);
            if(group != -1) {
                ret = info.getSetting(group);
            }
        }
        
        return ret;
    }
    
    // return the allowed settings for a certain system resource
    int getAllowedSettings(int permission) {
        final SecurityInfo info = getSecurityInfo();
        return (info != null)?
            info.getAllowedSettings(permission) :
            30;
    }
    
    public PreferenceInfo getPreferenceInfo() {
        return preferenceInfo;
    }
    
    public boolean isUntrusted() {
        SecurityInfo si = getSecurityInfo();
        return si != null && si.getProtectionDomain() == 
            ProtectionDomains.getUntrustedDomain();
    }

    /**
     * Returns the security info to be used for this app.
     * If "thirdParty" is not allowed, only the untrusted domain will be 
     * used, not the actual domain.
     */
    SecurityInfo getSecurityInfo() {
        // The fallback to the untrusted info is re-evaluated on every call, so a change to the
        // allow-third-party setting takes effect without rebuilding AppInfo.
        SecurityInfo si = securityInfo;
        
        // apply blanket off setting
        if (si != null && securityInfoUntrusted != null && 
            manifest.isTrustedThirdParty() && 
            new MIDletsSecuritySettings().getAllowThirdParty() == 0) {

            si = securityInfoUntrusted;
        }
        return si;
    }
}
