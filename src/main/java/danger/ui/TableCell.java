package danger.ui;

import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

/**
 *  This class represents a Cell for the Table class.
 *
 */
public class TableCell {

    // The parent of the table cell is the table.

    private Table mParent;

    private int mWidth;
    private int mHeight;
    private int mColSpan = 1;
    private int mRowSpan = 1;
    private int mForegroundColor = 0; // black
    /**
     * A background of -1 is the value that means nothing is filled.
     */
    private int mBackgroundColor = -1; // -1 means no background is drawn
    private int mAlignFlag;
    private int mElementType;
    private int mIntValue;
    private CharSequence mStringValue;
    private Font mFont;

    public TableCell() {
    }

    public TableCell(Table parent) {
        this();
        mParent = parent;
    }

    /**
     *  Set the parent of this table cell.
     */
    public void  setParent(Table parent) {
        mParent = parent;
    }

    /**
     *  Set the size of this cell and tell the parent
     *  table that its size has changed.
     */
    public void setSize(int width, int height) {
        // Only the size setter tells the parent; span and content setters do not, so callers must
        // call sizeChanged themselves.
        mWidth = width;
        mHeight = height;

        if (mParent != null) {
            mParent.sizeChanged();
        }
    }

    /**
     *  Get the width of this cell.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     *  Get the height of this cell.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     *  Set the number of columns this cell spans.
     */
    public void setColSpan(int cols) {
        mColSpan = cols;
    }

    /**
     *  Get the number of columns this cell spans.
     */
    public int getColSpan() {
        return mColSpan;
    }

    /**
     *  Set the number of rows this cell spans.
     */
    public void setRowSpan(int rows) {
        mRowSpan = rows;
    }

    /**
     *  Get the number of rows this cell spans.
     */
    public int getRowSpan() {
        return mRowSpan;
    }

    /**
     *  Set the alignment of the data in the cell.  0 aligns left,
     *  1 aligns right, any other value centers.
     */
    public void setAlignment(int flag) {
        mAlignFlag = flag;
    }

    /**
     *  Get the alignment of the data in the cell.
     */
    public int getAlignment() {
        return mAlignFlag;
    }

    /**
     *  The Object this cell contains is drawn with
     *  the Font of this cell if not <I>null</I>.
     */
    public void setFont(Font aFont) {
        // A null font is ignored, so once a font is set it cannot be cleared.
        if (aFont != null) {
            mFont = aFont;
        }
    }

    /**
     *  Set the color to draw its own data.  The color is encoded
     *  with Pen.makePixel().
     */
    public final void setForegroundColor(int pixel) {
        mForegroundColor = pixel;
    }

    /**
     *  Return the color used to draw the data.  The color is encoded
     *  with Pen.makePixel();
     */
    public final int getForegroundColor() {
        return mForegroundColor;
    }

    /**
     *  Set the color this cell draws its background.  The color is
     *  encoded with Pen.makePixel().
     */
    public final void setBackgroundColor(int pixel) {
        mBackgroundColor = pixel;
    }

    /**
     *  Get the color this cell draws its background.  The color is
     *  encoded with Pen.makePixel().
     */
    public final int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     *  Type of data an element contains.
     */
    public static final int TYPE_NONE = 0;

    /**
     *  The element is an int.
     */
    public static final int TYPE_INT = 1;

    /**
     *  The element is an String.
     */
    public static final int TYPE_STRING = 2;

    public int getElementType() {
        return mElementType;
    }

    public int getElementAsInt() {
        return mIntValue;
    }

    public void setElementToInt(int val) {
        mIntValue = val;
        mElementType = TYPE_INT;
    }

    public String getElementAsString() {
        if (mStringValue != null)
            return mStringValue.toString();
        return null;
    } 

    public CharSequence getElementAsSequence() {
        return mStringValue;
    } 

    public void setElementToString(String val) {
        setElementToSequence(val);
    } 

    public void setElementToSequence(CharSequence val) {
        mStringValue = StringUtils.stringOrSpannedString(val);
        mElementType = TYPE_STRING;
    } 

    /**
     *  Draw in the pen
     */
    public void paint (Pen pen, Rect rect) {
        int colStart, leftImage;
        int myWidth = getWidth();
        int myHeight = getHeight();
        Font normalFont;

        // Fills from the cell's own width and height, not the rectangle passed in.
        if (mBackgroundColor != -1) {
            pen.setColor(mBackgroundColor);
            pen.fillRect(rect.left, rect.top, rect.left + myWidth, rect.top + myHeight);
        }

        pen.setColor(mForegroundColor);

        normalFont = mFont != null ? mFont : pen.getFont();
        if (normalFont == null)
            normalFont = Font.findSystemFont();

        int ascent = normalFont.getAscent();

        switch (mElementType) {

        case TYPE_INT:
            // Falls through into the string case on purpose, so the number is drawn as text and
            // also replaces the stored string.
            mStringValue = "" + mIntValue;

        case TYPE_STRING:
            if (mStringValue != null) {
                if (mAlignFlag == 0) {
                    // left aligned
                    leftImage = rect.left + 1;
                } else if (mAlignFlag == 1) {
                    // right aligned
                    colStart = CharacterSpan.Series.getWidth(normalFont, mStringValue);
                    leftImage = rect.left + getWidth() - colStart - 1;
                } else {
                    colStart = CharacterSpan.Series.getWidth(normalFont, mStringValue);
                    // Any alignment other than 0 or 1 centers; with text wider than the cell the
                    // left edge moves left of the cell.
                    leftImage = rect.left + (getWidth() - colStart) / 2;
                }
                pen.setFont(normalFont);
                CharacterSpan.Series.drawText(pen, leftImage, rect.top + ascent,
                                                    mStringValue);
            }
            break;

        case TYPE_NONE:
            break;
        }
    }
}
