package danger.audio;

/**
The Playable interface is used by classes that need to implement
various playable audio controls.
*/

public interface Playable
{
    /**
     * Frees the object's resources.
     */
    public void destroy();


    // these methods are generic to all media types, so you can
    // have a list of Playables, any mixture of which you can do stuff with.

    public int getMicrosecondLength();

    public void setMicrosecondPosition(int position);
    public int getMicrosecondPosition();

    public boolean isDone();
    public boolean isLoaded();

    public boolean startDefault();

    /**
     * The meaning of the filter bits is left to the implementation.
     */
    public boolean startWithFilter(int filterFlags);

    public void stop();

    public void setVolume(int newVolume);
    public int getVolume();

    public boolean isPaused();
    public void pause();
    public void resume();

    public int getUniqueID();

    /**
     * Sets how many times playback repeats.
     */
    public void setLoops(int loops);
    public int getLoops();
    
}
