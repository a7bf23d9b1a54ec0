/*
 * Carries customer-care commands between the device and the service as a Storable object.
 * readFromStream decodes a command short, followed by a code short for the lock and master-code
 * commands, and executeCommand then acts on it: locking, unlocking, storing the master code,
 * clearing settings, removing developer overrides or rebooting. init sends a master-code request
 * when Settings holds none. writeToStream writes only the command short, so that request carries
 * no code.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;
import danger.lock.SystemLockManager;
import danger.util.DEBUG;

import java.io.IOException;

public class CustomerCareTools implements Storable, SystemStrings, ResourceIDs
{
    /**
     * Set by the constructor or by readFromStream; executeCommand does nothing for values no case
     * matches, including kCmd_None.
     */
    short   mCommand;
    
    // lock commands
    short   mMasterPrivacyLockCode;
    /**
     * Holds the code read for both the lock and the master-code commands.
     */
    short   mPrivacyLockCode;

    //  commands
    static final short kCmd_None             = 0;     // no command, here for completeness

    // lock command 
    static final short kCmd_LockDevice       = -1;    // lock device, requires private lock code field
    static final short kCmd_UnlockDevice     = -2;    // unlock device
    static final short kCmd_MasterSecurityCode = -3;  // sync master security code, requires master security code

    // data clearing
    static final short kCmd_ClearUserFlashData = -4;
    static final short kCmd_ClearFlashAuthData = -5;
    static final short kCmd_ClearFlashBrowserData = -6;

    // developer key tracking
    static final short kCmd_RemoveDeveloperKey = -7;
    static final short kCmd_DisableDeveloperKey = -8;
    
    // device status
    static final short kCmd_DeviceStatus = -9;
    
    // reset backing store data
    static final short kCmd_ResetBackingStoreData = -10;
    
    // general
    static final short kCmd_RestartDevice    = -100;  // restart device
    
    static final boolean IS_DEBUG = true;
    
    public CustomerCareTools() {}
    
    public CustomerCareTools( short command )
    {
        mCommand = command;
    }
    
    static void init()
    {
        // if there is no master security code, try to retreive it from the service...
        if ( Settings.getDeviceMasterCode() == null )
        {
            // Runs only when no master code is stored, so a device that already has one sends
            // nothing.
            requestMasterCode();
        }
    }
    
    // attempt to acquire the master security code from the service
    static void requestMasterCode()
    {
        Service.send( new CustomerCareTools( kCmd_MasterSecurityCode ) );
    }
    
    // execute the command
    void executeCommand()
    {
        switch ( mCommand )
        {
            case kCmd_LockDevice:
                if ( mPrivacyLockCode > 0 )
                {
                    // Formats the code as three digits: 7 becomes "00" + 7 = "007", and 1234
                    // becomes "001234", cut to its last three characters, "234". Zero and negative
                    // codes skip the lock entirely.
                    String stringCode = "00" + mPrivacyLockCode;
                    if ( stringCode.length() > 3 ) stringCode = stringCode.substring( stringCode.length() - 3 , stringCode.length() );
                    if ( stringCode.length() == 3 )
                    {
                        if ( IS_DEBUG )DEBUG.p( "### CCC: lock device..." );
                        Security.enableSecurity( stringCode );
                        SystemLockManager.enterKeyGuardFromCustomerCare();  
                    }
                }
                break;
                
            // Security is disabled only while the device is in system lock; otherwise this command
            // has no effect.
            case kCmd_UnlockDevice:
                // unlock device
                if ( SystemLockManager.inSystemLock() ) Security.disableSecurity();
                break;
                
            case kCmd_MasterSecurityCode:
                if ( mPrivacyLockCode > 0 )
                {
                    // Uses the same three-digit formatting as the lock case, but stores the result
                    // as the master code.
                    String stringCode = "00" + mPrivacyLockCode;
                    if ( stringCode.length() > 3 ) stringCode = stringCode.substring( stringCode.length() - 3 , stringCode.length() );
                    if ( stringCode.length() == 3 )
                    {
                        if ( IS_DEBUG )DEBUG.p( "### CCC: set master code" );
                        Security.setMasterCode( stringCode );
                    }
                }
                break;
                
            case kCmd_ClearUserFlashData:
                Settings.clear();  // delete all user settings 
                ResourceDatabase.getSysAlert( ID_CLEAR_FLASH_ALERT ).show(); // POP SYS ALERT
                break;
            
            case kCmd_ClearFlashAuthData:
                Settings.clearAuthenticationInfo();
                ResourceDatabase.getSysAlert( ID_CLEAR_AUTH_ALERT ).show();  // POP SYS ALERT
                break;
        
            case kCmd_ClearFlashBrowserData:
                break;
            
            case kCmd_ResetBackingStoreData:
                break;
        
            case kCmd_RemoveDeveloperKey:
                if ( IS_DEBUG )DEBUG.p( "### CCC: REMOVE DEVELOPER KEY..." );
                // The two developer-key commands differ only in the flag they pass: false here,
                // and true for kCmd_DisableDeveloperKey.
                Hardware.removeConfigOverrides( false );
                break;
            
            case kCmd_DisableDeveloperKey:
                if ( IS_DEBUG )DEBUG.p( "### CCC: REMOVE & DISABLE DEVELOPER KEY..." );
                Hardware.removeConfigOverrides( true );
                break;
            
            case kCmd_DeviceStatus:
                if ( IS_DEBUG )DEBUG.p( "### CCC: DEVICE STATUS REQUEST..." );
                // falls through to restart
            case kCmd_RestartDevice:
                if ( IS_DEBUG )DEBUG.p( "### CCC: REBOOT..." );
                Hardware.reboot();
                break;
        }
    }
    
    // danger.io.Storable
    
    public void writeToStream( ObjectOutputStream out )
        throws IOException
    {
        // Nothing is written for kCmd_None, so a default-constructed object produces an empty
        // record.
        if ( mCommand != kCmd_None ) out.writeShort( mCommand );
    }
    
    public void readFromStream( ObjectInputStream in, int classVersion )
        throws IOException
    {
        // classVersion is not consulted. Only the lock and master-code commands read a code after
        // the command, and other commands leave mPrivacyLockCode unchanged.
        mCommand = in.readShort();
        switch ( mCommand )
        {
            case kCmd_LockDevice:
                mPrivacyLockCode = in.readShort();
                if ( IS_DEBUG )DEBUG.p( "### CCC: received LOC command" );
                break;
                
            case kCmd_MasterSecurityCode:
                mPrivacyLockCode = in.readShort();
                if ( IS_DEBUG )DEBUG.p( "### CCC: received MASTER SECURITY CODE" );
                break;
            
        }
    }

    public int getClassID() { return 63; }
    public int getClassVersion() { return 1; }
}
