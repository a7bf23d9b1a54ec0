/*
 * Declares recording a player's media to a stream or a locator, with start and stop, commit to
 * finish, reset to discard, and an optional size limit.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Controls the recording of media from a Player (JSR-135).
 */
public interface RecordControl extends Control {
    public void setRecordStream(OutputStream stream);

    public void setRecordLocation(String locator) throws IOException, MediaException;

    public String getContentType();

    public void startRecord();

    public void stopRecord();

    public void commit() throws IOException;

    /**
     * Under JSR-135 the returned value is the limit actually set, which can be smaller than the
     * size asked for.
     */
    public int setRecordSizeLimit(int size) throws MediaException;

    public void reset() throws IOException;
}
