/*
 * Turns get and post calls from the current application into funnel request transactions and hands
 * them to Service for sending. Every overload ends in createFunnelTransaction, which stamps the
 * app's bundle name and class name and returns null when the funnel is disabled for that app;
 * nothing is sent then and no error is raised. Before sending, checkDeveloper inspects the flags,
 * so outside developer builds a request that skips certificate checks is refused before it leaves.
 * The _ThrowError variants differ only in calling Service.send_ThrowError, which can raise
 * IOException.
 */
package danger.net;

import danger.app.Application;
import danger.app.Bundle;
import danger.io.NetworkObject;
import danger.io.Service;
import danger.system.Config;

import java.io.IOException;

public class HTTPConnection
{
	public static void getVersion()
	{
		// Same per-app disable check as createFunnelTransaction, so a disabled app sends no
		// version query.
		if (NetworkObject.isFunnelUserDisabled(Application.getCurrentApp().getBundle().getName()))
		{
			return;
		}
		
		FunnelTransaction funnelTrans = new FunnelTransaction();
		funnelTrans.mCommand = FunnelTransaction.EVENT_FUNNEL_VERSION_PREF;
		// Literal 1, equal to FunnelTransaction.APP_PROTOCOL_VERSION.
		funnelTrans.mVersion = 1;

		Service.send(funnelTrans);
	}
	
	public static void get(String url, String headers, short flags, int sequenceID)
	{
        	// Picks the WAP command from the flag bit; for example flags 0x0012 (USE_HTTPS |
        	// USEWAP) gives fromWAP true.
        	boolean fromWAP = ((flags & USEWAP) == USEWAP);
		get(url, headers, flags, sequenceID, fromWAP);
	}
	
	public static void get(String url, String headers, short flags, int sequenceID, boolean fromWAP)
	{
		FunnelTransaction funnelTrans = createFunnelTransaction(url, headers, null, flags, sequenceID, fromWAP);
		
		if (funnelTrans != null)
		{
			// The check runs before Service.send, so a SecurityException stops the request from
			// being sent.
			checkDeveloper(flags);   // enforce insecure server policy;  present warnings or throw a SecurityException
			Service.send(funnelTrans);
		}
	}
	
	public static void get_ThrowError(String url, String headers, short flags, int sequenceID)
	throws IOException
	{
		// Passes fromWAP as false, so this overload sends EVENT_FUNNEL_REQUEST whatever bits flags
		// holds.
		get_ThrowError(url, headers, flags, sequenceID, false);
	}
	
	public static void get_ThrowError(String url, String headers, short flags, int sequenceID, boolean fromWAP)
	throws IOException
	{
		FunnelTransaction funnelTrans = createFunnelTransaction(url, headers, null, flags, sequenceID, fromWAP);
		
		if (funnelTrans != null)
		{
			checkDeveloper(flags);   // enforce insecure server policy;  present warnings or throw a SecurityException
			Service.send_ThrowError(funnelTrans);
		}
	}
	
	public static void post(String url, String headers, String data, short flags, int sequenceID)
	{
        	// String bodies are encoded with the platform default charset; a null data string
        	// throws NullPointerException here.
        	post(url, headers, data.getBytes(), flags, sequenceID);
	}
	
	public static void post(String url, String headers, byte[] data, short flags, int sequenceID)
	{
        	boolean fromWAP = ((flags & USEWAP) == USEWAP);
		post(url, headers, data, flags, sequenceID, fromWAP);
	}
	
	public static void post(String url, String headers, byte[] data, short flags, int sequenceID, boolean fromWAP)
	{
		FunnelTransaction funnelTrans = createFunnelTransaction(url, headers, data, flags, sequenceID, fromWAP);
		
		if (funnelTrans != null)
		{
			checkDeveloper(flags);   // enforce insecure server policy;  present warnings or throw a SecurityException
			Service.send(funnelTrans);
		}
	}
	
	public static void post_ThrowError(String url, String headers, String data, short flags, int sequenceID)
	throws IOException
	{
        	post_ThrowError(url, headers, data.getBytes(), flags, sequenceID);
	}
	
	public static void post_ThrowError(String url, String headers, byte[] data, short flags, int sequenceID)
	throws IOException
	{
		// Also fixes fromWAP to false instead of reading USEWAP from flags.
		post_ThrowError(url, headers, data, flags, sequenceID, false);
	}
	
