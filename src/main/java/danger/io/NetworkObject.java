package danger.io;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.PhotoRecord;
import danger.audio.RingToneObject;
import danger.io.ServiceObjects.AccountDetailsInfo;
import danger.io.ServiceObjects.AccountDetailsResult;
import danger.io.ServiceObjects.Ack;
import danger.io.ServiceObjects.CellLocation;
import danger.io.ServiceObjects.ChunkedObject;
import danger.io.ServiceObjects.CrashLog;
import danger.io.ServiceObjects.CreateAccountInfo;
import danger.io.ServiceObjects.CreateAccountResult;
import danger.io.ServiceObjects.DropBoxInfo;
import danger.io.ServiceObjects.Ping;
import danger.io.ServiceObjects.Pong;
import danger.io.ServiceObjects.SIMProperties;
import danger.io.ServiceObjects.SIMPropertiesRequest;
import danger.io.ServiceObjects.ServiceLogin;
import danger.io.ServiceObjects.SessionLocationCheck;
import danger.io.ServiceObjects.SessionLocationResult;
import danger.net.FunnelTransaction;
import danger.net.HTTPTransaction;
import danger.net.HiptopTransaction;
import danger.util.SimpleWeakList;

import java.util.Hashtable;

/**
 * Static registry mapping numeric class IDs to Storable classes, per-ID flags and the
 * application/listener that receives each type. It also holds the weak listener list for
 * broadcasts and the set of users the funnel has disabled.
 */
public class NetworkObject {
    // ##########################
    // NetworkObject IDs below
    // ##########################
    public static final int TYPE_NONE = 0;
    /**
     * IDs travel on the wire, so an existing value must never be reused or renumbered; gaps such
     * as 2, 5 and 22 to 26 are simply unassigned here.
     */
    public static final int TYPE_GENERAL_MAIL_INFO = 1;
    public static final int TYPE_UNUSED2 = 3;
    public static final int TYPE_MAIL_TRANSACTION = 4;
    public static final int TYPE_IM_YAHOO = 6;
    public static final int TYPE_CONTACTS_TRANSACTION = 7;
    public static final int TYPE_UNUSED3 = 8;
    public static final int TYPE_MAIL_PROFILE_TRANSACTION = 9;
    public static final int TYPE_UNUSED4 = 10;
    public static final int TYPE_BACKINGSTORE_TRANSACTION = 11;
    public static final int TYPE_UNUSED5 = 12;
    public static final int TYPE_UNUSED6 = 13;
    public static final int TYPE_ACK_OBJECT = 14;
    public static final int TYPE_PING_REQUEST = 15;
    public static final int TYPE_PING_REPLY = 16;
    public static final int TYPE_UNUSED7 = 17;
    public static final int TYPE_RESPONSE = 18;
    public static final int TYPE_UNUSED8 = 19;
    public static final int TYPE_CONNECTION_STATUS = 20;
    public static final int TYPE_CONTACTS_RECORD = 21;
    public static final int TYPE_SERVICE_TIME = 27;
    public static final int TYPE_DEVICE_INFO = 29;
    public static final int TYPE_CALENDAR_TRANSACTION = 30;
    public static final int TYPE_CALENDAR_EVENT = 31;
    public static final int TYPE_NOTES_TRANSACTION = 32;
    public static final int TYPE_NOTES_RECORD = 33;
    public static final int TYPE_TODO_TRANSACTION = 34;
    public static final int TYPE_TODO_RECORD = 35;
    public static final int TYPE_UID = 36;
    public static final int TYPE_SYSTEM_UPGRADE = 37;
    public static final int TYPE_SYSTEM_VERSION_INFO = 38;
    public static final int TYPE_MAIL_PROFILE = 39;
    public static final int TYPE_GAMELOBBY = 40;
    public static final int TYPE_RINGTONE_OBJECT = 41;

    /**
     * raw service information
     */
    public static final int TYPE_SERVICE_INFO = 42;

    /**
     * log in to a server (provide security information)
     */
    public static final int TYPE_SERVICE_LOGIN = 43;

