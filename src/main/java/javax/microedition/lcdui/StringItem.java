package javax.microedition.lcdui;

import danger.ui.Button;
import danger.ui.Control;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.LineBreaker;

import java.util.Vector;

public class StringItem extends Item {

    /**
     * Per-appearance strategy. It owns the text control and the list of items to lay out: a Label,
     * unless this item is itself a Label, followed by this item.
     */
    private abstract class StringItemImpl {
        final Control mTextView;
        final Label mLabel;
        final Vector mCompositeItemList = new Vector(2);

        StringItemImpl(Control text)
        {
            mTextView = text;

            // A Label gets no label of its own, which keeps it from creating another Label.
            mLabel = (StringItem.this instanceof Label) ?
                null : new Label(StringItem.this);

            if (mLabel != null)
                mCompositeItemList.addElement(mLabel);
            mCompositeItemList.addElement(StringItem.this);
        }

        abstract int getAppearanceMode();
        abstract Font getFont();
        void setFont(Font font) { if (mLabel != null) mLabel.setFont(font); }
        abstract String getText();
        abstract void setText(String text);
        void setLabel(String label) { if (mLabel != null) mLabel.setText(label); }
        abstract boolean isBreakable();
        abstract void setBreakable(boolean flag);
        abstract Vector getBrokenStringItems(
            int firstWidth, int addtlWidth);

        final Vector getCompositeItemList()
        {
            return mCompositeItemList;
        }

        final View getDangerView()
        {
            // set default (none if no onscreen commands)
            if (mDefaultCommand != null)
                mTextView.setEvent(mListener,
                                   1,
                                   0,
                                   mDefaultCommand);
            return mTextView;
        }

        View getDangerViewNoRebuild() {
          return getDangerView();
        }
    }

    /**
     * StaticText-based variants; their line-broken copies are cached until the text, the font,
     * a requested width, the layout or the commands change.
     */
    private abstract class StaticTextStringItemImpl
        extends StringItemImpl
    {
        final StaticText mStaticText;
        boolean mIsBreakable = true;
        private Vector mBrokenStringItems;
        private int mFirstWidth, mAdditionalWidth;
        private int mBrokenLayout;
        private Object mBrokenDefaultCommand, mBrokenListener;
        private Vector mBrokenCommands;

        StaticTextStringItemImpl(StaticText staticText)
        {
            super(staticText);
            mStaticText = staticText;
        }

        Font getFont()
        {
            return Font.findFont(mStaticText.getFont());
        }
        void setFont(Font font)
        {
            mStaticText.setFont(font.getDangerFont());
            mBrokenStringItems = null;
            super.setFont(font);
        }

        String getText()
        {
            return mStaticText.getText();
        }
        void setText(String text)
        {
            mStaticText.setText(text);
            mStaticText.calcSizeToFit();
            mBrokenStringItems = null;
        }

        boolean isBreakable() {
            return mIsBreakable;
        }

        void setBreakable(boolean flag) {
            mIsBreakable = flag;
        }

        Vector getBrokenStringItems(int firstWidth, int additionalWidth) {
            // The cache is rebuilt when either width, the layout or the commands differ from the
            // previous call, as well as when it is empty.
            if (mBrokenStringItems == null || firstWidth != mFirstWidth ||
                additionalWidth != mAdditionalWidth ||
                StringItem.this.getLayout() != mBrokenLayout ||
                mDefaultCommand != mBrokenDefaultCommand ||
                mItemCommandListener != mBrokenListener ||
                !mCommands.equals(mBrokenCommands)) {
                mBrokenStringItems = new Vector();
                mFirstWidth = firstWidth;
                mAdditionalWidth = additionalWidth;
                mBrokenLayout = StringItem.this.getLayout();
                mBrokenDefaultCommand = mDefaultCommand;
                mBrokenListener = mItemCommandListener;
                mBrokenCommands = (Vector) mCommands.clone();
                String s = mStaticText.getText();
                // Null text is treated as empty, so there is always at least one piece.
                if (s == null)
                    s = "";
                // A Label keeps only its text before the first newline.
                if (StringItem.this instanceof Label) {
                    int lineEnd = s.indexOf('\n');
                    if (lineEnd >= 0)
                        s = s.substring(0, lineEnd);
                }
                danger.ui.Font textFont = mStaticText.getFont();
                int length = s.length();
                int appearanceMode = getAppearanceMode();
                // First break at first width:
                LineBreaker lineBreaker =
                    new LineBreaker(s, textFont, firstWidth);
                int begin = 0, end = lineBreaker.nextLineBreak();
                StringItem item = new StringItem(
                    null, s.substring(begin, end), appearanceMode);
                mBrokenStringItems.addElement(item);
                begin = end;

                // Now break with additional width:
                lineBreaker =
                    new LineBreaker(s, textFont, additionalWidth);
                while (begin < length) {
                    end = lineBreaker.nextLineBreak(begin);
                    item = new StringItem(
                            null, s.substring(begin, end), appearanceMode);
                    mBrokenStringItems.addElement(item);
                    begin = end;
                }

                Font font = getFont();
                int layout = StringItem.this.getLayout();
                // Copy font, layout and commands to every piece:
                for (int i = mBrokenStringItems.size() - 1; i >= 0; --i) {
                    item = (StringItem)mBrokenStringItems.elementAt(i);
                    item.setFont(font);
                    item.setLayout(layout);
                    item.setBreakable(false);
                    item.setDefaultCommand(mDefaultCommand);
                    item.setItemCommandListener(mItemCommandListener);
                    for (int j = mCommands.size()-1; j >=0; --j) {
                        item.addCommand((Command)mCommands.elementAt(j));
                    }
                }

            }
            return mBrokenStringItems;
        }

        View getDangerViewNoRebuild() {
          // Once broken, the first piece's view stands for this item.
          if (mBrokenStringItems == null)
            return getDangerView();
          return ((Item) mBrokenStringItems.elementAt(0)).getDangerView();
        }
    }

