/*
 * Keeps one process-wide call log in a static synchronized list, shared with subclasses; get
 * returns a copy so callers can iterate without holding the list's lock.
 */
package danger.telephony;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CallLog {
    CallLog() {
    }

    public static void clear() {
        sCallLog.clear();
    }

    public static void add(CallLogEntry entry) {
        sCallLog.add(entry);
    }

    public static void removeFirstEntry() {
        // Throws IndexOutOfBoundsException when the log is empty.
        sCallLog.remove(0);
    }

    public static void remove(CallLogEntry entry) {
        sCallLog.remove(entry);
    }

    public static int size() {
        return sCallLog.size();
    }

    public static List get() {
        return new ArrayList(sCallLog);
    }

    static final List sCallLog = Collections.synchronizedList(new ArrayList());
}
