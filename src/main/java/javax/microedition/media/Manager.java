package javax.microedition.media;

import danger.audio.AudioException;
import danger.audio.AudioManager;
import danger.audio.Format;
import danger.audio.SimpleTonePlayer;
import danger.midlet.MIDletSecurityManager;
import danger.util.Arrays;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.media.protocol.DataSource;

/**
 *
 * Manager provides a way of creating Players.
 * This implementation supports the Manager.MIDI_DEVICE_LOCATOR, Manager.TONE_DEVICE_LOCATOR,
 * the audio and video capture locators, connection locators,
 * Manager.createPlayer(InputStream is, String mediaType)
 * and Manager.createPlayer(DataSource source).
 *
 */
public final class Manager {

    /**
     *
     * the device specific MIDI sythesizer.
     */
    public static final String MIDI_DEVICE_LOCATOR = "device://midi";

    /**
     *
     * the device-specific sound synthesizer to play tones.
     */
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final String AUDIO_CAPTURE_LOCATOR = "capture://audio";

    private static final String VIDEO_CAPTURE_LOCATOR = "capture://video";

    final static String MIDP = "audio/x-tone-seq";

    final static String MIDI = "audio/midi";

    final static String RECORD_AUDIO = "audio/wav";

    final static String RECORD_VIDEO = "image/jpeg";

    final static String[] audioMimeTypes = Format.getMimeTypes();

    final static String[] sAllContentTypes;

    static {
        // Holds every audio MIME type Format reports, followed by the JPEG and WAV types, so its
        // length is always the audio count plus 2.
        sAllContentTypes = new String[audioMimeTypes.length + 2];
        System.arraycopy(audioMimeTypes, 0, sAllContentTypes, 0, audioMimeTypes.length);
        sAllContentTypes[audioMimeTypes.length] = RECORD_VIDEO;
        sAllContentTypes[audioMimeTypes.length + 1] = RECORD_AUDIO;
    }

    private static final String[] sDeviceContentType = new String[] { MIDP, MIDI };
    private static final String[] sCaptureContentType = new String[] { RECORD_AUDIO, RECORD_VIDEO };

    private static final String DEVICE = "device";

    private static final String CAPTURE = "capture";

    private static final String HTTP = "http";

    private static final String HTTPS = "https";

    private static final String SOCKET = "socket";

    private static final String SSL = "ssl";

    private static final String[] sNormalProtocols = new String[] {
        HTTP, HTTPS, SOCKET, SSL
    };
    private static final String[] sMIDIandTONEProtocols = new String[] {
        DEVICE, HTTP, HTTPS, SOCKET, SSL
    };

    private static final String[] sNormalPlusRecordProtocols = new String[] {
        CAPTURE, HTTP, HTTPS, SOCKET, SSL
    };

    private static final String[] sAllProtocols = new String[] {
        DEVICE, CAPTURE, HTTP, HTTPS, SOCKET, SSL
    };

    private static final String[] EMPTY = new String[0];

    private static final SimpleTonePlayer sTonePlayer = new SimpleTonePlayer();

    private static final TimeBase sSystemTimeBase = new TimeBase() {

        @Override
        public long getTime() {
            return AudioManager.getTime();
        }
    };

    private Manager() {
    }

    /**
     *
     * Returns an array of supported content (mime) types for a given protocol.
     *
     * @param protocol the protocol
     * @return mime types supported
     */
    public static String[] getSupportedContentTypes(String protocol) {
        // Anything other than a named protocol that is not http, https, socket or ssl is handled
        // here; a null protocol or any of those four gets the full content type list.
        if (protocol != null && Arrays.binarySearch(sNormalProtocols, protocol, String.CASE_INSENSITIVE_ORDER) < 0) {
            if (protocol.equalsIgnoreCase(DEVICE)) {
                // The arrays are cloned so a caller that changes the returned array cannot change
                // what later callers get.
                return sDeviceContentType.clone();
            } else if (protocol.equalsIgnoreCase(CAPTURE)) {
                return sCaptureContentType.clone();
            } else {
                // The shared empty array can be returned as is, because a zero-length array has
                // nothing to change.
                return EMPTY;
            }
        } else {
            // http, https, socket and ssl can carry any content type, including the capture types.
            return sAllContentTypes.clone();
        }
    }

