/*
 * Theme that loads its resources from files, each named by its key under a path supplied by Theme.
 * The four loaders join path and key with a slash and hand the result to FileUtils, so a missing
 * or unreadable file gives null. The public getters restrict lookups to a fixed set of ring,
 * chooser and hinge-sound keys, and raw bitmap data is also dropped when it is GIF.
 */
package danger.internal.theme;

import danger.audio.Tone;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.ui.Style;

/**
* File Theme.
*/
public final class FileTheme extends Theme {

    // Constructor

    public FileTheme(String parentPath, String themeName) {
        super(parentPath, themeName);
    }

    // Loaders used by Theme

    protected Bitmap loadBitmap(String path, String key) {
        // For path p and key k, the file read is p/k.
        return FileUtils.loadBitmap(FileUtils.makePath(path, key));
    }

    protected byte[] loadBitmapData(String path, String key) {
        return FileUtils.loadDontThrow(FileUtils.makePath(path, key));
    }

    protected Tone loadSound(String path, String key) {
        return FileUtils.loadSound(FileUtils.makePath(path, key));
    }

    protected Style loadStyle(String path, String key) {
        // The whole file text becomes the Style; a file that can't be read gives null rather than
        // an empty Style.
        final String text = FileUtils.loadTextFile(FileUtils.makePath(path, key));
        return text == null ? null : new Style(text);
    }

    // Public

    public Bitmap getBitmap(String key) {
        // Keys outside the allowed set return null before Theme is consulted.
        if (!allowKey(key)) {
            return null;
        }
        return super.getBitmap(key);
    }

    public byte[] getBitmapData(String key) {
        if (!allowKey(key)) {
            return null;
        }
        byte[] b = super.getBitmapData(key);
        if (b == null) {
            return null;
        }
        // Weed out GIFs
        if (ImageCodec.isGIF(b)) {
            return null;
        }
        return b;
    }

    public Tone getSound(String key) {
        if (!allowKey(key)) {
            return null;
        }
        return super.getSound(key);
    }

    // Private

    // only these keys may be supplied by a file theme
    private final boolean allowKey(String key) {
        // Plain exact string comparison against a fixed list; key must be non-null, and any key
        // not listed, including a differently cased spelling, is refused.
        return key.equals("ring-background") || key.equals("ring-back-arrow") || key.equals("ring-draw-solid-ovals") || key.equals("ring-empty-oval")
               || key.equals("ring-folder-background") || key.equals("ring-folder-decoration") || key.equals("ring-folder-oval-large") || key.equals("ring-folder-oval-small")
               || key.equals("ring-item-oval-large") || key.equals("ring-item-oval-reorder") || key.equals("ring-item-oval-small") || key.equals("ring-zoom-in-01")
               || key.equals("ring-zoom-in-02") || key.equals("ring-zoom-out-01") || key.equals("ring-zoom-out-02") || key.equals("chooser-category-apps-large")
               || key.equals("chooser-category-apps-small") || key.equals("chooser-category-multimedia-apps-large") || key.equals("chooser-category-multimedia-apps-small") || key.equals("chooser-category-games-large")
               || key.equals("chooser-category-games-small") || key.equals("chooser-category-network-games-large") || key.equals("chooser-category-network-games-small") || key.equals("chooser-category-im-large")
               || key.equals("chooser-category-im-small") || key.equals("chooser-category-pim-large") || key.equals("chooser-category-pim-small") || key.equals("chooser-category-services-large")
               || key.equals("chooser-category-services-small") || key.equals("chooser-category-sms-large") || key.equals("chooser-category-sms-small") || key.equals("chooser-category-midlets-large") || key.equals("chooser-category-midlets-small")
               || key.equals("chooser-phone-splash-screen") || key.equals("system-hinge-close-sound") || key.equals("system-hinge-open-sound");
    }

}
