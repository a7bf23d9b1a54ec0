/*
 * Holds the service's reply to a login, decoded from the stream and never written. readFromStream
 * fills a result code, an explanation string and, when present, a new location key, and the
 * getters return these as read.
 */
package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.util.NETDEBUG;

import java.io.IOException;

public class ServiceLoginResult implements Storable
{
    public void readFromStream(ObjectInputStream stream, int version) throws IOException
    {
        mResult = stream.readShort();
        mExplanation = stream.readString();
        // The location key is on the wire only from version 2 onward and only for a successful
        // login, so in every other case mNewLocKey stays null.
        if (version > 1 && mResult==LOGIN_SUCCESS) {
            mNewLocKey = stream.readBinary();
        }
        NETDEBUG.p("ServiceLoginResult: done reading.");
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException
    {
    }

    public int getClassID()                                     { return NetworkObject.TYPE_SERVICE_LOGIN_RESULT; }
    public int getClassVersion()                                { return 2; }
    
    /**
     * Before readFromStream runs, this returns 0, which is the same value as LOGIN_SUCCESS.
     */
    public short GetResult()                                    { return mResult; }
    public String GetExplanation()                              { return mExplanation; }
    public byte[] GetNewLocationKey() { return mNewLocKey; }
    
    // ---------------------------------------------------------------
    // Data fields
    // ---------------------------------------------------------------
    
    public static final short LOGIN_SUCCESS             = 0x0000;
    public static final short BAD_PASSWORD              = -1;
    public static final short BAD_PASSWORD_ALLOW_RETRY  = -2;
    public static final short SERVER_ERROR              = -3;
    public static final short IDENTITY_CHECK_REQUIRED   = -4;
    public static final short NEED_PAYMENT              = -5;
    public static final short BAD_BEHAVIOR              = -6;
    public static final short USER_CLOSED_ACCOUNT       = -7;
    public static final short CCC_CLOSED_ACCOUNT        = -8;
    public static final short INSUFFICIENT_FUNDS        = -11;
    
    private short mResult;
    private String mExplanation;
    private byte[] mNewLocKey;
}
