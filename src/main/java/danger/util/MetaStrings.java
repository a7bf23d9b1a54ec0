/*
 * Resolves public string IDs to text from one of two sources: the button labels in the 100 range
 * map to localized SystemStrings resources, while IDs 1 to 3 map to configuration option names
 * read through Config. Unknown IDs return null.
 */
package danger.util;

import danger.SystemStrings;
import danger.system.Config;
import danger.system.Strings;

public final class MetaStrings
{
    //  IDs
    public static final int ID_BRAND_NAME   = 1;
    public static final int ID_DEVICE_MODEL = 2;
    public static final int ID_PARTNER_NAME = 3;

    public static final int ID_CANCEL       = 100;
    public static final int ID_PREV         = 101;
    public static final int ID_PREVIOUS     = 102;
    public static final int ID_DISCARD      = 103;
    public static final int ID_DONE         = 104;
    public static final int ID_NEXT         = 105;
    public static final int ID_OK           = 106;
    public static final int ID_BACK         = 107;


    private MetaStrings() {}

    public static final String get (int id)
    {
        // A matching case sets exactly one of strID and nvName; nvName left null is what routes
        // the call to Strings.get.
        int strID = 0;
        String nvName = null;

        switch (id)
        {
            case ID_CANCEL:
                strID = SystemStrings.ID_CANCEL;
                break;

            case ID_PREV:
                strID = SystemStrings.ID_PREV;
                break;

            case ID_PREVIOUS:
                strID = SystemStrings.ID_PREVIOUS;
                break;

            case ID_DISCARD:
                strID = SystemStrings.ID_DISCARD;
                break;

            case ID_DONE:
                strID = SystemStrings.ID_DONE;
                break;

            case ID_NEXT:
                strID = SystemStrings.ID_NEXT;
                break;

            case ID_OK:
                strID = SystemStrings.ID_OK;
                break;

            case ID_BACK:
                strID = SystemStrings.ID_BACK;
                break;

            case ID_BRAND_NAME:
                nvName = "brand_name";
                break;

            case ID_DEVICE_MODEL:
                nvName = "device_name";
                break;

            case ID_PARTNER_NAME:
                nvName = "partner_name";
                break;

            default:
                return null;
        }

        // For example, ID_DEVICE_MODEL sets nvName to "device_name" and returns that config
        // option's value, while ID_OK skips this branch and reads the SystemStrings.ID_OK
        // resource.
        if (nvName != null)
            return Config.getStringOptionValue (nvName);

        return Strings.get (strID);
    }
}
