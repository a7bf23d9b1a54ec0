/*
 * Single-method callback taking a ListSelectMenu and the text to search for.
 */
package danger.util;

import danger.ui.ListSelectMenu;

public interface TextFinder
{
    public void search(ListSelectMenu menu, String text);
}