    /**
     * Result of a TYPE_SERVICE_LOGIN
     */
    public static final int TYPE_SERVICE_LOGIN_RESULT = 44;

    /**
     * Identity check
     */
    public static final int TYPE_IDENTITY_CHECK = 45;

    /**
     * Result of a TYPE_IDENTITY_CHECK.  Good to go or nor?
     */
    public static final int TYPE_IDENTITY_CHECK_RESULT = 46;

    /**
     * Provide user information drop box information
     */
    public static final int TYPE_DROP_BOX_INFO = 47;

    /**
     * Create Account information
     */
    public static final int TYPE_CREATE_ACCOUNT_INFO = 48;

    /**
     * Create Account Success response
     */
    public static final int TYPE_CREATE_ACCOUNT_RESULT = 49;

    /**
     * Retreive Account Details information
     */
    public static final int TYPE_ACCOUNT_DETAILS_INFO = 50;

    /**
     * Account Details response
     */
    public static final int TYPE_ACCOUNT_DETAILS_RESULT = 51;

    public static final int TYPE_FUNNEL_TRANSACTION = 52;

    public static final int TYPE_IM_AIM = 53;

    public static final int TYPE_IM_JABBER = 54;

    public static final int TYPE_PHOTO_RECORD_TRANSACTION = 55;

    /**
     * crash log to upload
     */
    public static final int TYPE_CRASH_LOG = 56;

    /**
     * service based logging
     */
    public static final int TYPE_GENERIC_SERVICE_EVENT_LOG = 57;

    public static final int TYPE_GENERIC_APP_RESPONSE = 58;

    public static final int TYPE_BROWSER_INFO = 60;

    public static final int TYPE_IM_SAY2 = 61;

    /**
     * a photo to upload
     */
    public static final int TYPE_PHOTO_RECORD = 62;

    /**
     * customer care tools
     */
    public static final int TYPE_CUSTOMER_CARE_TOOLS = 63;

    /**
     * check if you have a valid session ID with the server
     */
    public static final int TYPE_SESSION_LOCATION_CHECK = 64;

    /**
     * result of a TYPE_SESSION_LOCATION_CHECK
     */
    public static final int TYPE_SESSION_LOCATION_RESULT = 65;

    public static final int TYPE_SERVICE_TIME_SETTINGS = 66;

    /**
     * The location of the watch has changed
     */
    public static final int TYPE_CELL_UPDATE = 68;

    public static final int TYPE_CELL_LOCATION = 69;

    /**
     * end the established dispatcher session
     */
    public static final int TYPE_END_DISPATCHER_SESSION = 70;

    public static final int TYPE_DOGZ_TRANSACTION = 71;

    public static final int TYPE_PDM_TRANSACTION = 72;

    public static final int TYPE_MONITOR_DUMMY = 73;

    public static final int TYPE_SYSTEM_DIALOG_FROM_NETWORK = 74;

    public static final int TYPE_PLOG_TRANSACTION = 81;

    public static final int TYPE_GENERAL_AOLMAIL_INFO = 83;

    public static final int TYPE_AOLMAIL_TRANSACTION = 84;

    public static final int TYPE_AOLMAIL_PROFILE_TRANSACTION = 85;

    public static final int TYPE_AOLMAIL_PROFILE = 86;

    public static final int TYPE_IM_MSN = 89;

    public static final int TYPE_DISPATCHER_SESSION = 90;

    public static final int TYPE_ICON_RECORD = 92;

    public static final int TYPE_ICON_RECORD_TRANSACTION = 93;

    public static final int TYPE_WAP_APP_INFO = 95;

    public static final int TYPE_MMS_TRANSACTION = 96;

    public static final int TYPE_IM_ICQ = 97;

    public static final int TYPE_SIM_PROPERTIES = 109;

    public static final int TYPE_SIM_PROPERTIES_REQUEST = 110;

    public static final int TYPE_TRANSCODER_REQUEST = 111;

    public static final int TYPE_TRANSCODER_RESPONSE = 112;

    public static final int TYPE_CONC_CONNECTION_REQUEST = 113;

