package danger.media;

/**
 * The MarkableMedia interface provides access to marker, or cuepoint,
 * metadata that has been explicitly stored with media.
 * Markers can be thought of as cue points.  A marker will be
 * interpretted as the beginning of a boundary of a section of media,
 * or as an edit point.
 */
public interface MarkableMedia
{
    /**
     * Returns the number of markers the media makes available.
     * @hide
     */
    int getMarkerCount();

    /**
     * Identifies the ID of the marker corresponding to the index (not the index
     * itself) in the markers available from a media.
     * The ID of the marker is a unique identifier which can be used to
     * locate the marker whose ID was previously queried.
     */
    int getMarkerIDByIndex(int i);

    /**
     * Returns the name of a marker given its index.
     */
    String getMarkerNameByIndex( int i );

    /**
     * Returns the name of a marker given its ID.
     */
    String getMarkerNameByID( int id );

    /**
     * Returns the position of a marker given its index.
     */
    int getMarkerPositionByIndex( int i );

    /**
     * Returns the position of a marker given its ID.
     */
    int getMarkerPositionByID( int id );

    /**
     * Sets the position of playback to occur at the marker designated by
     * the index passed into this method.
     */
    void setPositionToMarkerByIndex(int i);

    /**
     * Sets the position of playback to occur at the marker designated by
     * the ID passed into this method.
     */
    void setPositionToMarkerByID(int id);
}