	public static void post_ThrowError(String url, String headers, byte[] data, short flags, int sequenceID, boolean fromWAP)
	throws IOException
	{
		FunnelTransaction funnelTrans = createFunnelTransaction(url, headers, data, flags, sequenceID, fromWAP);
		
		if (funnelTrans != null)
		{
			checkDeveloper(flags);   // enforce insecure server policy;  present warnings or throw a SecurityException
			Service.send_ThrowError(funnelTrans);
		}
	}

	/**
	 * Writes a warning to debugging output when certificate validation is disabled,
	 * and throws a SecurityException if this is not a developer build.
	 * @param flags short flags from a HTTP connection call
	 */
	private static void checkDeveloper(short flags)
	{
		// Tests only the 0x0020 bit: USE_HTTPS | USE_HTTPS_NOVERIFY is 0x0022, and 0x0022 & 0x0020
		// = 0x0020 > 0, so the warning prints; USE_HTTPS alone gives 0 and passes silently.
		if ((flags & HTTPConnection.USE_HTTPS_NOVERIFY) > 0)
		{
			System.err.println(" ----> '" + Application.getCurrentApp().getBundle().getName() + "' <----");
			System.err.println(" = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =");
			System.err.println(" =            Insecure communications warning!               =");
			System.err.println(" = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =");
			System.err.println(" = This application is attempting to communicate over HTTPS  =");
			System.err.println(" = without certificate validation.  Certificate validation   =");
			System.err.println(" = must be performed if an application is slated to ship in  =");
			System.err.println(" = the catalog.  Self-signed server certificates should only =");
			System.err.println(" = be used for development.                                  =");
			System.err.println(" = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =");
			if (!Config.DEVELOPER()) {
				throw new SecurityException("server certificates must be checked for validity");
			}
		}
	}
		
	private static FunnelTransaction createFunnelTransaction(String url, String headers, byte[] data, short flags, int sequenceID, boolean fromWAP)
	{		
		// The app identity comes from the currently running application, not from the caller.
		Bundle bundle = Application.getCurrentApp().getBundle();
        String appIDString = bundle.getName();
		
		if (NetworkObject.isFunnelUserDisabled(appIDString))
		{
			return null;
		}
		
		FunnelTransaction funnelTrans = new FunnelTransaction();
	
		if (fromWAP)
		{
			funnelTrans.mCommand = FunnelTransaction.EVENT_FUNNEL_WAP_REQUEST;
		}
		else
		{
			funnelTrans.mCommand = FunnelTransaction.EVENT_FUNNEL_REQUEST;
		}
		funnelTrans.mVersion = FunnelTransaction.APP_PROTOCOL_VERSION;
		funnelTrans.mSequenceID = sequenceID;
		funnelTrans.mAppID = appIDString;
		funnelTrans.mAppClassName = bundle.getClassName();
		funnelTrans.mURL = url;
		funnelTrans.mFlags = flags;
		funnelTrans.mHeaders = headers;
		// The array is stored by reference; get overloads pass null here, so GET requests carry no
		// body array.
		funnelTrans.mData = data;
		
		return funnelTrans;
	}

	/**
	 * Bits 0x0001 to 0x0020 are independent options that can be OR-ed together.
	 */
	public static final short RETURN_HEADERS	= 0x0001;

	public static final short USE_HTTPS		= 0x0002;

	public static final short CLIENT_REDIRECT	= 0x0004;

	public static final short MULTIPART		= 0x0008;
	
    	public static final short USEWAP        = 0x0010;
	
	/**
	 * Use this flag with SSL connections to bypass certificate verification.
	 * Outside developer builds, requests carrying it are rejected with a SecurityException.
	 */
	public static final short USE_HTTPS_NOVERIFY	= 0x0020;

	/**
	 * Method codes hold a number from 1 to 7 in bits 8 to 10 rather than separate bits: POST
	 * 0x0300 equals HEAD | GET bitwise, so a flags value should hold at most one method code.
	 */
	public static final short HEAD		= 0x0100;

	public static final short GET		= 0x0200;

	public static final short POST		= 0x0300;

	public static final short PUT		= 0x0400;

	public static final short DELETE	= 0x0500;

	public static final short OPTIONS	= 0x0600;

	public static final short TRACE		= 0x0700;
	
}
