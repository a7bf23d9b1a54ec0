/*
 * A static text box holding text and background colors; both background getters return the same
 * stored field.
 */
package danger.internal.contacts;

import danger.ui.StaticTextBox;

class ContentTextBox extends StaticTextBox {
    int mTextColor;
    int mBackgroundColor;

    public int getTextColor() {
        return mTextColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getTextBackgroundColor() {
        return mBackgroundColor;
    }
}
