/*
 * Loads theme resources from a ResourceDatabase by joining the folder Theme supplies with a file
 * name through FileUtils.makePath and reading that path through JavaResourceUtils. Styles are
 * parsed from the text file's contents, and a resource that cannot be found comes back as null.
 */
package danger.internal.theme;

import danger.app.ResourceDatabase;
import danger.audio.Tone;
import danger.ui.Bitmap;
import danger.ui.Style;

/**
 * Theme that knows how to read files from the resource database.
 */
public final class ResourcesTheme extends Theme {

    public ResourcesTheme(ResourceDatabase rdb, String bitmapFolder, String soundFolder, String themeName) {
        super(bitmapFolder, soundFolder);
        mDB = rdb;
        // The name goes into the theme's values under the "name" key.
        setString("name",themeName);
    }

    @Override
    protected Bitmap loadBitmap(String bitmapFolder, String filename) {
        return JavaResourceUtils.loadBitmap(mDB, FileUtils.makePath(bitmapFolder, filename));
    }

    @Override
    protected Tone loadSound(String soundFolder, String filename) {
        return JavaResourceUtils.loadSound(mDB, FileUtils.makePath(soundFolder, filename));
    }

    @Override
    protected Style loadStyle(String styleFolder, String filename) {
        String s = JavaResourceUtils.loadTextFile(mDB, FileUtils.makePath(styleFolder, filename));
        // A missing style file gives null rather than an empty Style.
        return s == null ? null : new Style(s);
    }

    @Override
    protected byte[] loadBitmapData(String bitmapFolder, String filename) {
        return JavaResourceUtils.load(mDB, FileUtils.makePath(bitmapFolder, filename));
    }

    private ResourceDatabase mDB;
}
