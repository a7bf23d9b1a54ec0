package danger.app;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Base class for providing debug access to an IPC service.
 */
public abstract class IPCDebugHandler
{
    /**
     * Listener for IPC service requests.
     */
    class IPCServiceListener extends Listener
    {
        public IPCServiceListener(Dispatcher d)
        {
            super(d);
        }

        public boolean receiveEvent(Event ev)
        {
            switch (ev.type) {
            case EventType.EVENT_MESSAGE:
                handleMessage((IPCIncoming)ev.argument);
                return true;
            default:
                return super.receiveEvent(ev);
            }
        }    
    }
    
    /**
     * Construct a new handler for the given IPC service name.
     * @param serviceName the name of the service to register with IPC
     * @throws NullPointerException if the serviceName is null
     */
    public IPCDebugHandler(String serviceName)
    {
        this(serviceName, null, null);
    }
    
    /**
     * Construct a new handler for the given IPC service name.
     * @param serviceName the name of the service to register with IPC
     * @param disp custom dispatcher used to create listener internally
     * @throws NullPointerException if the serviceName is null
     */
    public IPCDebugHandler(String serviceName, Dispatcher disp)
    {
        this(serviceName, null, disp);
    }
    
    /**
     * Construct a new handler for the given IPC service name.
     * @param serviceName the name of the service to register with IPC
     * @param helpText optional help text shown with usage if a help request
     *                 is received
     * @throws NullPointerException if the serviceName is null
     */
    public IPCDebugHandler(String serviceName, String helpText)
    {
        this(serviceName, helpText, null);
    }

    /**
     * Construct a new handler for the given IPC service name.
     * @param serviceName the name of the service to register with IPC
     * @param helpText optional message shown with usage examples if a help 
     *                 request is received
     * @param disp custom dispatcher used to create listener internally
     * @throws NullPointerException if the serviceName is null
     * @throws IllegalArgumentException if service name already exists
     */
    public IPCDebugHandler(String serviceName, String helpText, Dispatcher disp)
    {
        if (serviceName == null)
            throw new NullPointerException("service name is null");
        mServiceName = serviceName;
        mHelpText = helpText;

        mListener = new IPCServiceListener(disp);
        
        if (Registrar.getProvider(serviceName) != null)
            throw new IllegalArgumentException("service already exists: " + serviceName);
        Registrar.registerProvider(mServiceName, mListener, 0);       
    }

    /**
     * Get the IPC service name.
     */
    public final String getServiceName()
    {
        return mServiceName;
    }
    
    /**
     * Get the help text for this service.
     */
    public final String getHelpText()
    {
        return mHelpText;
    }

    ////////////////////////////////////////
    // Debug event handlers
    ////////////////////////////////////////
    
    /**
     * Handle event messages delivered to the service
     */
    private void handleMessage(IPCIncoming incoming)
    {
        IPCMessage msg = incoming.getMessage();
        Bundle sender = incoming.getSender();
        String senderName = sender != null ? sender.getClassName() : "<unknown>";

        String method;
        byte[] data;
        
        if ((data = msg.findByteArray("usb_data")) != null) {
            method = msg.findString("usb_method");
            if (method.equals("upload")) {
                handleUpload(data);
            } else {
                handleSend(data);
            }
        }
    }
        
    /**
     * Handle "upload" events delivered from the service.  Translates the 
     * method to the "uploadHandler(byte[])" method if it exists.
     */
    private void handleUpload(byte[] data)
    {
        Method m = findUploadMethod();
        if (m == null) {
            debug("upload handler not found");
            ipcHelp(null);
            return;
        }
            
        try {
            m.invoke(this, new Object[] { data });
        } catch (InvocationTargetException ex) {
            debug("encountered exception: " + ex.getTargetException());
            ex.getTargetException().printStackTrace();
        } catch (Exception ex) {
            debug("encountered exception: " + ex);
            ex.printStackTrace();
        }
    }
        
