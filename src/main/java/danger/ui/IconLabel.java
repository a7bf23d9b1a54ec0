package danger.ui;

import danger.text.span.CharacterSpan;

/**
 * IconLabel is a special container type.  Like any GroupBox, it 
 * doesn't do any special robust layout for its children.  IconLabel also 
 * provides a way to add a title, layout a single button to the right 
 * of the label, and layout an optional icon on the left.   
 */

public class IconLabel extends GroupBox {

    private Bitmap                  mIcon; 
    private int                             mIconY;
    private int                             mIconAlignment_Vertical; 
    private Button          mButton;
    private PopupMenu   mMenu;
    private static int              sDefaultHeight;

    public static final int ICON_ALIGNMENT_VERTICAL_CENTER = 0;
    public static final int ICON_ALIGNMENT_TOP = 1;
    public static final int ICON_ALIGNMENT_BOTTOM = 2;

    /**
     * Default constructor.
     */
    public IconLabel() {
        this(null, null);
    }

    /**
     * Constructor with the supplied icon and title.
     */
    public IconLabel(Bitmap icon, String title) {
        // Uses the default height computed by notifySystemFontChanged. Until that has run, the
        // height is 0.
        setSize(222, sDefaultHeight);
        setIcon(icon);
        setTitle(title);

        //set default to icon vertical center.
        setIconVerticalAlignment(ICON_ALIGNMENT_VERTICAL_CENTER);
    }

    static void notifySystemFontChanged() {
        Font f = Style.getSystemStyle().getLabelFont(true);
        // Leaves 7 pixels of padding around the label text. An ascent of 10 and a descent of 3
        // give 7 + 10 + 3 = 20.
        sDefaultHeight = 7 + f.getAscent() + f.getDescent();
    }

    public void paint(Pen pen) {
        if(false == isVisible()) {
            return;
        }

        pen.push(); // Save context
        Rect    bounds = getBounds();
        int             x = bounds.left;

        pen.setColor(mStyle.getColor(28));
        pen.fillRoundRect(x, bounds.top, bounds.right, bounds.bottom, 8, 8);

        x += 5;
        if (mIcon != null) {
            pen.drawBitmap(x, mIconY, mIcon);
            x += mIcon.getWidth() + 3;
        }

        CharSequence seq = getTitleSequence();
        if (seq.length() != 0) {
            Font f = mStyle.getLabelFont(true);
            pen.setFont(f);
            pen.setColor(mStyle.getLabelColor(false));
            // Keeps the title from starting before x = 24, so titles line up whether or not there
            // is an icon.
            if (x < 24)
                x = 24;
            // The baseline is 3 pixels below the top plus the ascent, which matches getBaseline.
            CharacterSpan.Series.drawText(pen, x /* start */, bounds.top + 3 + f.getAscent(), seq);
        }
        pen.pop(); // Restore context
        RectCache.release(bounds);

        paintChildren(pen);
    }

    public int getBaseline() {
        return 3 + mStyle.getLabelFont(true).getAscent();
    }

    /**
     * IconLabel's height can change, so we need to realign the icon.
     */
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // The icon position depends on the height, so it is computed again after every resize.
        setIconVerticalAlignment(mIconAlignment_Vertical);
    }

    /**
     * Set the icon that the IconLabel will display to the left of its title.
     */
    public void setIcon(Bitmap icon) {
        mIcon = icon;
        setIconVerticalAlignment(mIconAlignment_Vertical);
    }

    /**
     * Get the icon that the IconLabel is displaying to the left of its title.
     */
    public Bitmap getIcon() {
        return mIcon;
    }

    /**
     * Convenience method to add a String as a button.
     */
    public Button addButton(String title) {
        return addButton((CharSequence) title);
    }

    /**
     * Convenience method to add a button to the right hand side of the IconLabel.
     * The IconLabel grows to the button's height if it is shorter.
     */
    public Button addButton(CharSequence title) {
        mButton = new Button(title);
        // Right-aligns the button with a 5 pixel margin, based on the current width. Later width
        // changes do not move it.
        mButton.setLeft(getWidth() - mButton.getWidth() - 5);
        addChild(mButton);
        mButton.show();
        int     h = mButton.getHeight();

        if (getHeight() < h)
            setHeight(h);
        return mButton;
    }

    public Button getButton() {
        return mButton;
    }

    public void setIconVerticalAlignment(int alignment){
        mIconAlignment_Vertical = alignment;

        if(mIcon != null) {
           switch(alignment) {
              case ICON_ALIGNMENT_VERTICAL_CENTER:
                mIconY = getHeight()/2 - mIcon.getHeight()/2;
                break;

                 case ICON_ALIGNMENT_TOP:
                // Top and bottom alignment both keep a 2 pixel inset.
                mIconY = 2;
                break;

                 case ICON_ALIGNMENT_BOTTOM:
                mIconY = getHeight() - mIcon.getHeight() - 2;
                break;

                 default:
                mIconY = getHeight()/2 - mIcon.getHeight()/2;
             }
         }

        invalidate();
       }
}