    public static final int TYPE_CONC_AUTHENTICATE_REQUEST = 114;

    public static final int TYPE_CONC_AUTHENTICATE_RESPONSE = 115;

    public static final int TYPE_BROWSER_PROVISION_REQUEST = 116;

    public static final int TYPE_BROWSER_PROVISION_MESSAGE = 117;

    public static final int TYPE_BROWSER_PROVISION_SEARCHINFO = 118;

    public static final int TYPE_BROWSER_PROVISION_BOOKMARKS = 119;

    public static final int TYPE_BROWSER_PROVISION_HINT = 120;

    public static final int TYPE_SMS_STORABLE_STRING_ARRAY = 121;

    public static final int TYPE_IM_was_msn = 122;

    public static final int TYPE_THIRD_PARTY_USER_KEY_REQUEST = 123;

    public static final int TYPE_THIRD_PARTY_USER_KEY_RESPONSE = 124;

    public static final int TYPE_CHUNKED_OBJECT = 125;

    public static final int TYPE_SEARCH_TRANSACTION = 126;

    public static final int TYPE_LOG_INFO = 127;

    /**
     * Flag: the received object is dispatched as a stream of bytes instead of an instantiated object.
     */
    public static final int FLAG_DISPATCH_STREAM = 0x0001;

    /**
     * Flag: the object has subsequent streaming data.
     */
    public static final int FLAG_STREAMABLE = 0x0002;

    /**
     * Registers the class first so that the lookup below always finds a node. The listener is then
     * added to the broadcast list as well, so it receives both the targeted events and every
     * broadcast.
     */
    public static void registerHandler(int id, Application app, Listener l, Class type) {
        registerClassID(id, type);

        synchronized (sHashTable) {
            HashNode hp = lookupNode(id);
            if (null == hp) {
                System.err.println("NetworkObject: registerHandler called for unknown class ID " + id);
                return;
            }
            // The dispatcher is created once per ID and then reused; a later registration
            // overwrites the application and listener, so only the most recent registrant receives
            // objects of this type.
            if (null == hp.mHandler) {
                hp.mHandler = new ObjectDispatcher();
            }
            hp.mHandler.setApplication(app);
            hp.mHandler.setListener(l);
        }
        // Done outside the sHashTable lock, because mListeners has its own lock and holding both
        // here is not needed.
        registerListener(l);
    }

    /**
     * Drops the handler from every ID whose handler belongs to app. The classes stay registered,
     * so makeObject still works, but dispatch will report "No handler" until the type is
     * registered again.
     */
    public static void unregister(Application app) {
        HashNode hp;

        synchronized (sHashTable) {

            final int l = sHashTable.length;
            // Walks every bucket and every chained node, because handlers are indexed by ID, not
            // by application.
            for (int i = 0; i < l; i++)
                if (sHashTable[i] != null)
                    for (hp = sHashTable[i]; hp != null; hp = hp.next) {
                        if (hp.mHandler != null && hp.mHandler.getApplication() == app)
                            hp.mHandler = null;
                    }
        }
    }

    /**
     * Returns 0 for an unknown ID, which is the same as having no flags set.
     */
    public static int getFlags(int id) {

        HashNode hp = lookupNode(id);
        if (hp == null)
            return 0;

        return hp.mFlags;
    }

    /**
     * Has no effect for an unregistered ID; the ID must be registered before its flags can be set.
     */
    public static void setFlags(int id, int flags) {
        HashNode hp = lookupNode(id);
        if (hp != null)
            hp.mFlags = flags;
    }

    public static boolean getDispatchStream(int flags) {
        return ((flags & FLAG_DISPATCH_STREAM) != 0);
    }

    public static boolean getIsStreamable(int flags) {
        return ((flags & FLAG_STREAMABLE) != 0);
    }

    /**
     * May return null for two reasons: the ID is unknown, or it is known but has no handler.
     */
    static ObjectDispatcher getObjectDispatcher(int class_id) {
        HashNode hp = lookupNode(class_id);

        if (hp == null) {
            System.err.println("NetworkObject.getObjectDispatcher: classID is unknown");
            return null;
        } else {
            return hp.mHandler;
        }
    }

