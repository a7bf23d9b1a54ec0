/*
 * Handles developer and test requests that arrive as IPC messages. register() publishes one shared
 * listener under six provider names, each paired with its own what code, and receiveEvent routes
 * the matching message events to handleMessage. Depending on the what code, handleMessage takes
 * the message's usb_data bytes and runs a diagnostic text command, installs a bundle, shows a
 * decoded image, or answers a test-harness query by adding a response item to the same message.
 * Bundle installs go through secureInstallBundle, which acts only when the developer option is
 * set.
 */
package danger.system;

import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.ui.ImageCodec;
import danger.ui.ImageWindow;
import danger.ui.WindowManager;

/**
 * One instance serves all six registrations. The what code on each event tells the handlers which
 * service was addressed.
 */
class SysAppServices extends Listener
{

    static void register()
    {
        // If the SysApp provider cannot be registered, the instance is dropped, so a later call
        // builds a new one and registers all six names again.
        if(sRegistered == null) {
            sRegistered = new SysAppServices();
            Registrar.registerProvider("bundle", sRegistered,
                                       SYS_APP_INSTALL_WHAT);
            Registrar.registerProvider("showpng", sRegistered,
                                       SYS_APP_SHOW_WHAT);
            Registrar.registerProvider("showpngfull", sRegistered,
                                       SYS_APP_SHOW_FULL_WHAT);
            Registrar.registerProvider("theme", sRegistered,
                                       SYS_APP_THEME_WHAT);
            Registrar.registerProvider("testfw", sRegistered,
                                       SYS_APP_TESTFW_WHAT);            
            if(!Registrar.registerProvider("SysApp", sRegistered,
                                           SYS_APP_QUERY_WHAT)) {
                sRegistered = null;
            }
        }
    }
            
    /**
     * Returns true only for message events that carry one of the six what codes, marking them
     * handled. Every other event gets false and is left to other listeners.
     */
    public final boolean receiveEvent(Event e)
    {
        final int type = e.type;

        switch(type) {
        // IPC event
        case EventType.EVENT_MESSAGE:
            switch(e.what) {
            case SYS_APP_INSTALL_WHAT:
            case SYS_APP_QUERY_WHAT:
            case SYS_APP_SHOW_WHAT:
            case SYS_APP_THEME_WHAT:
            case SYS_APP_SHOW_FULL_WHAT:
            case SYS_APP_TESTFW_WHAT:
                // The argument of a message event is taken to be an IPCIncoming. It is unwrapped
                // so the handlers can read its items and attach replies.
                IPCIncoming in = (IPCIncoming)e.argument;
                IPCMessage msg = in.getMessage();
                handleMessage(msg, e.what);
                return true;
            default:
                return false;
            }
        default:
        }
        return false;
    }

