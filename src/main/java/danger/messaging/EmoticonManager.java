package danger.messaging;

import danger.app.ResourceDatabase;
import danger.system.Strings;
import danger.text.span.BitmapSpan;
import danger.text.span.Spannable;
import danger.text.span.Spanned;
import danger.text.span.TextWatcherSpan;
import danger.ui.Bitmap;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Manages emoticons.
 */
public class EmoticonManager {
    /**
     * Creation is locked, but the read at the return is outside the lock.
     */
    public final static EmoticonManager instance() {
        synchronized (sSingletonLock) {
            if (sInstance == null) {
                sInstance = new EmoticonManager();
            }
        }

        return sInstance;
    }

    /**
     * Is the given character sequence an emoticon? This will be the case only if the
     * sequence is a simple emoticon such as ":)" rather than "asdf:)".
     */
    public static final boolean isEmoticon(String s) {
        EmoticonManager manager = EmoticonManager.instance();
        return manager.getEmoticon(s) != null;
    }

    /** Finds and returns the emoticon with the given glyph. */
    public final EmoticonContainer getEmoticon(String glyph) {
        synchronized (mEmoticonList) {
            Iterator i = mEmoticonList.iterator();
            while (i.hasNext()) {
                EmoticonContainer other = (EmoticonContainer) i.next();
                String otherGlyph = other.getGlyph();
                if (otherGlyph != null && otherGlyph.equals(glyph)) {
                    return other;
                }
            }
        }

        return null;
    }

    /** Returns the entire emoticon list. */
    public final List<EmoticonContainer> getEmoticonList() {
        // This returns the live list, so callers should synchronize on it while iterating.
        return mEmoticonList;
    }

    /**
     * Adds an emoticon with the given properties.
     *
     * @param glyph   the glyph of the emoticon, e.g. ":)"
     * @param label   the label for the emoticon
     * @param icon    the emoticon's icon.
     */
    public final void addEmoticon(String glyph, String label, Bitmap icon) {
        addEmoticon(new EmoticonContainer(glyph, label, icon));
    }

    /** Adds a generic emoticon. */
    public final void addEmoticon(EmoticonContainer em) {
        try {
            synchronized (mEmoticonList) {
                String glyph = em.getGlyph();
                // Duplicate glyphs are ignored; the first one registered wins.
                if (glyph != null && glyph.length() > 0 && getEmoticon(glyph) == null) {
                    mEmoticonList.add(em);

                    // mLongest only grows; it sets how far before and after an edit the scan
                    // looks.
                    final int l = em.getGlyph().length();
                    if (l > mLongest) {
                        mLongest = l;
                    }
                }
            }
        } catch (Exception e) {
            DEBUG.p("EmoticonManager.addEmoticon() caught exception: " + e.toString());
            e.printStackTrace();
        }
    }

    public void attachTo(Spannable spannable) {
        Smilifier smilifier = new Smilifier();
        // Scans the whole text once before attaching, so existing emoticons get spans.
        smilifier.textChanged(spannable, 0, spannable.length(), spannable.length());
        // Flag value 2 is passed through as given.
        spannable.setSpan(smilifier, 0, spannable.length(), 2);
    }

    public void detachFrom(Spannable spannable) {
        Object[] spans = spannable.getAllSpans(Smilifier.class);
        if (spans != null) {
            for (int i = spans.length - 1; i >= 0; --i) {
                spannable.removeSpan(spans[i]);
            }

            // Smiley spans are removed only when a Smilifier list was returned.
            spans = spannable.getAllSpans(Smiley.class);
            if (spans != null) {
                for (int i = spans.length - 1; i >= 0; --i) {
                    spannable.removeSpan(spans[i]);
                }
            }
        }
    }

    //
    // Smilification.
    //

    private class Smilifier implements TextWatcherSpan {
        public void textWillChange(Spanned buffer, int start, int oldLength) {
        }

