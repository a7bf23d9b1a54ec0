/*
 * Theme whose four loaders all return null, so every bitmap, bitmap data, sound or style lookup
 * through it loads nothing, whatever path or key is asked for.
 */
package danger.internal.theme;

import danger.audio.Tone;
import danger.ui.Bitmap;
import danger.ui.Style;

/**
* Default Theme. Loads no resources.
*/
public final class DefaultTheme extends Theme {

    // Loaders used by Theme

    protected Bitmap loadBitmap(String path, String key) {
        return null;
    }

    protected byte[] loadBitmapData(String path, String key) {
        return null;
    }

    protected Tone loadSound(String path, String key) {
        return null;
    }

    protected Style loadStyle(String path, String key) {
        return null;
    }

}
