/*
 * Sends application payloads through the funnel, either to another user as device data or as
 * miscellaneous data, each stamped with the current app's bundle name, class name and this
 * device's username from Settings. When createFunnelTransaction returns null the funnel is
 * disabled for the app, and the call returns without sending; the _ThrowError variants use
 * Service.send_ThrowError, which can raise IOException.
 */
package danger.net;

import danger.app.Application;
import danger.app.Bundle;
import danger.io.NetworkObject;
import danger.io.Service;
import danger.system.Settings;

import java.io.IOException;

/**
 * HiptopConnection provides methods of sending data
 * to other devices and to the server through the funnel.
 */
public class HiptopConnection
{
	public static void getVersion()
	{
        	// Logs the app name on every call, before the disable check.
        	System.err.println("HiptopConnection: " + Application.getCurrentApp().getBundle().getName());

		if (NetworkObject.isFunnelUserDisabled(Application.getCurrentApp().getBundle().getName()))
		{
			return;
		}
		
		FunnelTransaction funnelTrans = new FunnelTransaction();
		funnelTrans.mCommand = FunnelTransaction.EVENT_FUNNEL_VERSION_PREF;
		funnelTrans.mVersion = 1;

		Service.send(funnelTrans);
	}
	
	public static void send(String toUsername, byte bytes[], int sequenceID)
	{
        	System.err.println("HiptopConnection: " + Application.getCurrentApp().getBundle().getName());

		FunnelTransaction tran = createFunnelTransaction(FunnelTransaction.EVENT_FUNNEL_DEVICE_DATA, toUsername, bytes, sequenceID);

		if (tran != null)
		{
			Service.send(tran);
		}
	}
	
	public static void send_ThrowError(String toUsername, byte bytes[], int sequenceID)
	throws IOException
	{
        	System.err.println("HiptopConnection: " + Application.getCurrentApp().getBundle().getName());

		FunnelTransaction tran = createFunnelTransaction(FunnelTransaction.EVENT_FUNNEL_DEVICE_DATA, toUsername, bytes, sequenceID);

		if (tran != null)
		{
			Service.send_ThrowError(tran);
		}
	}
	
	public static void miscellaneous(byte bytes[], int sequenceID)
	{
        	System.err.println("HiptopConnection: " + Application.getCurrentApp().getBundle().getName());

		// Passes a null recipient; the MISCELLANEOUS layout in writeToStream writes neither
		// username.
		FunnelTransaction tran = createFunnelTransaction(FunnelTransaction.EVENT_FUNNEL_MISCELLANEOUS, null, bytes, sequenceID);

		if (tran != null)
		{
			Service.send(tran);
		}
	}
	
	public static void miscellaneous_ThrowError(byte bytes[], int sequenceID)
	throws IOException
	{
        	System.err.println("HiptopConnection: " + Application.getCurrentApp().getBundle().getName());

		FunnelTransaction tran = createFunnelTransaction(FunnelTransaction.EVENT_FUNNEL_MISCELLANEOUS, null, bytes, sequenceID);

		if (tran != null)
		{
			Service.send_ThrowError(tran);
		}
	}
	
	/**
	 * Same Settings value that is stamped as the sender of outgoing device data.
	 */
	public static String getUserName()
	{
		return(Settings.getUserName());
	}

	/**
	 * type must be a command that writeToStream handles; here it is only DEVICE_DATA or
	 * MISCELLANEOUS.
	 */
	private static FunnelTransaction createFunnelTransaction(int type, String toUsername, byte bytes[], int sequenceID)
	{
		Bundle bundle = Application.getCurrentApp().getBundle();
        String appIDString = bundle.getName();
			
		if (NetworkObject.isFunnelUserDisabled(appIDString))
		{
			return null;
		}
		
		FunnelTransaction tran = new FunnelTransaction();
		
		tran.mCommand = type;
		tran.mSequenceID = sequenceID;
		tran.mVersion = FunnelTransaction.APP_PROTOCOL_VERSION;
		tran.mAppID = appIDString;
		tran.mAppClassName = bundle.getClassName();
		// The sender name is read from Settings when the transaction is built, so it is the
		// username in effect at the time of the call.
		tran.mFromUsername = Settings.getUserName();
		tran.mToUsername = toUsername;
		tran.mData = bytes;
		
		return tran;
	}
}
