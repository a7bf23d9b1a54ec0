package danger.video;

/**
 * Keys used by the video package.
 *
 * @hide
 */
interface Keys
{
    /**
     * Key under which the video debug level is stored.
     */
    String VIDEO_DEBUG_LEVEL = "video_debug_level";
}