    /**
     *
     * Returns an array of supported protocols for a given content (mime) type.
     *
     * @param contentType the content type
     * @return protocols supported
     */
    public static String[] getSupportedProtocols(String contentType) {
        if (contentType == null) {
            return sAllProtocols.clone();
        } else if (contentType.equalsIgnoreCase(RECORD_AUDIO)
            || contentType.equalsIgnoreCase(RECORD_VIDEO)) {
            return sNormalPlusRecordProtocols.clone();
        } else if (contentType.equalsIgnoreCase(MIDP)
            || contentType.equalsIgnoreCase(MIDI)) {
            return sMIDIandTONEProtocols.clone();
        } else {
            // This binary search is only reliable if sAllContentTypes is in case-insensitive
            // order; it is built as the audio types followed by the JPEG and WAV types, so that
            // order is not ensured here.
            if (Arrays.binarySearch(sAllContentTypes, contentType,
                String.CASE_INSENSITIVE_ORDER) >= 0) {
                return sNormalProtocols.clone();
            } else {
                return EMPTY;
            }
        }
    }

    /**
     *
     * Creates an unstarted Player corresponding to the specified URL.
     *
     *
     * @param locator the locator (must not be null)
     * @return an unstarted player
     * @throws IOException a general I/O error
     * @throws MediaException a media error
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        // A null locator throws IllegalArgumentException instead of MediaException, so callers can
        // tell a missing argument apart from an unsupported locator.
        if (locator == null) {
            throw new IllegalArgumentException("null locator");
        }

        // Device and capture locators are compared case-insensitively and never reach Connector,
        // so no connection is opened for them.
        if (locator.equalsIgnoreCase(TONE_DEVICE_LOCATOR)) {
            return new ToneDevicePlayer();
        } else if (locator.equalsIgnoreCase(MIDI_DEVICE_LOCATOR)) {
            return new MidiDevicePlayer();
        } else if (locator.equalsIgnoreCase(AUDIO_CAPTURE_LOCATOR)) {
            // audio recording permission
            MIDletSecurityManager.verifyPermission(18,"");
            return new AudioCapturePlayer();
        } else if (locator.equalsIgnoreCase(VIDEO_CAPTURE_LOCATOR)) {
            // video recording permission
            MIDletSecurityManager.verifyPermission(19,"");
            return new VideoCapturePlayer();
        }

        try {
            // Every other locator is opened through Connector and must give an InputConnection; a
            // connection of another kind fails the cast with ClassCastException, which is not
            // turned into MediaException.
            return new ConnectionPlayer((InputConnection)Connector.open(locator));
        } catch (IllegalArgumentException e) {
            // A bad or unknown locator from Connector is reported as MediaException, as the
            // createPlayer contract expects for locators it cannot handle.
            throw new MediaException(e.getMessage());
        } catch (ConnectionNotFoundException e) {
            throw new MediaException(e.getMessage());
        }
    }

    /**
     *
     * Allows a Player to be constructed which reads media data from a java.io.InputStream.
     *
     *
     * @param stream the stream to read data from
     * @param type the content type
     * @return an unstarted player
     * @throws IOException a general I/O error
     * @throws MediaException a media error
     * @see #getSupportedContentTypes
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new InputStreamPlayer(stream, type);
    }

    /**
     *
     * Allows a Player to be constructed which reads media data from a DataSource.
     *
     *
     * @param source the DataSource to read data from
     * @return an unstarted player
     * @throws IOException a general I/O error
     * @throws MediaException a media error
     */
    public static Player createPlayer(DataSource source) throws IOException, MediaException {
        return new DataSourcePlayer(source);
    }

    /**
     *
     * returns the system time base.
     * It never throws an exception.
     *
     * @return the system timebase.
     */
    public static TimeBase getSystemTimeBase() {
        return sSystemTimeBase;
    }

    /**
     *
     * plays a specific tone for specified duration.
     *
     * @param note the note, see ToneControl for the values
     * @param duration the duration
     * @param volume the volume, see ToneControl for the domain
     */
    public static void playTone(int note, int duration, int volume) throws MediaException {
        try {
            // The single shared SimpleTonePlayer is used for every call to playTone, no matter
            // which thread calls it.
            sTonePlayer.playTone(note, duration, volume);
        } catch (AudioException e) {
            throw new MediaException(e.getMessage());
        }
    }
}
