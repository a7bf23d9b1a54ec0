package danger.messaging;

import danger.ui.Bitmap;

/**
 * Container class for emoticons.
 */
public class EmoticonContainer {
    /** Creates a empty emoticon. */
    public EmoticonContainer() {
        // An empty glyph matches at every position, but only once an icon is set.
        this("", "", null);
    }

    /** Creates a new emoticon. */
    public EmoticonContainer(String glyph, String label, Bitmap icon) {
        setGlyph(glyph);
        setLabel(label);
        setIcon(icon);
    }

    /** Returns the emoticon's glyph. */
    public final String getGlyph() {
        return mGlyph;
    }

    /** Sets the emoticon's glyph. */
    public final void setGlyph(String glyph) {
        // Null is stored as an empty string, so getGlyph never returns null.
        mGlyph = glyph != null ? glyph : "";
    }

    /** Returns the emoticon's label. */
    public final String getLabel() {
        return mLabel;
    }

    /** Sets the emoticon's label. */
    public final void setLabel(String label) {
        mLabel = label != null ? label : "";
    }

    /** Returns the emoticon's icon. */
    public final Bitmap getIcon() {
        return mIcon;
    }

    /** Sets the emoticon's icon. */
    public final void setIcon(Bitmap b) {
        mIcon = b;
    }

    /**
     * Returns true if the glyph occurs in s at start, ending before end.
     * Emoticons without an icon never match.
     */
    public final boolean matches(CharSequence s, int start, int end) {
        // Without an icon there is nothing to draw, so the glyph never matches.
        if (mIcon == null) {
            return false;
        }

        final int length = mGlyph.length();
        for (int i = 0; i < length; i++) {
            // A glyph that runs past end does not match, even if the text beyond end would
            // complete it.
            if (i + start >= end) {
                return false;
            }

            if (s.charAt(i + start) != mGlyph.charAt(i)) {
                return false;
            }
        }

        return true;
    }

    private String mGlyph;
    private String mLabel;
    private Bitmap mIcon;
}
