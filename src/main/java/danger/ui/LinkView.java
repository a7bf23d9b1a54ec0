package danger.ui;

import danger.app.Event;
import danger.system.Bitmaps;

/**
 * A LinkView is a container that makes it easy to add links
 * to a View.  It arranges the items vertically.
 */

public class LinkView extends GroupBox {
/*........................................................................*/

    public static final Bitmap GLOBE_ICON = Bitmaps.get(-7030);
    public static final Bitmap PHONE_ICON = Bitmaps.get(-7330);
    public static final Bitmap EMAIL_ICON = Bitmaps.get(-7180);

/**
 * Return the number of links in this view.
 */
    public int getLinkCount() {
        return mLinkCount;
    }

/**
 * Add a link to the view.
 * @param theIcon the bitmap icon to display before the link
 * @param theText the text of the link
 * @param event the event to send when the user clicks on this link
 */
    public void addLink(Bitmap theIcon, String theText, Event event) {
        addLink(theIcon, (CharSequence)theText, event);
    }

/**
 * Add a link to the view.
 * @param theIcon the bitmap icon to display before the link
 * @param theText the text of the link (may have more than just one character style)
 * @param event the event to send when the user clicks on this link
 */
    public void addLink(Bitmap theIcon, CharSequence theText, Event event) {
        URLButton link;
        View last;

        // The button is 6 narrower than the view and the first one sits at (3, 3), leaving 3 on
        // each side.
        link = new URLButton(theIcon, theText, getWidth() - 6);
        link.setEvent(event);
        // The height grows by each button's height plus 6. Two 20-high links take an empty view to
        // 52.
        setSize(getWidth(), getHeight() + link.getHeight() + 6);
        // Fetched before addChild, because afterwards the last child would be the new link.
        last = getLastChild();
        addChild(link);
        link.show();
        if (mLinkCount > 0) {
            Layout.positionBelow(link, last, 4);
            Layout.alignLeft(link, last);
        } else {
            link.setPosition(3, 3);
        }
        mLinkCount++;
    }

/**
 * Remove all of the children.
 */
    public void clearLinks() {
        removeAllChildren();
        mLinkCount = 0;
        // Clearing resets the height to 0.
        setSize(getWidth(), 0);
    }
/*........................................................................*/

    private int mLinkCount = 0;
}
