/*
 * Declares the operations a favorites store offers: adding, removing and looking up favorites by
 * position, phone number or contact, reporting restore progress, and building icons for a
 * favorite. Integer codes for kinds of change and two manager states are defined alongside.
 */
package danger.contacts;

import danger.ui.Bitmap;

public interface FavoritesManager
{

    /**
     * Change codes 1 to 5 are distinct, so a receiver can tell matching, add, delete, modify and
     * restore-done apart.
     */
    static int WHAT_CHANGED_CONTACTS_MATCHED = 1;
    static int WHAT_CHANGED_FAVORITE_ADDED = 2;
    static int WHAT_CHANGED_FAVORITE_DELETED = 3;
    static int WHAT_CHANGED_FAVORITE_MODIFIED = 4;
    static int WHAT_CHANGED_RESTORE_DONE = 5;
    /**
     * These two values lie far above the change codes, so they cannot be mistaken for one.
     */
    static int DUMP_FAVE_DATA_STORE = 9999;
    static int DELETE_FAVE_DATA_STORE = 9998;

    //  manager state given below

    // favorites are being restored
    public static final int kState_Restoring = 0;
    // favorites are ready for use
    public static final int kState_Operating = 1;

    Favorite addNewFavorite(Favorite newFave);
    boolean removeFavorite(Favorite favoriteToRemove);
    public boolean hasFavorites();
    public boolean isFavorite(Contact theCon);
    public boolean isFavoriteNumber(String thePhone);
    public boolean isFavoritesRestored();
    public boolean isServiceRestoreDone();
    /**
     * Takes a contact UID in addition to the phone number.
     */
    public boolean isFavoriteNumberConsiderContact(String thePhone, int theExistingContactUid);

    Favorite getFavoriteForPhone(String number);
    Favorite getFavorite(int favoritePosition);
    Favorite [] getAllFavorites();
    Favorite [] getAllFavoritesForContact(Contact c);
    ContactSearchResult getContactForPhone(String phone);
    Bitmap getIconForFavorite(Favorite theFavorite, int theIconSize);
    Bitmap getIconForFavoritePhoneNumber(String phoneNumber, int iconSize);
    Contact[] getFavoriteContacts();

    public int getFavoritesCount();
}
