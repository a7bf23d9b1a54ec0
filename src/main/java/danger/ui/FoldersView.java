/*
 * Places the folder editor's header and two lists in a scroll view, rebuilding its children on
 * each complete init call.
 */
package danger.ui;

/**
 * Lays out a header view above a static list and a custom list.
 */
class FoldersView extends ScrollView
{
    void init(View w, ListView first, ListView second)
    {
        // Returns silently until all three views are supplied.
        if (w == null) return;
        if (first == null) return;
        if (second == null) return;
        // Clears earlier children so that repeated calls do not add the same views twice.
        removeAllChildren();
        final int kMargin = 2;

        w.setPosition(0,0);
        w.setWidth(getWidth());
        addChild(w); w.show();

        first.setAcceptFocus(false);
        first.setHasBorder(false);
        // Both lists are inset by the margin on each side, so a width of 240 gives lists 236 wide.
        first.setWidth(getWidth() - 2*kMargin);
        Layout.positionBelow(first, w, kMargin, kMargin);
        addChild(first); first.show();

        second.setWidth(getWidth() - 2*kMargin);
        Layout.positionBelow(second, first, kMargin, kMargin);
        addChild(second); second.show();

          // Configure the focus.
        setFocusedChild(second);
    }
}
