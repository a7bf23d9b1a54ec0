package danger.audio;

public interface DynamicRangeCompressibleAudio
{
    /**
     * Turn compression on/off.
     */
    public void setCompressionEnabled( boolean f );

    /**
     * returns true if compression is enabled.
     */
    public boolean isCompressionEnabled();

    /**
     * Set the compression threshold, in db.
     */
    public void setCompressionThreshold( int db );

    /**
     * Set the compression ratio.
     */
    public void setCompressionRatio( int ratio );

    /**
     * Set the compression attack time, in ms.
     */
    public void setCompressionAttackTime( int ms );

    /**
     * Set the compression release time, in ms.
     */
    public void setCompressionReleaseTime( int ms );

    /**
     * Get the currently programmed threshold value, in db.
     */
    public int getCompressionThreshold();

    /**
     * Get the currently programmed ratio value.
     */
    public int getCompressionRatio();

    /**
     * Get the currently programmed attack time, in ms.
     */
    public int getCompressionAttackTime();

    /**
     * Get the currently programmed release time, in ms.
     */
    public int getCompressionReleaseTime();

}