    /**
     * Returns null when no ID can be found. That happens for a Response without a request, or for
     * an object whose class ID is 0 (TYPE_NONE).
     */
    static ObjectDispatcher getObjectDispatcher(Storable o) {
        ObjectDispatcher op = null;
        int id = 0;

        // Check if this object is a response (or a subclass)
        if (o instanceof Response) {
            // Yup, use the ID of it's request
            Response r = (Response) o;

            // A Response is routed to whoever handles the type of the request it answers, not to
            // the TYPE_RESPONSE handler.
            if (r.mRequest != null) {
                id = r.mRequest.getClassID();
            }
        } else {
            // Nope, get ID from object directly
            id = o.getClassID();
        }

        // If we got an id then get the handler for it
        if (id != 0) {
            op = getObjectDispatcher(id);
        }

        return op;
    }

    /**
     * Dispatch created the correct event for an object
     * 
     * @param o
     *            object to dispatch
     */
    public static void dispatch(Storable o) {
        // Never assigned after this point, so the error message below always reports class ID 0.
        int classId = 0;

        try {

            // Find the correct handler for this object
            ObjectDispatcher op = getObjectDispatcher(o);
            if (op == null) {
                System.err.println("NetworkObject.dispatch: No handler for '" + o.getClass().getName() + "', dropping");
                return;
            }

            // The event target is the registered listener, and the event is queued through that
            // listener's application. The Storable itself is carried as the event argument.
            Event e = new Event(op.getListener(), EventType.EVENT_APP_NETWORK, 0, 0, o);
            op.getApplication().sendEvent(e);

        } catch (Exception ex) {
            System.err.println("NetworkObject.Dispatch caught " + ex.getClass().getName() + "('" + ex.getMessage() + "')");
            System.err.println("attemping to dispatch '" + o.getClass().getName() + "' Class ID " + classId + " version " + o.getClassVersion());
            ex.printStackTrace();
        }

    }

    /**
     * Dispatches an incoming object data stream to the handler registered for its data type.
     * 
     * @param p
     *            stream to dispatch
     */
    public static void dispatch(ProgressiveInputStream p) {

        // A null stream is ignored without any message.
        if (p == null)
            return;

        int id = 0;

        try {
            // get the object type from the stream
            id = p.getDataType();
            // For streamed objects the type comes from the stream header, because no Storable has
            // been built yet.
            HashNode hp = lookupNode(id);

            // make sure this class ID has been registered
            if (hp == null) {
                System.err.println("NetworkObject.dispatch: class id " + id + " is unknown");
                return;
            }
            // Find an instance to call this objects read from stream
            ObjectDispatcher op = hp.mHandler;
            if (op == null) {
                System.err.println("NetworkObject.dispatch: No handler for '" + getName(id) + "', dropping");
                return;
            }

            // The stream itself is the event argument; the handler is expected to read the object
            // body.
            Event theEvent = new Event(op.getListener(), EventType.EVENT_APP_NETWORK, 0, 0, p);
            op.getApplication().sendEvent(theEvent);
        } catch (Exception ex) {
            System.err.println("NetworkObject.Dispatch caught " + ex + "('" + ex.getMessage() + "')");
            System.err.println("attemping to dispatch classId " + id + ", version " + p.getDataVersion() + ", '" + getName(id) + "'");
            ex.printStackTrace();
        }
    }

