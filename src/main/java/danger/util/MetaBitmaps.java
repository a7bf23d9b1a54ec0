package danger.util;

import danger.system.Bitmaps;
import danger.ui.Bitmap;

/**
  *  MetaBitmap system, handles mapping between the meta-bitmap IDs and a localisable resource handle.
  */
public final class MetaBitmaps
{   
    /**
     * Public meta-bitmap IDs are stable keys; get maps each to a system bitmap resource, so
     * callers never hold raw resource numbers.
     */
    public static final int ID_MENU_ICON_TRASH            =  1;
    public static final int ID_MENU_ICON_RINGTONE         =  2;
    public static final int ID_MENU_ICON_MAIL             =  3;
    public static final int ID_MENU_ICON_SMS              =  4;
    public static final int ID_MENU_ICON_MMS              =  5;
    public static final int ID_MENU_ICON_IM               =  6;
    public static final int ID_MENU_ICON_PHOTO_PICKER     =  7;
    public static final int ID_MENU_ICON_ADD_CONTACT      =  8;

    /**
     * Alert icon IDs start at 100, leaving room for more menu icons below.
     */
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
     * Returns null for any ID not listed; a new constant needs a matching case here or lookups
     * fail quietly.
     */
    public static final Bitmap get (int id)
    {	
        int bitmapID;
        
        switch (id)
        {
            case ID_MENU_ICON_TRASH:
                bitmapID = -3070;
                break;
                
            case ID_MENU_ICON_RINGTONE:
                bitmapID = -3060;
                break;

            case ID_MENU_ICON_MAIL:
                bitmapID = -3030;
                break;
                
            case ID_MENU_ICON_SMS:
                bitmapID = -1174;
                break;
    
            case ID_MENU_ICON_MMS:
                bitmapID = -1225;
                break;
            
            case ID_MENU_ICON_IM:
                bitmapID = -1172;
                break;
    
            case ID_MENU_ICON_PHOTO_PICKER:
                bitmapID = -3010;
                break;
                
            case ID_MENU_ICON_ADD_CONTACT:
                bitmapID = -3000;
                break;
    
            case ID_ALERT_ICON_STOP:
                bitmapID = -1428;
                break;
                
            case ID_ALERT_ICON_NOTE:
                bitmapID = -1427;
                break;
    
            case ID_ALERT_ICON_CAUTION:
                bitmapID = -1433;
                break;
                
            case ID_ALERT_ICON_TRASH:
                bitmapID = -1184;
                break;
    
            case ID_SMALL_ALERT_ICON_CAUTION:
                bitmapID = -1429;
                break;

            case ID_ICON_SPEAKER:
                bitmapID = -7604;
                break;
                
            case ID_ICON_SEARCH:
                bitmapID = -7460;
                break;
                
            case ID_ICON_MUTE:
                bitmapID = -1805;
                break;
                
            case ID_ICON_BUZZ:
                bitmapID = -1806;
                break;
                
            case ID_ICON_FLASH:
                bitmapID = -1807;
                break;
                
            case ID_ICON_PENCIL:
                bitmapID = -7320;
                break;
                       
            default:
                return null;
        }
        
        // Only reached after a case assigned bitmapID, since the default returns early.
        return Bitmaps.get (bitmapID);
    }
    
    /**
     * Always allocates a fresh five-element array, ordered by the resource IDs counting down from
     * the first entry.
     */
    public static final Bitmap[] getSpeakerIcons()
    {
        Bitmap bitmaps[] = new Bitmap[5];
        
        bitmaps[0] = Bitmaps.get (-1804);
        bitmaps[1] = Bitmaps.get (-1803);
        bitmaps[2] = Bitmaps.get (-1802);
        bitmaps[3] = Bitmaps.get (-1801);
        bitmaps[4] = Bitmaps.get (-1800);
        
        return bitmaps;
    }
}