    private void handleMessage(IPCMessage msg, int what)
    {
        // Every request carries its payload in the usb_data byte array; a message without it is
        // ignored, whatever its what code.
        byte[] data = msg.findByteArray("usb_data");
        if(data != null) {
            switch(what) {
            case SYS_APP_QUERY_WHAT:
            {
                // The bytes are decoded with the platform default charset. The fixed commands
                // compare ignoring case, while the caps and events prefixes are case-sensitive.
                String cmdStr = new String(data);
                if(cmdStr.equalsIgnoreCase("dslist")) {
                    DataStore.dumpList();
                } else if(cmdStr.equalsIgnoreCase("services")) {
                    Registrar.listAllProviders();
                } else if(cmdStr.equalsIgnoreCase("wm")) {
                    WindowManager.dumpWindowInfo(true);
                } else if(cmdStr.equalsIgnoreCase("wm all")) {
                    WindowManager.dumpWindowInfo(false);
                } else if(cmdStr.startsWith("caps")) {
                    // The text after caps selects a category: "caps" or "caps all" dumps every
                    // category, and "caps x" dumps only x.
                    cmdStr = cmdStr.substring("caps".length()).trim();
                    if (cmdStr.length() == 0 || cmdStr.equals("all")) {
                        // Dump info on all categories
                        HardwareCapabilities.dumpCapabilities();
                    }
                    else {
                        // Dump info on a category
                        HardwareCapabilities.dumpCapabilities(cmdStr);
                    }
                } else if (cmdStr.startsWith("events")) {
                    try {
                        // Drops the six-character events word, then matches the subcommand by
                        // prefix. raw_on and raw_off do not trigger the on and off tests, because
                        // those tests check the start of the string.
                        cmdStr = cmdStr.substring(6).trim();
                        if (cmdStr.startsWith("add")) {
                            Event.debugPrintFilterAdd(cmdStr.substring(3).trim());
                        }
                        else if (cmdStr.startsWith("remove")) {
                            Event.debugPrintFilterRemove(cmdStr.substring(6).trim());
                        }
                        else if (cmdStr.startsWith("clear")) {
                            Event.debugPrintFilterClear();
                        }
                        else if (cmdStr.startsWith("dump")) {
                            Event.debugPrintFilterDump();
                        }
                        else if (cmdStr.startsWith("on")) {
                            // on both enables dispatch dumping and adds every event to the filter;
                            // off only stops dumping and leaves the filter as it is.
                            EventManager.sDumpDispatchedEvents = true;
                            Event.debugPrintFilterAddAll();
                        }
                        else if (cmdStr.startsWith("off")) {
                            EventManager.sDumpDispatchedEvents = false;
                        }
                        else if (cmdStr.startsWith("all")) {
                            Event.debugPrintFilterAddAll();
                        }
                        else if (cmdStr.startsWith("raw_on")) {
                            EventManager.sDebugRawEvents = true;
                        }
                        else if (cmdStr.startsWith("raw_off")) {
                            EventManager.sDebugRawEvents = false;
                        }
                        else {
                            System.out.println("");
                            System.out.println("usage: " + "send SysApp events command {event}");
                            System.out.println("");
                            System.out.println("command:");
                            System.out.println("");
                            System.out.println("on           - Turn on event dumping.");
                            System.out.println("off          - Turn off event dumping.");
                            System.out.println("add event    - Add event to the list of events that are dumped.");
                            System.out.println("remove event - Remove event to the list of events that are dumped.");
                            System.out.println("clear        - Clear the filter.");
                            System.out.println("all          - Add all the events to the filter.");
                            System.out.println("dump         - Dump out the filter.");
                            System.out.println("");
                            System.out.println("{event}:");
                            System.out.println("");
                            System.out.println("arrow_down arrow_down_left arrow_down_right arrow_left arrow_right arrow_up");
                            System.out.println("arrow_up_left arrow_up_right back cancel done end jump key_down key_held");
                            System.out.println("key_meta key_repeat key_up left_shoulder menu meta multiple_wheel raw_key_down");
                            System.out.println("raw_key_held raw_key_repeat raw_key_up right_shoulder send shortcut volume_down");
                            System.out.println("volume_up wheel wheel_button wheel_page_down wheel_page_up");
                            System.out.println("");
                        }
                    }
                    
                    catch(Exception e) {
                        // Any exception from the filter calls is turned into this hint instead of
                        // leaving the IPC handler.
                        System.out.println("Error.  Try: events {add,remove} type");
                    }
                } 
            }
                break;
                
            case SYS_APP_INSTALL_WHAT:
            {
                secureInstallBundle(data);
            }
                break;

            case SYS_APP_SHOW_WHAT:
            {
                // The payload is decoded as an image. Undecodable data only logs an error and
                // opens no window.
                Bitmap b = ImageCodec.decodeImage(data);
                if(b == null) {
                    System.err.println("cannot decode image");
                } else {
                    ImageWindow win = new ImageWindow(b);
                    win.show();
                }
            }
                break;

            case SYS_APP_THEME_WHAT:
            {
            }
                break;

            case SYS_APP_SHOW_FULL_WHAT:
            {
                Bitmap b = ImageCodec.decodeImage(data);
                if(b == null) {
                    System.err.println("cannot decode image");
                } else {
                    ImageWindow win = new ImageWindow(b);
                    // Same as the show case, except the window is marked full-screen before it is
                    // shown.
                    win.setFullScreen(true);
                    win.show();
                }
            }
                break;
                
            case SYS_APP_TESTFW_WHAT:
            {
                // allows a test harness to do two things: 
                // get md5 sums of app bundles
                // get device id. 
                String testdata=null;
                // Replies are attached to the incoming message as a response item, and the handler
                // returns at once. Text that matches neither command falls through and does
                // nothing.
                testdata = new String(data);
                if (testdata.startsWith("getmd5")) {
                    // The bundle name is the text after the six-character getmd5 prefix, trimmed,
                    // so "getmd5 Demo" looks up "Demo". An unknown bundle still gets a 16-byte
                    // reply, the length of an MD5 digest.
                    String bundlename = testdata.substring(6).trim();
                    Bundle b = Bundle.findByName(bundlename);
                    byte[] md5sum = null;
                    if (b == null) {
                        // all zeros
                        md5sum = new byte[16];
                    } else {
                        md5sum = b.getMD5();
                    }
                    msg.addItem("response", md5sum);
                    return;
                }
                // Unlike getmd5, getdevid must match the whole payload exactly.
                if (testdata.equals("getdevid")) {
                    String devid = Hardware.getDeviceID();
                    msg.addItem("response", devid);
                    return;
                }

                    
            }
                break;
            }
        }
    }

    /**
     * Does nothing for null data or when the developer config option is absent. When installBundle
     * returns 0, the bundles are rescanned so the new one is picked up; any other result shows a
     * loader error alert.
     */
    public static void secureInstallBundle(byte[] data)
    {

        // install developer packages only in developer mode:

        if(data != null && 
           danger.system.Config.hasOption("developer")) {
            if(installBundle(data) == 0) {
                Bundle.checkForBundles();
            } else {
                new AlertWindow("Loader Error", "Failed to load bundle").show();
            }
        }

    }

    static native int installBundle(byte[] data);
    /**
     * Holds the registered listener. It stays null until register succeeds, which is how register
     * avoids registering twice.
     */
    private static SysAppServices sRegistered;

    /**
     * The what codes paired with the provider names in register. They must stay distinct, because
     * receiveEvent and handleMessage branch on them.
     */
    private static final int SYS_APP_QUERY_WHAT = 4096;
    private static final int SYS_APP_INSTALL_WHAT = 4097;
    private static final int SYS_APP_SHOW_WHAT = 4098;
    private static final int SYS_APP_THEME_WHAT = 4099;
    private static final int SYS_APP_SHOW_FULL_WHAT = 4100;
    private static final int SYS_APP_TESTFW_WHAT = 4101;
}