    /**
     * Dispatch a FunnelTransaction to the appropriate app and fire an HTTPTransaction or HiptopTransaction event
     * 
     * @param o
     *            is a FunnelTransaction object
     */
    public static void dispatchFunnelTransaction(Storable o) {
        // A non-FunnelTransaction input fails the cast; the catch below logs it and drops the
        // input.
        try {
            FunnelTransaction trans = (FunnelTransaction) o;
            int reason = trans.getCommand();
            String appName = trans.getAppClassName();
            String user = trans.getAppID();

            // no need to process if no appname or user have been set...
            if (appName == null && user == null)
                return;

            // ignore FunnelTransaction if Funnel disabled the user (unless it enables the user)...
            if (isFunnelUserDisabled(user) && reason != FunnelTransaction.EVENT_FUNNEL_ENABLE_APP)
                return;

            // Command codes: -808 enables a user, -805 disables one, -807 and -804 go out as
            // HiptopTransaction, and -803 to -801 go out as HTTPTransaction. Any other code is
            // ignored.
            switch (reason) {
            // enable user
            case FunnelTransaction.EVENT_FUNNEL_ENABLE_APP:
                // The table is set back to null once it is empty, which keeps isFunnelUserDisabled
                // down to a single null check.
                if (mDisabledFunnelUsers != null) {
                    // remove key and then check for empty table
                    mDisabledFunnelUsers.remove(user);
                    if (mDisabledFunnelUsers.size() == 0)
                        mDisabledFunnelUsers = null;
                }
                break;
            // handle Hiptop
            case FunnelTransaction.EVENT_FUNNEL_MISCELLANEOUS:
            case FunnelTransaction.EVENT_FUNNEL_DEVICE_DATA:
                // construct an HiptopTransaction
                HiptopTransaction hiptop = new HiptopTransaction();
                // fill in the HiptopTransaction's FunnelTransaction field
                hiptop.setFunnelTransaction(trans);
                // find the corresponding app and post the event
                Bundle.findByClassName(appName).sendNetworkEvent(new Event(EventType.EVENT_APP_NETWORK, 0, 0, hiptop));
                break;
            // disable user. Disallow receipt of FunnelTransactions unless we get an enable user message
            case FunnelTransaction.EVENT_FUNNEL_DISABLE_APP:
                // add key
                if (mDisabledFunnelUsers == null)
                    mDisabledFunnelUsers = new Hashtable();
                // add key if needed
                if (mDisabledFunnelUsers.get(user) == null)
                    mDisabledFunnelUsers.put(user, user);
                break;
            // handle Http
            case FunnelTransaction.EVENT_FUNNEL_PUSH_DATA:
            case FunnelTransaction.EVENT_FUNNEL_DATA:
            case FunnelTransaction.EVENT_FUNNEL_REQUEST:
                // construct an HTTPTransaction
                HTTPTransaction http = new HTTPTransaction();
                // fill in the HTTPTransaction's FunnelTransaction field
                http.setFunnelTransaction(trans);
                // find the corresponding app and post the event
                Bundle.findByClassName(appName).sendNetworkEvent(new Event(EventType.EVENT_APP_NETWORK, 0, 0, http));
                break;

            default:
                break;
            }
        } catch (Exception ex) {
            System.err.println("DispatchHTTPTransaction caught: " + ex);
        }
    }

    /**
     * Check whether this user has been disabled
     * 
     * @param u
     *            is the user's app id
     * @return true if user is disabled
     */
    public static boolean isFunnelUserDisabled(String u) {
        // if we've at least one disabled user
        // and if this user's key exists then we've found this user...is disabled.
        if (mDisabledFunnelUsers != null && mDisabledFunnelUsers.get(u) != null)
            return true;

        return false;
    }

    /**
     * static list of all registered listeners.
     */
    private static NetworkObjectListenerList mListeners = new NetworkObjectListenerList();

    /**
     * Allows a Listener to be registered for callback on all objects recieved from the network.
     * 
     * @param list
     *            Listener to be called for each received object.
     */
    public static void registerListener(Listener list) {
        // A null listener is ignored, and duplicates are rejected, so each listener is called at
        // most once per broadcast.
        if (list == null)
            return;

        // add him
        synchronized (mListeners) {
            if (!mListeners.contains(list))
                mListeners.add(list);
        }
    }

    /**
     * Allows a Listener to be unregistered from callback on all objects recieved from the network.
     * 
     * @param list
     *            Listener to be no longer called for received objects.
     */
    public static void deregisterListener(Listener list) {
        synchronized (mListeners) {
            mListeners.remove(list);
        }
    }

