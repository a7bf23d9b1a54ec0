/*
 * Abstract Listener that declares what a dialable entry must supply: labelled phone numbers, their
 * count, first and last display names, an icon and favourite status.
 */
package danger.contacts;

import danger.app.Listener;
import danger.ui.Bitmap;

public abstract class Dialable extends Listener {
    public abstract String[] getPhoneNumberAndLabel(int number);
    public abstract int getPhoneCount();
    public abstract String getDisplayNameFirst();
    public abstract String getDisplayNameLast();
    public abstract Bitmap getIconAsBitmap(int type);
    public abstract boolean isFavorite();
}