        public void textChanged(Spanned buffer, int start, final int oldLength,
                                final int newLength) {
            // Remove existing Smiley spans overlapping with the changed region.
            {
                // Only spans inside the new text are cleared; spans that overlap the margins are
                // replaced below when they are matched again.
                Object[] ss = buffer.getSpansOverlapping(start, start + newLength,
                                                         Smiley.class);
                if (ss != null) {
                    for (int i = ss.length - 1; i >= 0; --i) {
                        ((Spannable) buffer).removeSpan(ss[i]);
                    }
                }
            }

            final int changeStart = start;
            final int changeEnd = start + newLength;

            // Re-smilify the changed region.
            synchronized (mEmoticonList) {
                final int numEmoticons = mEmoticonList.size();

                // Prepare set of starters.
                char[] startChars = new char[numEmoticons];
                for (int i = 0; i < numEmoticons; ++i) {
                    EmoticonContainer e =
                      mEmoticonList.get(i);
                    // addEmoticon keeps empty glyphs out of the list, so every glyph has a first char.
                    startChars[i] = e.getGlyph().charAt(0);
                }

                // The window is widened by mLongest on each side, so emoticons that straddle the
                // edit are found. For example, an edit at 10 with length 2 and mLongest 3 gives a
                // scan from 7 to 15.
                final int textEnd = start + newLength + mLongest;
                int tilEnd = textEnd <= buffer.length() ? textEnd : buffer.length();
                int textStart = start - mLongest > 0 ? start - mLongest : 0;

                // Get some text to search through.
                char[] searchIn = new char[tilEnd - textStart];
                StringUtils.getChars(buffer,
                                textStart,
                                tilEnd,
                                searchIn, 0);

                // For each position in the text.
                for (int i = textStart; i < tilEnd; ++i) {
                    // Match for each emoticon...
                    for (int e = 0; e < numEmoticons; ++e) {
                        // Quick test using our prepared set of starters.
                        if (startChars[e] != searchIn[i - textStart]) {
                            continue;
                        }

                        // Check on the actual emoticon list if this is a match.
                        EmoticonContainer em =
                          mEmoticonList.get(e);
                        if (em.matches(buffer, i, tilEnd)) {
                            // If we're not affected by this change, don't smilify.
                            int emLength = em.getGlyph().length();
                            // Matches that lie wholly outside the edited range are left alone, so
                            // their spans are not rebuilt.
                            if (i > changeEnd || i + emLength < changeStart) {
                                continue;
                            }

                            // Remove existing Smiley spans that may be at the
                            // positioning we're about to put our Smiley span at.
                            Object[] ss = buffer.getSpansOverlapping(i, i + emLength,
                                                                     Smiley.class);
                            if (ss != null) {
                                for (int s = ss.length - 1; s >= 0; --s) {
                                    ((Spannable) buffer).removeSpan(ss[s]);
                                }
                            }

                            // Put the Smiley.
                            ((Spannable) buffer).setSpan(new Smiley(em.getIcon()),
                                                    i,
                                                    i + emLength,
                                                    1);
                            // Skips past the matched glyph, so overlapping emoticons are not
                            // matched; the first listed emoticon takes priority at a position.
                            i += emLength - 1;
                            break;
                        }
                    }
                }
            }
        }

        public void afterTextChanged(Spanned buffer) {
        }
    }

    private EmoticonManager() {
        // Create the emoticon collection from the system resources.
        final String[] glyphs =
          Strings.getArray(danger.SystemStrings.ID_EMOTICON_GLYPHS);
        final String[] labels =
          Strings.getArray(danger.SystemStrings.ID_EMOTICON_LABELS);
        final Bitmap[] icons =
          ResourceDatabase.getSysBitmapArray(danger.internal.BitmapIDs.ID_EMOTICON_ICONS);

        for (int i = 0; i < glyphs.length; ++i) {
            // If the label or icon arrays are shorter than the glyphs, blanks are used; a null
            // icon means the glyph never renders.
            String label = labels.length > i ? labels[i] : "";
            Bitmap icon = icons.length > i ? icons[i] : null;
            this.addEmoticon(glyphs[i], label, icon);
        }

    }

    private static class Smiley extends BitmapSpan {
        public Smiley(Bitmap b) {
            super(b, 1, 3);
        }
    }

    //
    // Fields
    //

    private static EmoticonManager sInstance = null;
    private static Object sSingletonLock = new Object();

    private List<EmoticonContainer> mEmoticonList = new Vector<EmoticonContainer>();
    private int mLongest;
}