    /**
     * Broadcasts to all registered Listeners.
     * 
     * @param o
     *            The object to broacast
     */
    public static void broadcast(Storable o) {
        // prevent races with any object doing a register
        synchronized (mListeners) {
            // Runs while holding the lock, so listeners cannot register or deregister halfway
            // through a broadcast.
            mListeners.forEachAccept(o);
        }
    }

    /**
     * Creates a new instance of the registered class through its public no-argument constructor.
     * Returns null if the ID is unknown, has no class (such as the placeholders registered with
     * null), or if instantiation fails.
     */
    public static Storable makeObject(int id) {
        Storable o = null;

        try {
            HashNode hp;

            synchronized (sHashTable) {
                hp = lookupNode(id);
                if (hp == null) {
                    System.err.println("NetworkObject.makeObject: class ID " + id + " is unknown");
                    return null;
                }
                if (hp.mClass == null) {
                    System.err.println("NetworkObject.makeObject: no class registered?!");
                    return null;
                }

                o = (Storable) hp.mClass.newInstance();
            }
        } catch (Exception e) {
            System.err.println("NetworkObject.MakeObject: exception:" + e);
            e.printStackTrace();
        }

        return o;
    }

    /**
     * Re-registering an ID with a different class only prints a warning; the new class still
     * replaces the old one. The ID keeps its existing handler and flags.
     */
    public static void registerClassID(int id, Class type) {
        synchronized (sHashTable) {
            HashNode hp = lookupNode(id);
            if (hp != null) {
                if (hp.mClass != null && hp.mClass != type) {
                    System.err.println("!! NetworkObject.registerClassID: attempt to register ID with different class");
                    System.err.println("!! Class ID " + id + " original name " + hp.mClass.getName() + " new name " + type.getName());
                }
                hp.mClass = type;
            } else
                addNode(new HashNode(id, type));
        }
    }

    /**
     * Returns null for an unknown ID or one with no class, so callers that print it will show
     * "null".
     */
    public static String getName(int id) {
        String name = null;

        HashNode hp = lookupNode(id);
        if (hp != null && hp.mClass != null) {
            name = hp.mClass.getName();
        }

        return name;
    }

    /**
     * A null app clears the class for every ID. The node, its handler and its flags remain, so
     * registerClassID can restore the class later.
     */
    public static void clearCache(Application app) {

        HashNode hp;

        synchronized (sHashTable) {

            final int l = sHashTable.length;
            for (int i = 0; i < l; i++)
                if (sHashTable[i] != null)
                    for (hp = sHashTable[i]; hp != null; hp = hp.next) {
                        // Compares against the node's mApp field; registerHandler in this file
                        // never sets that field.
                        if (app == null || hp.mApp == app) {
                            System.err.println("NetworkObject: Deregistering '" + hp.mClass + "'");
                            hp.mClass = null;
                        }
                    }
        }
    }

    /**
     * Locks sHashTable, which is reentrant, so it is safe to call from blocks that already hold
     * that lock.
     */
    private static HashNode lookupNode(int id) {
        // Assumes non-negative IDs; a negative id would give a negative index and throw. For
        // example, 127 % 127 = 0 shares bucket 0 with TYPE_NONE.
        int h = id % HASH_SIZE;

        synchronized (sHashTable) {
            for (HashNode hp = sHashTable[h]; hp != null; hp = hp.next) {
                if (hp.mClassId == id)
                    return hp;
            }

            return null;
        }
    }

    /**
     * Inserts the node at the head of its bucket's chain. Callers must check lookupNode first, or
     * a duplicate ID would hide the earlier node.
     */
    private static void addNode(HashNode newnode) {
        int h = newnode.mClassId % HASH_SIZE;

        synchronized (sHashTable) {
            newnode.next = sHashTable[h];
            sHashTable[h] = newnode;
        }
    }

    /**
     * With 127 buckets, every ID up to 126 gets its own bucket. Only 127 and higher share a bucket
     * with a lower ID.
     */
    private static final int HASH_SIZE = 127;

    private static HashNode sHashTable[] = new HashNode[HASH_SIZE];

    /**
     * App ids of the users the funnel has disabled; null when there are none.
     */
    private static Hashtable mDisabledFunnelUsers = null;

