/*
 * Dialog asking which existing favorite character a new one should replace. onDecoded caches the
 * popup menu, init fills in the prompt text and one menu item per replacement, and the
 * replace-favorite event hands the menu's value and the new character to
 * SpecialCharacterHelper.replaceFavorite. Because init depends on mMenu, it must run after
 * onDecoded.
 */
package danger.helpers;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.ui.DialogWindow;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.StaticTextBox;
import danger.util.format.StringFormat;

class ReplaceFavoriteDialog
    extends DialogWindow
{
    public void onDecoded()
    {
        mMenu = (PopupMenu)getDescendantWithID(3);
    }

    void init(char[] replacements, char favorite)
    {
        StaticTextBox text = (StaticTextBox)getDescendantWithID(2);
        String itemText = text.getText();
        String fav = Character.toString(favorite);
        // The prompt's own text serves as the format string, with the favorite character as its
        // argument.
        String fmt = StringFormat.withFormat(itemText, fav);
        text.setText(fmt);
        int count = replacements.length;
        String buttonText = ResourceDatabase.getSysString(ResourceIDs.ID_FAVORITE_MENU_TEXT);
        for (int i = 0; i < count; i++) {
            String s1 = Integer.toString(i + 1);
            String s2 = Character.toString(replacements[i]);
            // Each label pairs a 1-based number with its character: for replacements {'@', '#'}
            // the arguments are ("1","@") and then ("2","#").
            String itemLabel = StringFormat.withFormat(buttonText, s1, s2);
            MenuItem mi = new MenuItem(itemLabel);
            mMenu.addItem(mi);
        }
        mNewFavorite = favorite;
    }

    public boolean receiveEvent(Event event)
    {
        switch (event.type) {
        case ResourceEvents.EVENT_REPLACE_FAVORITE:
            // The popup's current value goes to replaceFavorite unchanged, with no check here.
            int selection = mMenu.getValue();
            SpecialCharacterHelper.replaceFavorite(selection, mNewFavorite);
            return true;

        default:
            return super.receiveEvent(event);
        }
    }

    private char mNewFavorite;
    private PopupMenu mMenu;
}
