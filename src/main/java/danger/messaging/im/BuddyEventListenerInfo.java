/*
 * Record of one application's buddy-event registration, stored per service, normalized buddy name
 * and app class.
 */
package danger.messaging.im;

import danger.app.Application;
import danger.app.Listener;

class BuddyEventListenerInfo {

    /**
     * Stored normalized: spaces stripped, lowercased.
     */
    public String mBuddyName;
    public String mServiceName;
    public int mEventType;

    public Listener mListener;
    public Application mApplication;
}
