package danger.ui;

import danger.app.ResourceDatabase;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;

import java.lang.ref.WeakReference;

/**
 * Provides static methods to query the icon gallery resource DB.
 * The icon gallery consists of multiple sets. Each set contains icons of
 * a particular size. Icons are referred to by their family and size.
 */
public class IconGallery implements IconGalleryIDs
{
    /** Can't instantiate an IconGallery */
    private IconGallery() { }

    /**
     * When true, address book icons are cropped each time they are fetched. The cropped copy is
     * not cached; only the uncropped bitmap is.
     */
    static private boolean  cropAddressBookIcons = false;

    static public void  setCropAddressBookIcons(boolean crop)
    {
        cropAddressBookIcons = crop;
    }

    /**
     * A family of Contacts icons. The size specifies the size of the icon.
     */
    public final static int FAMILY_CONTACTS = 0;

    /**
     * A family of Calendar icons. The size specifies the size of the icon.
     */
    public final static int FAMILY_CALENDAR = 1;

    /**
     * A family of Contacts. The size specifies the size of the icon.
     */
    public final static int FAMILY_CONTACTS_ACTIVITIES = 2;

    /**
     * A family of Contacts that specifies the AddressBook icons size.
     */
    public final static int FAMILY_CONTACTS_ADDRESSBOOK = 3;

    /**
     * A family of Contacts. The size specifies the size of the icon.
     */
    public final static int FAMILY_CONTACTS_ANIMALS = 4;

    /**
     * A family of Contacts. The size specifies the size of the icon.
     */
    public final static int FAMILY_CONTACTS_DESIGNS = 5;

    /**
     * A family of Contacts. The size specifies the size of the icon.
     */
    public final static int FAMILY_CONTACTS_PERSONALITY = 6;

    /**
     * A family of Contacts. The size specifies the size of the icon.
     */
    public final static int FAMILY_CONTACTS_SPORTS = 7;

    /** The gallery's large size icon. */
    public final static int SIZE_LARGE = 0;
    /** The gallery's medium size icon. */
    public final static int SIZE_MEDIUM = 1;
    /** The gallery's smallest size icon. */
    public final static int SIZE_SMALL = 2;

    /** The gallery's largest size icon. */
    public final static int SIZE_XLARGE = 3;

