/*
 * Numeric origin codes returned by Tone.getOrigin and compared in ToneGalleryStore.
 */
package danger.audio;

public interface ToneOrigin {
    static final public int GALLERY        = 0;
    static final public int USER           = 1;
    static final public int PREMIUM        = 2;
    static final public int PREMIUM_BACKUP = 3;
}
