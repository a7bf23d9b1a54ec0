/*
 * Listens for IPC message events and turns each message's byte payload into a video command: play
 * a local file, stream from a path or from in-memory data, stop, or set the debug level. register
 * creates the one listener instance. receiveEvent passes each message event's what code and
 * message to handleMessage, which switches on that code. The static sVideoPlayed holds the current
 * video across calls, so play, stream and stop can stop it before replacing or clearing it.
 */
package danger.video;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.File;

class VideoServices extends Listener
{
    /**
     * Created by the first register call; later calls find it non-null and return without
     * registering again.
     */
    private static VideoServices sRegistered;
    /**
     * Video started by the last play or stream command, or null after stop or a failed stream.
     */
    private static Video         sVideoPlayed;
    
    static void register ()
    {
        if (sRegistered == null)
        {
            sRegistered = new VideoServices();
            addService( VIDEO_SET_DEBUG_LEVEL_CMD, VIDEO_SET_DEBUG_LEVEL_WHAT );
            addService( VIDEO_PLAY_CMD, VIDEO_PLAY_WHAT );
            addService( VIDEO_STREAM_CMD, VIDEO_STREAM_WHAT );
            addService( VIDEO_STOP_CMD, VIDEO_STOP_WHAT );
        }
    }
    
    static void addService( String sv, int msid )
    {
    }

    /**
     * Messages without a usb_data byte array are ignored, as are codes other than the four cases
     * below. Bytes become text through the platform default charset.
     */
    private final void handleMessage (int msid, IPCMessage m)
    {
        byte[] data = m.findByteArray( "usb_data" );
        if (data != null)
        {
            switch (msid)
            {
            case VIDEO_PLAY_WHAT:
                VideoManager.stop( sVideoPlayed );
                // The current video is already stopped, so a payload of 100 bytes or more ends
                // playback without starting anything.
                if (data.length < VIDEO_MAX_FILENAME_LEN )
                {
                    String fileName = new String( data );
                    System.out.println( "VIDEO: playing local video from file "
                        + fileName );
                    sVideoPlayed = VideoManager.play( new File( fileName ) );
                    if ( sVideoPlayed == null )
                    {
                        DEBUG.p( "VIDEO::Can't play invalid data" );
                    }
                }
                break;
        
            case VIDEO_STREAM_WHAT:
                // Payloads of 4 bytes or fewer are ignored and leave the current video playing.
                // Lengths 5 to 99 are read as a path and 100 or more as raw video data, so a
                // 60-byte payload streams from a path and a 4000-byte one from memory.
                if (data.length > VIDEO_MIN_MEM_BUFFER_LEN)
                {
                    VideoManager.stop( sVideoPlayed );
                    Video v = null;
                    try
                    {
                        if (data.length < VIDEO_MAX_FILENAME_LEN)
                        {
                            String fileName =new String( data ); 
                            System.out.println( "VIDEO: stream from path: " + fileName );
                            v = VideoManager.createVideo();
                            // Set before loading. Any exception from loading or starting is caught
                            // below and leaves v null.
                            VideoManager.enableRuntimeExceptions( v, true );
                            v.loadFromFileName( fileName );
                            v.startPlaying();
                        }
                        else
                        {
                            System.out.println( "VIDEO: stream from memory" );
                            v = VideoManager.createVideo();
                            VideoManager.enableRuntimeExceptions( v, true );
                            // On a false return the video is destroyed before its reference is
                            // dropped; only a successful load goes on to startPlaying.
                            if (!v.loadFromData( data ))
                            {
                                v.destroy();
                                v = null;
                            }
                            else
                                v.startPlaying();
                        }
                    }
                    catch (RuntimeException ex)
                    {
                        System.out.println( "VIDEO: caught runtime exception: " + ex );
                        v = null;
                    }
                    catch (VideoException ex)
                    {
                        v = null;
                    }
                    catch (Throwable ex2)
                    {
                        System.out.println( "VIDEO: caught other: " + ex2 );
                        v = null;
                    }
                    // Runs after every outcome, so a failure leaves sVideoPlayed null rather than
                    // pointing at the stopped video.
                    sVideoPlayed = v;
                }
                break;

            case VIDEO_STOP_WHAT:
                VideoManager.stop( sVideoPlayed );
                sVideoPlayed = null;
                break;

            case VIDEO_SET_DEBUG_LEVEL_WHAT:
                VideoManager.setDebugLevel( StringUtils.toInt( new String( data ) ) );
                break;
            }
        }
    }
    
    /**
     * Returns true for every event, including non-message ones.
     */
    public final boolean receiveEvent( Event e )
    {
        // -34: incoming IPC message
        if (e.type == Event.EVENT_MESSAGE)
        {
            IPCIncoming ipcIn = (IPCIncoming)e.argument;
            handleMessage( e.what, ipcIn.getMessage() );
        }
        return true;
    }
    
    // payloads shorter than this are treated as a file name
    private static final int    VIDEO_MAX_FILENAME_LEN  = 100;
    /**
     * Stream payloads must be strictly longer than this, so at least 5 bytes.
     */
    private static final int    VIDEO_MIN_MEM_BUFFER_LEN = 4;
    
    /**
     * Name and code pairs. register passes four of them to addService, and handleMessage switches
     * on the code that arrives as the event's what.
     */
    private static final String VIDEO_START_CMD         = "video/start";
    private static final int    VIDEO_START_WHAT        = 10;
    
    private static final String VIDEO_START_LOOPED_CMD  = "video/start_looped";
    private static final int    VIDEO_START_LOOPED_WHAT = 11;
    
    private static final String VIDEO_STOP_CMD          = "video/stop";
    private static final int    VIDEO_STOP_WHAT         = 12;
    
    private static final String VIDEO_INFO_CMD          = "video/info";
    private static final int    VIDEO_INFO_WHAT         = 13;
    
    private static final String VIDEO_MUTE_CMD          = "video/mute";
    private static final int    VIDEO_MUTE_WHAT         = 14;

    private static final String VIDEO_UNMUTE_CMD        = "video/unmute";
    private static final int    VIDEO_UNMUTE_WHAT       = 15;
    
    private static final String VIDEO_SET_VOLUME_CMD      = "video/setvolume";
    private static final int    VIDEO_SET_VOLUME_WHAT     = 20;

    private static final String VIDEO_SET_DEBUG_LEVEL_CMD = "video/debug_level";
    private static final int    VIDEO_SET_DEBUG_LEVEL_WHAT= 21;

    private static final String VIDEO_STREAM_CMD        = "video/stream";
    private static final int    VIDEO_STREAM_WHAT       = 999;

    private static final String VIDEO_PLAY_CMD          = "video/play";
    private static final int    VIDEO_PLAY_WHAT         = 1000;
}
