/*
 * Reads a user's ID, user name, first name and last name from an object stream into static fields,
 * and saveToSettings copies them into Settings. init preloads only the ID and user name from
 * Settings. Because the fields are static, a read through any instance replaces the values for all
 * of them. writeToStream writes nothing.
 */
package danger.system;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class DeviceInfo implements Storable
{
    static void init()
    {
        mUserID = Settings.getUserID();
        mUsername = Settings.getUserName();
    }
    
    void saveToSettings()
    {
        Settings.setUserID( mUserID );
        Settings.setUserName( mUsername );
        Settings.setUserFirstName( mUsersFirstName );
        Settings.setUserLastName( mUsersLastName );
    }

    // danger.io.Storable implementation
    
    public void writeToStream( ObjectOutputStream out )
        throws IOException
    {
        // we are read only but the io stream requires this method for storable
    }
            
    public void readFromStream( ObjectInputStream in, int classVersion )
        throws IOException
    {
        mUserID = in.readInt();
        mUsername = in.readString();
        mUsersFirstName = in.readString();
        mUsersLastName = in.readString();
    }
        
    public int getClassID() { return 29; }
    public int getClassVersion() { return 1; }
    
    public static String getDeviceID()
    {
        return Hardware.getDeviceID();
    }

    /**
     * Stays -1 until init or readFromStream sets it.
     */
    private static int mUserID = -1;
    private static String mUsername;
    private static String mUsersFirstName;
    private static String mUsersLastName;
}