    private final class PlainStringItemImpl
        extends StaticTextStringItemImpl
    {
        PlainStringItemImpl(String text)
        {
            super(new StaticText(text));
            // Checked once at construction, so commands added later do not restyle the text here.
            if (mCommands.size() > 0) {
                mStaticText.setStyleColor(6, 0xFF);
                mStaticText.setAcceptFocus(true);
            }
        }

        int getAppearanceMode()
        {
            // Reported as a hyperlink (1) while commands exist, and as plain (0) otherwise.
            return mCommands.size() > 0
                ? 1 : 0;
        }
    };

    private final class HyperlinkStringItemImpl
        extends StaticTextStringItemImpl
    {
        HyperlinkStringItemImpl(String text)
        {
            super(new StaticText(text));
            mStaticText.setStyleColor(6, 0xFF);
            mStaticText.setAcceptFocus(true);
        }

        int getAppearanceMode() { return 1; }
    };

    private final class ButtonStringItemImpl
        extends StringItemImpl
    {
        final Button mButton;

        ButtonStringItemImpl(String text)
        {
            super(new Button(text));
            mButton = (Button)mTextView;
        }

        int getAppearanceMode() { return 2; }

        Font getFont()
        {
            return Font.findFont(mButton.getStyle().getLabelFont(true));
        }
        void setFont(Font font)
        {
            mButton.setStyleFont(71, font.getDangerFont());
            super.setFont(font);
        }

        String getText() { return mButton.getTitle(); }
        void setText(String title) { mButton.setTitle(title); }

        /**
         * Buttons never break; they always return a single piece.
         */
        boolean isBreakable() { return false; }
        void setBreakable(boolean flag) { }

        Vector getBrokenStringItems(int firstWidth, int additionalWidth) {
            return singleton();
        }
    }

    private final StringItemImpl mImpl;

    /**
     * <p>Constructs a plain StringItem object.  This is the same as
     * creating a {@link StringItem} with an <code>appearanceMode</code>
     * of <code>PLAIN</code>.</p>
     *
     * @param label a string that is the title associated with the
     *              {@link StringItem} object.  This may be
     *              <code>null</code>.
     *
     * @param text the contents of the {@link StringItem}.  The value
     *             may be <code>null</code>.  For an object of class
     *             {@link Label}, this contains the label string.
     */
    public StringItem(String label, String text)
    {
        this(label, text, 0);
    }

    /**
     * <p>Constructs a StringItem object with the given appearance
     * mode.</p>
     *
     * @param label a string that is the title associated with the
     *              {@link StringItem} object.  This may be
     *              <code>null</code>.
     *
     * @param text the contents of the {@link StringItem}.  The value
     *             may be <code>null</code>.  For an object of class
     *             {@link Label}, this contains the label string.
     *
     * @param appeanranceMode <code>PLAIN</code> (0),
     *             <code>HYPERLINK</code> (1) or <code>BUTTON</code> (2)
     * @throws IllegalArgumentException if the appearance mode is not
     *             one of these
     */
    public StringItem(String label, String text, int appeanranceMode)
    {
        // Modes 0, 1 and 2 are plain, hyperlink and button; anything else is rejected before
        // setLabel runs.
        switch (appeanranceMode) {
            case 0:
                mImpl = new PlainStringItemImpl(text);
                break;
            case 1:
                mImpl = new HyperlinkStringItemImpl(text);
                break;
            case 2:
                mImpl = new ButtonStringItemImpl(text);
                break;
            default:
                throw new IllegalArgumentException("invalid appearance mode");
        }
        // Runs after mImpl is assigned, because the setLabel override forwards to mImpl.
        setLabel(label);
    }

    public int getAppearanceMode()
    {
        synchronized(getDisplayLock()) {
            return mImpl.getAppearanceMode();
        }
    }

    public Font getFont()
    {
        synchronized(getDisplayLock()) {
            return mImpl.getFont();
        }
    }

    public String getText()
    {
        synchronized(getDisplayLock()) {
            return mImpl.getText();
        }
    }

    /**
     * Set the {@link Font} of this {@link StringItem}.
     *
     * @param font the font to use for this {@link StringItem}
     */
    public void setFont(Font font)
    {
        synchronized(getDisplayLock()) {
            mImpl.setFont(font);
            itemLayoutChanged();
        }
    }

    public void setText(String text)
    {
        synchronized(getDisplayLock()) {
            mImpl.setText(text);
            itemLayoutChanged();
        }
    }

    public void setLabel(String label)
    {
        synchronized(getDisplayLock()) {
            // Sets both the superclass label and the Label item that the implementation shows.
            super.setLabel(label);
            mImpl.setLabel(label);
        }
    }

    boolean isBreakable() {
        return mImpl.isBreakable();
    }

    void setBreakable(boolean flag) {
        mImpl.setBreakable(flag);
    }

    // /// impl methods

    /**
     * Break the string item into several string items, one per line.
     */
    Vector getBrokenStringItems(int firstWidth, int additionalWidth) {
        return mImpl.getBrokenStringItems(firstWidth, additionalWidth);
    }

    Vector getCompositeItemList()
    {
        return mImpl.getCompositeItemList();
    }

    View getDangerView()
    {
        return mImpl.getDangerView();
    }

    View getDangerViewNoRebuild() {
      return mImpl.getDangerViewNoRebuild();
    }
}
