package danger.player;

import danger.ui.Bitmap;

/**
 * This class represents an AudioTrack for use with the MusicPlayer.
 */
public interface AudioTrack {
    /**
     * get the tracks title.
     */
    public String getTitle();
    /**
     * get the tracks subtitle.
     */
    public String getSubtitle();
    /**
     * get the tracks artist name.
     */
    public String getArtist();
    /**
     * get the tracks album name.
     */
    public String getAlbum();
    /**
     * get the tracks year of release.
     */
    public String getYear();
    /**
     * get the tracks comment.
     */
    public String getComment();
    /**
     * get the tracks composer.
     */
    public String getComposer();
    /**
     * get the tracks genre.
     */
    public String getGenre();
    /**
     * get the tracks grouping.
     */
    public String getGrouping();
    /**
     * get the tracks track number.
     */
    public int getTrackNumber();
    /**
     * get the tracks track count.
     */
    public int getTrackCount();
    /**
     * get the tracks compilation value.
     */
    public boolean isCompilation();
    /**
     * get the track length in milliseconds.
     */
    public int getMillisecondLength();
    /**
     * true if the track has AlbumArt associated with it.
     */
    public boolean hasAlbumArt();
    /**
     * return the albumArtBitmap associated with this track.
     */
    public Bitmap getAlbumArt();
    /**
     * is the track currently playing.
     */
    public boolean isPlaying();

    /**
     * does the track have media associated with it.
     */
    public boolean hasMedia();
    /**
     * is the track in a state that it can be played.
     */
    public boolean canBePlayed();
}