    static {
        // Each ID registered with null gets a node but no class, so it is recognised, yet
        // makeObject returns null for it.
        registerClassID(NetworkObject.TYPE_NONE, null);

        // Register known basic types (framework objects.)
        registerClassID(NetworkObject.TYPE_ACK_OBJECT, Ack.class);
        registerClassID(NetworkObject.TYPE_PING_REQUEST, Ping.class);
        registerClassID(NetworkObject.TYPE_PING_REPLY, Pong.class);
        registerClassID(NetworkObject.TYPE_RESPONSE, Response.class);
        registerClassID(NetworkObject.TYPE_CONNECTION_STATUS, ConnectionStatus.class);
        registerClassID(NetworkObject.TYPE_UID, UniqueID.class);
        registerClassID(NetworkObject.TYPE_SYSTEM_UPGRADE, SystemUpgrade.class);
        registerClassID(NetworkObject.TYPE_SYSTEM_VERSION_INFO, SystemVersionInfo.class);
        registerClassID(NetworkObject.TYPE_RINGTONE_OBJECT, RingToneObject.class);
        registerClassID(NetworkObject.TYPE_SERVICE_LOGIN, ServiceLogin.class);
        registerClassID(NetworkObject.TYPE_DROP_BOX_INFO, DropBoxInfo.class);
        registerClassID(NetworkObject.TYPE_CREATE_ACCOUNT_INFO, CreateAccountInfo.class);
        registerClassID(NetworkObject.TYPE_CREATE_ACCOUNT_RESULT, CreateAccountResult.class);
        registerClassID(NetworkObject.TYPE_ACCOUNT_DETAILS_INFO, AccountDetailsInfo.class);
        registerClassID(NetworkObject.TYPE_ACCOUNT_DETAILS_RESULT, AccountDetailsResult.class);
        registerClassID(NetworkObject.TYPE_FUNNEL_TRANSACTION, FunnelTransaction.class);
        registerClassID(NetworkObject.TYPE_CRASH_LOG, CrashLog.class);
        registerClassID(NetworkObject.TYPE_GENERIC_APP_RESPONSE, GenericAppResponse.class);
        registerClassID(NetworkObject.TYPE_PHOTO_RECORD, PhotoRecord.class);
        registerClassID(NetworkObject.TYPE_SESSION_LOCATION_CHECK, SessionLocationCheck.class);
        registerClassID(NetworkObject.TYPE_SESSION_LOCATION_RESULT, SessionLocationResult.class);
        registerClassID(NetworkObject.TYPE_CELL_LOCATION, CellLocation.class);
        registerClassID(NetworkObject.TYPE_MONITOR_DUMMY, null);
        registerClassID(NetworkObject.TYPE_GENERAL_AOLMAIL_INFO, null);
        registerClassID(NetworkObject.TYPE_DISPATCHER_SESSION, null);
        registerClassID(NetworkObject.TYPE_ICON_RECORD, null);
        registerClassID(NetworkObject.TYPE_ICON_RECORD_TRANSACTION, null);
        registerClassID(NetworkObject.TYPE_SIM_PROPERTIES, SIMProperties.class);
        registerClassID(NetworkObject.TYPE_SIM_PROPERTIES_REQUEST, SIMPropertiesRequest.class);
        registerClassID(NetworkObject.TYPE_TRANSCODER_REQUEST, null);
        registerClassID(NetworkObject.TYPE_TRANSCODER_RESPONSE, null);
        registerClassID(NetworkObject.TYPE_CHUNKED_OBJECT, ChunkedObject.class);
    }

    /**
     * Weak list of listeners; each accepted object is sent to the listener as an event.
     */
    static class NetworkObjectListenerList extends SimpleWeakList {
        /**
         * Callback for each live listener: item is the listener and arg is the broadcast Storable.
         */
        @Override
        protected void accept(Object item, Object arg) {
            Listener listener = (Listener) item;
            listener.sendEvent(new Event(listener, EventType.EVENT_APP_NETWORK, 0, 0, arg));
        }
    }
}
