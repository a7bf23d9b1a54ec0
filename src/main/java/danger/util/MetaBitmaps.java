/*
 * Translates the public meta-bitmap IDs declared below into internal bitmap resource IDs and
 * fetches the bitmap through Bitmaps.get, so callers never use internal ID values directly. The
 * IDs fall into bands: 1 to 8 for menu icons, the 100s for alert icons, 200 for a small alert icon
 * and the 300s for other icons. get resolves one ID per call, while getSpeakerIcons fetches a
 * fixed set of five speaker bitmaps at once.
 */
package danger.util;

import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.ui.Bitmap;

/**
  *  MetaBitmap system, handles mapping between the meta-bitmap IDs and a localisable resource handle.
  */
public final class MetaBitmaps
{   
    /**
     * These values are what callers pass to get; each needs a matching case there, or get returns
     * null for it.
     */
    public static final int ID_MENU_ICON_TRASH            =  1;
    public static final int ID_MENU_ICON_RINGTONE         =  2;
    public static final int ID_MENU_ICON_MAIL             =  3;
    public static final int ID_MENU_ICON_SMS              =  4;
    public static final int ID_MENU_ICON_MMS              =  5;
    public static final int ID_MENU_ICON_IM               =  6;
    public static final int ID_MENU_ICON_PHOTO_PICKER     =  7;
    public static final int ID_MENU_ICON_ADD_CONTACT      =  8;

    public static final int ID_ALERT_ICON_STOP            =  100;
    public static final int ID_ALERT_ICON_NOTE            =  101;
    public static final int ID_ALERT_ICON_CAUTION         =  102;
    public static final int ID_ALERT_ICON_TRASH           =  103;

    public static final int ID_SMALL_ALERT_ICON_CAUTION   =  200;

    public static final int ID_ICON_SPEAKER               =  300;
    public static final int ID_ICON_SEARCH                =  301;
    public static final int ID_ICON_MUTE                  =  302;
    public static final int ID_ICON_BUZZ                  =  303;
    public static final int ID_ICON_FLASH                 =  304;
    public static final int ID_ICON_PENCIL                =  305;


    private MetaBitmaps() {}

    
    /**
     * Maps id to an internal bitmap ID in one switch, then makes a single Bitmaps.get call. The
     * mapping is not name-for-name: ID_MENU_ICON_RINGTONE resolves to ID_MENU_ICON_SETTINGS and
     * ID_ICON_MUTE to ID_SPEAKER0, so any new ID needs its target chosen explicitly.
     */
    public static final Bitmap get (int id)
    {	
        int bitmapID;
        
        switch (id)
        {
            case ID_MENU_ICON_TRASH:
                bitmapID = BitmapIDs.ID_MENU_ICON_TRASH;
                break;
                
            case ID_MENU_ICON_RINGTONE:
                bitmapID = BitmapIDs.ID_MENU_ICON_SETTINGS;
                break;

            case ID_MENU_ICON_MAIL:
                bitmapID = BitmapIDs.ID_MENU_ICON_MAIL_ATTACH;
                break;
                
            case ID_MENU_ICON_SMS:
                bitmapID = BitmapIDs.ID_SMS_ALERT_ICON;
                break;
    
            case ID_MENU_ICON_MMS:
                bitmapID = BitmapIDs.ID_MENU_ICON_MMS_ATTACH;
                break;
            
            case ID_MENU_ICON_IM:
                bitmapID = BitmapIDs.ID_IM_ALERT_ICON;
                break;
    
            case ID_MENU_ICON_PHOTO_PICKER:
                bitmapID = BitmapIDs.ID_MENU_ICON_ATTACH_PHOTO;
                break;
                
            case ID_MENU_ICON_ADD_CONTACT:
                bitmapID = BitmapIDs.ID_MENU_ICON_ADD_CONTACT;
                break;
    
            case ID_ALERT_ICON_STOP:
                bitmapID = BitmapIDs.ID_ICON_STOP;
                break;
                
            case ID_ALERT_ICON_NOTE:
                bitmapID = BitmapIDs.ID_ICON_NOTICE;
                break;
    
            case ID_ALERT_ICON_CAUTION:
                bitmapID = BitmapIDs.ID_ICON_CAUTION;
                break;
                
            case ID_ALERT_ICON_TRASH:
                bitmapID = BitmapIDs.ID_TRASHCAN_ICON;
                break;
    
            case ID_SMALL_ALERT_ICON_CAUTION:
                bitmapID = BitmapIDs.ID_ICON_ERROR_ALERT;
                break;

            case ID_ICON_SPEAKER:
                bitmapID = BitmapIDs.ID_BITMAP_SPEAKER;
                break;
                
            case ID_ICON_SEARCH:
                bitmapID = BitmapIDs.ID_SEARCH_ICON;
                break;
                
            case ID_ICON_MUTE:
                bitmapID = BitmapIDs.ID_SPEAKER0;
                break;
                
            case ID_ICON_BUZZ:
                bitmapID = BitmapIDs.ID_BUZZ;
                break;
                
            case ID_ICON_FLASH:
                bitmapID = BitmapIDs.ID_FLASH;
                break;
                
            case ID_ICON_PENCIL:
                bitmapID = BitmapIDs.ID_PENCIL_ICON_SMALL;
                break;
                       
            // Unlisted ids, such as 0 or 9, end here and yield null without Bitmaps being called.
            default:
                return null;
        }
        
        return Bitmaps.get (bitmapID);
    }
    
    /**
     * Builds a new five-element array on each call, ordered from ID_SPEAKER20 at index 0 up to
     * ID_SPEAKER100 at index 4, so index 2 holds ID_SPEAKER60; each caller gets its own array.
     */
    public static final Bitmap[] getSpeakerIcons()
    {
        Bitmap bitmaps[] = new Bitmap[5];
        
        bitmaps[0] = Bitmaps.get (BitmapIDs.ID_SPEAKER20);
        bitmaps[1] = Bitmaps.get (BitmapIDs.ID_SPEAKER40);
        bitmaps[2] = Bitmaps.get (BitmapIDs.ID_SPEAKER60);
        bitmaps[3] = Bitmaps.get (BitmapIDs.ID_SPEAKER80);
        bitmaps[4] = Bitmaps.get (BitmapIDs.ID_SPEAKER100);
        
        return bitmaps;
    }
}
