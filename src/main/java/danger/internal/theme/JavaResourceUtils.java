package danger.internal.theme;

import danger.app.ResourceDatabase;
import danger.audio.Tone;
import danger.audio.ToneGallery;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class to provide a versatile way to load resources
 * out of JAR files.
 */
public final class JavaResourceUtils {

    private JavaResourceUtils() {
        // You do not construct objects of this type.
    }

    /**
     * Attempts to load a bitmap resource from the resource db.
     */
    public static Bitmap loadBitmap(ResourceDatabase rdb, String path) {
        // A missing resource gives null rather than an exception.
        byte[] data = load(rdb, path);
        if (data != null)
            return ImageCodec.decodeImage(data);
        else
            return null;
    }

    /**
     * Attempts to load a sound resource from the resource db.
     */
    public static Tone loadSound(ResourceDatabase rdb, String path) {
        byte[] data = load(rdb, path);
        if (data == null) return null;
        // The parameters match those in InstallableTheme.getSound(), so sounds from both sources
        // are built alike.
        return new Tone(
            data,
            ToneGallery.generateResourceID(),
            false,
            false,
            5,
            90,
            1,
            4,
            "open!",
            "##UI"
            );
    }

    /**
     * Attempts to load a text file resource from the resource db.
     */
    public static String loadTextFile(ResourceDatabase rdb, String path) {
        byte[] data = load(rdb, path);
        // Decodes with the platform default charset.
        return data == null ? null : new String(data);
    }

    /**
     * @return byte[] loaded from a stream
     */
    private static byte[] loadFromStream(InputStream stream) {
        try {
            byte[] chunk = new byte[512];

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int read;

            // Reads until end of stream; a read of zero bytes simply continues.
            while ((read = stream.read(chunk)) >= 0)
                baos.write(chunk, 0, read);

            return baos.toByteArray();
        } catch (IOException e) {
            // An I/O failure is logged and reported as null, the same as a missing resource, so
            // callers cannot tell the two apart.
            System.out.println("Launcher: Caught eggception reading file stream " + e);
        }

        return null;
    }

    /**
     * @return byte[] read from the specified absolute path (i.e. "/bitmaps/wallpapers/hawaii.jpeg")
     * in the resource DB, or NULL if the specified resource could not be found.
     */
    public static byte[] load(ResourceDatabase rdb, String path) {
        // The path must be absolute within the resource database, for example
        // "/bitmaps/wallpapers/hawaii.jpeg".
        InputStream stream = rdb.findAbsoluteJavaResource(path);
        if (stream == null) return null;
        try {
            return loadFromStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * @return String loaded from the specified absolute path, or NULL if the specified resource could not be found
     */
    public static String loadToString(ResourceDatabase rdb, String path) {
        byte[] data = load(rdb, path);
        return data != null ? new String(data) : null;
    }
}
