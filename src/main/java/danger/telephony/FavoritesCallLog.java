package danger.telephony;

import danger.contacts.ContactsManager;
import danger.contacts.Favorite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FavoritesCallLog extends CallLog {
    FavoritesCallLog() {
    }

    /**
     *     Returns the call log entries whose numbers match a favorite,
     *     sorted, or null if there is no ContactsManager.
     *
     *     TODO: remove duplicates; an entry is added once per matching favorite.
     */
    public static List get() {
        ContactsManager cm = ContactsManager.getInstance();
        List results = null;

        // Without a ContactsManager, the method returns null rather than an empty list.
        if (cm != null) {
            Favorite[] favs = cm.getAllFavorites();

            results = new ArrayList();

            // Iterating the synchronized list requires holding its lock, or concurrent adds and
            // removes can break the loop.
            synchronized (sCallLog) {
                for (Iterator itr = sCallLog.iterator(); itr.hasNext(); ) {
                    CallLogEntry entry = (CallLogEntry)itr.next();
                    PhoneNumber number = entry.getNumber();

                    // There is no break, so each matching favorite adds the same entry again.
                    for (int i = 0; i < favs.length; i++) {
                        if (number.matches(favs[i].getPhoneNumber())) {
                            results.add(entry);
                        }
                    }
                }
            }
        }

        if (results != null) {
            // Uses CallLogEntry.compareTo: entries are grouped by canonical number, newest first
            // within each number.
            Collections.sort(results);
        }

        return results;
    }
}
