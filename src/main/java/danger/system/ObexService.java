package danger.system;

import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.util.DEBUG;

/**
* Sends OBEX objects, and dispatches each incoming OBEX object to the
* service registered for its file extension, or to the default handler.
*/

public class ObexService implements Runnable
{
    
    public ObexService()
    {
        if (ObexPort.isObexSupported()) 
        {
            // The receiving thread starts only when OBEX is supported; otherwise the service stays
            // idle.
            Thread itsThread = new Thread(this, "ObexService");
            itsThread.start();
        }
    }
    
    public void run()
    {
        DEBUG.p("ObexService.run: start");
        // Loops forever; each object is handed on in turn, and a null object or null data ends the
        // thread with an exception.
        while (true)
        {
            ObexObject theO = new ObexObject();
            // blocks until the next object is available
            theO = ObexPort.getNextObject();
            DEBUG.p("ObexService.run: got another object");
            DEBUG.p(theO.name);
            DEBUG.p(theO.type);
            DEBUG.p(theO.path);
            DEBUG.p("length " + theO.data.length);
            dispatch(theO);
        }
    }
    
    
    public static boolean send(byte [] data, String name)
    {
        ObexObject arg = new ObexObject();
        
        arg.name = name;
        arg.type = null;
        arg.path = null;
        arg.data = data;
        
        // Sends are serialized on a shared lock; the result of sendObject is returned.
        boolean sent;
        synchronized (mLock)
        { 
            // only one send at a time
            sent = ObexPort.sendObject(arg);
        }
        return sent;
    } // end send()

    private static boolean dispatch(ObexObject theO)
    {
        // lets create a lower cased extension from the filename.  we find
        // the last '.' in the filename, and then copy the extension after it
        // (all in lower case).
        int index = 0;
        // Scans backward for the last dot; with no dot, index stays 0 and the whole name is used
        // as the extension, e.g. "Photo.JPG" gives "jpg", and "readme" gives "readme".
        int len = theO.name.length() -1;
        
        for ( ; len >= 0; len-- )
        {
            if ( theO.name.charAt(len) == '.' )
            {
                index = len + 1;
                break;
            }
        }
        
        String ext = theO.name.substring(index).toLowerCase().trim();
        
        // lets format the string for the service dispatcher:
        StringBuffer buf = new StringBuffer(SERVICE_BASE_STR + ext);
        
        
        String go = buf.toString();
        DEBUG.p("ObexService.Dispatch: going to try to send to service '" + go + "'");
        
        IPCMessage theMessage = new IPCMessage();
        
        theMessage.addItem("obex.name",theO.name);
        if(theO.type != null && theO.type.length() != 0)
        {
            theMessage.addItem("obex.type",theO.type);
        }
        if(theO.path != null && theO.path.length() != 0)
        {
            theMessage.addItem("obex.path", theO.path);
        }
        theMessage.addItem("obex.data",theO.data);
        
        // send down to the extension handler
        if ( Registrar.sendMessage(go, theMessage, null) == 0 )
        {
            // If the specific extension doesn't handle the message,
            // try the generic extension handler
            
            if ( Registrar.sendMessage(DEFAULT_SERVICE_STR, theMessage, null) == 0 )
            {
                return false;
            } else
            {
                return true;
            }
        }
        
        return true;
    }

    static private Object mLock = new Object();
    static final String SERVICE_BASE_STR = "obex.handler.ext.";
    static final String DEFAULT_SERVICE_STR = "obex.handler.default";
    
    
}