    /**
     * Returns the requested icon. Returns null if invalid arguments are passed.
     * Loaded icons are cached by weak reference until garbage collected.
     */
    static public Bitmap
    getIcon(
        int family,
        int size,
        int index
        )
    {
        synchronized (sLock) {
            // An index of -1 in the contacts family selects the generic contact image instead of a
            // gallery entry.
            if (index == -1 && family == FAMILY_CONTACTS)
                return getGenericContactIcon(size);

            // The range check must run before the cache lookup, because each cache row is sized to
            // its set's icon count.
            if (index < 0 || index >= getIconCount(family, size))
                return null;
            try {
                // Throws for families or sizes missing from sCache, such as the calendar XLARGE
                // size; the catch below turns that into null.
                WeakReference<Bitmap> bmWR = sCache[family][size][index];
                Bitmap bm = null;
                if (bmWR != null)
                    bm = bmWR.get();
                // A bitmap that has been garbage collected is loaded again and cached anew.
                if (bm == null) {
                    bm = ResourceDatabase.getSysBitmapFromArray(
                        getResource(family, size), index);
                    sCache[family][size][index] =
                        new WeakReference<Bitmap>(bm);
                }

                if (cropAddressBookIcons && bm != null &&
                    family == FAMILY_CONTACTS_ADDRESSBOOK) {
                    bm = PhotoCropper.crop(
                        bm,
                        new Rect(bm.getWidth(), bm.getHeight()),
                        PhotoCropper.CIRCULAR_CROP_MODE);
                }
                return bm;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** Returns number of icons in the specified set. */
    static public int
    getIconCount(
        int family,
        int size
        )
    {
        // An unknown family or size combination maps to resource 0 and so reports no icons.
        int rid = getResource(family, size);
        if (rid == 0)
            return 0;
        return ResourceDatabase.getSysBitmapArrayCount(rid);
    }

    static public Bitmap
    getGenericContactIcon(
        int size
        )
    {
        // system bitmap ids of the standard contact images
        int id;
        switch (size) {
            case SIZE_MEDIUM:
                id = BitmapIDs.ID_GENERIC_CONTACT_ICON_MEDIUM;
                break;
            case SIZE_SMALL:
                id = BitmapIDs.ID_GENERIC_CONTACT_ICON_SMALL;
                break;
            default:
                // LARGE, XLARGE and any unknown size all fall back to the same image.
                id = BitmapIDs.ID_GENERIC_CONTACT_ICON_LARGE;
        }
        return Bitmaps.get(id);
    }

    static private int
    getResource(
        int family,
        int size
        )
    {
        switch (family) {
        case FAMILY_CONTACTS:
            switch (size) {
            case SIZE_LARGE: return ID_ICON_CONTACTS_LARGE;
            case SIZE_MEDIUM: return ID_ICON_CONTACTS_MEDIUM;
            case SIZE_SMALL: return ID_ICON_CONTACTS_SMALL;
            case SIZE_XLARGE: return ID_ICON_CONTACTS_XLARGE;
            }
            break;
        case FAMILY_CALENDAR:
            switch (size) {
            case SIZE_LARGE: return ID_ICON_CALENDAR_LARGE;
            case SIZE_MEDIUM: return ID_ICON_CALENDAR_MEDIUM;
            case SIZE_SMALL: return ID_ICON_CALENDAR_SMALL;
            }
            break;
        case FAMILY_CONTACTS_ACTIVITIES:
            switch (size) {
            case SIZE_LARGE: return ID_ICON_CONTACTS_ACTIVITIES_LARGE;
            case SIZE_MEDIUM: return ID_ICON_CONTACTS_ACTIVITIES_MEDIUM;
            case SIZE_SMALL: return ID_ICON_CONTACTS_ACTIVITIES_SMALL;
            case SIZE_XLARGE: return ID_ICON_CONTACTS_ACTIVITIES_XLARGE;
            }
            break;
        // The address book family uses the same resources as the contacts family and differs only
        // in the optional cropping.
        case FAMILY_CONTACTS_ADDRESSBOOK:
            switch (size) {
            case SIZE_LARGE: return ID_ICON_CONTACTS_LARGE;
            case SIZE_MEDIUM: return ID_ICON_CONTACTS_MEDIUM;
            case SIZE_SMALL: return ID_ICON_CONTACTS_SMALL;
            case SIZE_XLARGE: return ID_ICON_CONTACTS_XLARGE;
            }
            break;
        case FAMILY_CONTACTS_ANIMALS:
            switch (size) {
            case SIZE_LARGE: return ID_ICON_CONTACTS_ANIMALS_LARGE;
            case SIZE_MEDIUM: return ID_ICON_CONTACTS_ANIMALS_MEDIUM;
            case SIZE_SMALL: return ID_ICON_CONTACTS_ANIMALS_SMALL;
            case SIZE_XLARGE: return ID_ICON_CONTACTS_ANIMALS_XLARGE;
            }
            break;
        case FAMILY_CONTACTS_DESIGNS:
            switch (size) {
            case SIZE_LARGE: return ID_ICON_CONTACTS_DESIGNS_LARGE;
            case SIZE_MEDIUM: return ID_ICON_CONTACTS_DESIGNS_MEDIUM;
            case SIZE_SMALL: return ID_ICON_CONTACTS_DESIGNS_SMALL;
            case SIZE_XLARGE: return ID_ICON_CONTACTS_DESIGNS_XLARGE;
            }
            break;
        case FAMILY_CONTACTS_PERSONALITY:
            switch (size) {
            case SIZE_LARGE: return ID_ICON_CONTACTS_PERSONALITY_LARGE;
            case SIZE_MEDIUM: return ID_ICON_CONTACTS_PERSONALITY_MEDIUM;
            case SIZE_SMALL: return ID_ICON_CONTACTS_PERSONALITY_SMALL;
            case SIZE_XLARGE: return ID_ICON_CONTACTS_PERSONALITY_XLARGE;
            }
            break;
        case FAMILY_CONTACTS_SPORTS:
            switch (size) {
            case SIZE_LARGE: return ID_ICON_CONTACTS_SPORTS_LARGE;
            case SIZE_MEDIUM: return ID_ICON_CONTACTS_SPORTS_MEDIUM;
            case SIZE_SMALL: return ID_ICON_CONTACTS_SPORTS_SMALL;
            case SIZE_XLARGE: return ID_ICON_CONTACTS_SPORTS_XLARGE;
            }
            break;
        }
        return 0;
    }
    /**
     * Indexed by [family][size][index]. The family and size constants must match these row
     * positions. Calendar has no XLARGE row, and the address book row is sized from the contacts
     * counts.
     */
    static private WeakReference[][][] sCache =
    {
        {new WeakReference[getIconCount(FAMILY_CONTACTS, SIZE_LARGE)],
        new WeakReference[getIconCount(FAMILY_CONTACTS, SIZE_MEDIUM)],
        new WeakReference[getIconCount(FAMILY_CONTACTS, SIZE_SMALL)],
        new WeakReference[getIconCount(FAMILY_CONTACTS, SIZE_XLARGE)],},
        {new WeakReference[getIconCount(FAMILY_CALENDAR, SIZE_LARGE)],
        new WeakReference[getIconCount(FAMILY_CALENDAR, SIZE_MEDIUM)],
        new WeakReference[getIconCount(FAMILY_CALENDAR, SIZE_SMALL)],},
        {new WeakReference[getIconCount(FAMILY_CONTACTS_ACTIVITIES, SIZE_LARGE)],
        new WeakReference[getIconCount(FAMILY_CONTACTS_ACTIVITIES, SIZE_MEDIUM)],
        new WeakReference[getIconCount(FAMILY_CONTACTS_ACTIVITIES, SIZE_SMALL)],
        new WeakReference[getIconCount(FAMILY_CONTACTS_ACTIVITIES, SIZE_XLARGE)],},
        {new WeakReference[getIconCount(FAMILY_CONTACTS, SIZE_LARGE)],
        new WeakReference[getIconCount(FAMILY_CONTACTS, SIZE_MEDIUM)],
        new WeakReference[getIconCount(FAMILY_CONTACTS, SIZE_SMALL)],
        new WeakReference[getIconCount(FAMILY_CONTACTS, SIZE_XLARGE)],},
        {new WeakReference[getIconCount(FAMILY_CONTACTS_ANIMALS, SIZE_LARGE)],
        new WeakReference[getIconCount(FAMILY_CONTACTS_ANIMALS, SIZE_MEDIUM)],
        new WeakReference[getIconCount(FAMILY_CONTACTS_ANIMALS, SIZE_SMALL)],
        new WeakReference[getIconCount(FAMILY_CONTACTS_ANIMALS, SIZE_XLARGE)],},
        {new WeakReference[getIconCount(FAMILY_CONTACTS_DESIGNS, SIZE_LARGE)],
        new WeakReference[getIconCount(FAMILY_CONTACTS_DESIGNS, SIZE_MEDIUM)],
        new WeakReference[getIconCount(FAMILY_CONTACTS_DESIGNS, SIZE_SMALL)],
        new WeakReference[getIconCount(FAMILY_CONTACTS_DESIGNS, SIZE_XLARGE)],},
        {new WeakReference[getIconCount(FAMILY_CONTACTS_PERSONALITY, SIZE_LARGE)],
        new WeakReference[getIconCount(FAMILY_CONTACTS_PERSONALITY, SIZE_MEDIUM)],
        new WeakReference[getIconCount(FAMILY_CONTACTS_PERSONALITY, SIZE_SMALL)],
        new WeakReference[getIconCount(FAMILY_CONTACTS_PERSONALITY, SIZE_XLARGE)],},
        {new WeakReference[getIconCount(FAMILY_CONTACTS_SPORTS, SIZE_LARGE)],
        new WeakReference[getIconCount(FAMILY_CONTACTS_SPORTS, SIZE_MEDIUM)],
        new WeakReference[getIconCount(FAMILY_CONTACTS_SPORTS, SIZE_SMALL)],
        new WeakReference[getIconCount(FAMILY_CONTACTS_SPORTS, SIZE_XLARGE)],},
    };

    /**
     * Declared after sCache. Static fields initialize in order, but the lock is only taken inside
     * getIcon after class initialization, so it is set by then.
     */
    static private final Object sLock = new Object();

}