    /**
     * Handle "send" events delivered from the service.  Translates the
     * cmd-to-method and invokes it if it exists.  If it does not, prints
     * the list of valid commands.
     */
    private void handleSend(byte[] data)
    {
        // Decodes with the platform default charset.
        String str = new String(data);
        String cmd = str;
        String[] args = null;
        String tmp = "";
        
        // first token is our command
        int i = str.indexOf(' ');
        if (i > 0) {
            cmd = str.substring(0, i);
            tmp = str.substring(i).trim();
            args = parseArguments(tmp);
        } else {
            args = new String[] {};
        }
        
        debug("received from USB: [send] debug command [" + cmd + "] with args [" + tmp + "]");
        
        // execute it if it's there, otherwise throw help
        Method m = findSendMethod(cmd);
        if (m == null) {
            debug("unknown command: " + cmd);
            printUsage(false);
            return;
        }
        
        try {
            m.invoke(this, new Object[] { args });
        } catch (InvocationTargetException ex) {
            debug("encountered exception: " + ex.getTargetException());
            ex.getTargetException().printStackTrace();
        } catch (Exception ex) {
            debug("encountered exception: " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Parse the given string for "bash" command-line arguments delimited
     * by spaces with optional double or single quotes for grouping.  Quotes
     * pairs may be escaped with a backslash to allow the grouping 
     * character to appear in the argument.
     */
    private String[] parseArguments(String str)
    {
        Vector tokens = new Vector();
        
        while (str.length() > 0) {
            int a = 0;
            int b = 0;
            char q = ' ';  // start with a space

            // quoting starts here
            if (str.charAt(0) == '\"' || str.charAt(0) == '\'') {
                q = str.charAt(0);
                a = 1;  // skip quote
            }
            
            // extract until next quote
            for (b = a; true; b++) {
                b = str.indexOf(q, b);
                if (b < 0) {
                    // if no terminating quote, use rest of string
                    b = str.length();
                    break;
                }
                // A delimiter preceded by a backslash does not end the token; the search continues
                // past it.
                if (str.charAt(b-1) != '\\') {
                    break;
                }
            }

            String arg = str.substring(a, b);
            tokens.addElement(arg);
            
            // Skips the closing quote. Unquoted tokens end at a space, which the trim below
            // removes.
            if (q != ' ' && b != str.length()) {
                b++;  // skip quote
            }
            
            // start parsing at next non-space
            str = str.substring(b).trim();
        }
        
        String[] array = new String[tokens.size()];
        tokens.copyInto(array);
        return array;
    }
    
    /**
     * Check for the existence of an upload handler method.
     */
    public final boolean hasUploadMethod()
    {
        return findUploadMethod() != null;
    }

    /**
     * Find the upload handler method: uploadHandler(byte[])
     */
    private Method findUploadMethod()
    {
        String name = "uploadHandler";
        
        try {
            return getClass().getMethod(name, new Class[] { byte[].class });
        } catch (Exception ex) {
        }
        
        return null;
    }
    
    ////////////////////////////////////////
    // Send handlers
    ////////////////////////////////////////
    
    /**
     * Find the send handler method for the given send command.
     * The method found translates the command's dash-delimited words
     * to camel case and prepends "ipc": for example, a command of 
     * "add-note" would find the ipcAddNote(String[]) method.
     * @param cmd the send command received
     * @return method for handling the given send command
     */
    private Method findSendMethod(String cmd)
    {
        // transform: "foo-bar-baz" to "ipcFooBarBaz"
        String[] words = cmd.split("-");
        String name = "ipc";
        for (int i = 0; i < words.length; i++) {
            char[] chars = words[i].toLowerCase().toCharArray();
            // Assumes the first character of each word is a lowercase letter after toLowerCase().
            chars[0] += 'A' - 'a';  // upcase first character
            name += String.valueOf(chars);
        }

        try {
            return getClass().getMethod(name, new Class[] { String[].class });
        } catch (Exception ex) {
        }
        
        return null;
    }
    
    /**
     * Get the list of valid send commands for this service.
     */
    public final String[] getSendCommands()
    {
        Vector tmp = new Vector();
        Class[] args = new Class[1];
        args[0] = String[].class;  // args should always be String[] for IPCDebugHandler
        Method[] methods = getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (!m.getName().startsWith("ipc")) {
                continue;  // not an IPCDebugHandler method
            }
            
            tmp.addElement(m.getName().substring(3).replaceAll("([A-Z])", "-$1").substring(1).toLowerCase());
        }

        String[] s = new String[tmp.size()];
        tmp.copyInto(s);
        return s;
    }

    /**
     * Print the usage.  Prints the service help
     * @param showDescription true to print the description text
     */
    private void printUsage(boolean showDescription) 
    {
        print("");

        if (mHelpText != null && showDescription) {
            print("description");
            print("-----------");
            print(mHelpText);
            print("");
        }
        
        print("usage");
        print("-----");
        if (hasUploadMethod()) {
            print("upload " + mServiceName + " <file-name>");
        }

        String[] cmds = getSendCommands();
        if (cmds.length > 0) {
            print("send " + mServiceName + " <cmd> <args>");
            print("  valid commands:");
            for (int i = 0; i < cmds.length; i++) {
                print("    " + cmds[i]);
            }
        }

        print("");
    }
    
    /**
     * Print the usage for the current service.
     * @param args not used
     * @see IPCDebugHandler#printUsage
     */
    public void ipcHelp(String[] args)
    {
        printUsage(true);
    }
    
    private void print(String s)
    {
        System.err.println(s);
    }
    
    private void debug(String s)
    {
        System.err.println("[" + mServiceName + "]: " + s);
    }

    ////////////////////////////////////////
    // Members
    ////////////////////////////////////////

    private String mServiceName;
    private String mHelpText;
    private Listener mListener;
}
