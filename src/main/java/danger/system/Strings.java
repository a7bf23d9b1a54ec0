/*
 * Static shortcuts that look up system strings and string arrays by numeric id, optionally for a
 * locale, through ResourceDatabase.
 */
package danger.system;

import danger.app.ResourceDatabase;

public class Strings {
    public static String get(int id) {
        return ResourceDatabase.getSysString(id);
    }

    public static String[] getArray(int id) {
        return ResourceDatabase.getSysStringArray(id);
    }

    public static String getLocaleString(String locale, int id) {
        return ResourceDatabase.getSysLocaleString(locale, id);
    }
}
