/*
 * A dialog that previews audio from a Tone, a byte array or a File through a MediaPlayer and shows
 * progress. The static play overloads load the dialog from system resources, using a factory that
 * builds this class, and then call init, which starts a timer and playback. Until the player
 * reports the duration, timer ticks only step the progress bar. After that, position events drive
 * the bar. The dialog closes when playback stops or fails, on key guard, on some voice-call
 * changes or on cancel. onHide unregisters events and stops the timer and player.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.PlayableAudio;
import danger.audio.Tone;
import danger.util.format.StringFormat;

import java.io.File;

/** A dialog that allows the user to preview audio.
 @hide
*/
public class AudioPreviewWindow extends DialogWindow
{
    ProgressBar mProgressBar;
    StaticText mInfoView;

	private Timer mTimer;

	private MediaPlayer mPlayer;

	static final int TIMER_INTERVAL = 500;

    //Instances are only made through the static create methods.
    private AudioPreviewWindow()
    {
        super("", 0, false);
    }

    @Override
    public void onDecoded()
    {
        // receiveEvent uses these children, so they must be looked up once the layout is decoded.
        mProgressBar = (ProgressBar) getDescendantWithID(2);
        mInfoView = (StaticText) getDescendantWithID(3);
    }

    public void init(byte[] audioData, Tone tone, int type)
	{
		// The timer targets this window, so each tick arrives as EVENT_TIMER in receiveEvent.
		mTimer = new Timer(TIMER_INTERVAL,true,this);

		// Tone is used as the audio unless byte data is given.
		mPlayer = makePlayer(audioData,tone,type);

		// The window is shown before the timer and playback start, so the first events find it
		// visible.
		show();
		mTimer.start();
		mPlayer.startPlaying();
	}

	/** initializes a preview alert to play an audio file */

    public void init(File audioFile, int type)
	{
		mTimer = new Timer(TIMER_INTERVAL,true,this);

		mPlayer = makePlayer(audioFile,type);

		show();
		mTimer.start();
		mPlayer.startPlaying();
	}

    //
    // STATIC METHODS
    // ---------------

    private static AudioPreviewWindow create( String title, byte[] audioData, Tone tone, int type )
    {
        // Load the alert and set the title.
        AudioPreviewWindow dialog = (AudioPreviewWindow) ResourceDatabase.getSystemResources().getDialog( ResourceIDs.ID_AUDIO_PREVIEW_WINDOW, null, new AudioPreviewWindowFactory());
        // A null title keeps the title from the resource.
        if( title != null )
            dialog.setTitle( title );
        dialog.init(audioData,tone,type);
        return dialog;
    }

    private static AudioPreviewWindow create( String title, File audioFile, int type )
    {
        // Load the alert and set the title.
        AudioPreviewWindow dialog = (AudioPreviewWindow) ResourceDatabase.getSystemResources().getDialog( ResourceIDs.ID_AUDIO_PREVIEW_WINDOW, null, new AudioPreviewWindowFactory());
        if( title != null )
            dialog.setTitle( title );
        dialog.init(audioFile,type);
        return dialog;
    }

    public static AudioPreviewWindow play( String title, Tone tone )
    {
        // The type is passed unchanged to the MediaPlayer; the other overloads also default it to
        // 7.
        return create( title, null, tone, 7 );
    }

    public static AudioPreviewWindow play( String title, Tone tone, int type )
    {
        return create( title, null, tone, type );
    }

    public static AudioPreviewWindow play( String title, byte[] audioData )
    {
        return create( title, audioData, null, 7 );
    }

    public static AudioPreviewWindow play( String title, byte[] audioData, int type )
    {
        return create( title, audioData, null, type );
    }

    public static AudioPreviewWindow play( String title, File audioFile )
    {
        return create( title, audioFile, 7 );
    }

    public static AudioPreviewWindow play( File audioFile )
    {
        // The file's name serves as the dialog title.
        return create( audioFile.getName(), audioFile, 7 );
    }

    public void onShow()
    {
        // These events are registered only while the dialog is shown; onHide unregisters the same
        // three.
        Application.registerForEvent( this, EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED );
        Application.registerForEvent( this, EventType.EVENT_ENTERING_KEY_GUARD );
        Application.registerForEvent( this, EventType.EVENT_WIDGET_DOWN );
    }

    protected void onHide()
    {
        Application.unregisterForEvent( this, EventType.EVENT_WIDGET_DOWN );
        Application.unregisterForEvent( this, EventType.EVENT_ENTERING_KEY_GUARD );
        Application.unregisterForEvent( this, EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED );

		// Checks for null because event 1003 may already have stopped and cleared the timer, and
		// because hide may run more than once.
		if (mTimer != null)
		{
			mTimer.stop();
			mTimer = null;
		}

		if (mPlayer != null)
		{
			mPlayer.stop();
			mPlayer = null;
		}
    }


    ///////////////////////////////////////////////////////////////////////////
    //	Events
    ///////////////////////////////////////////////////////////////////////////

    public final boolean receiveEvent( Event e )
    {
        switch( e.type )
        {
            // This code and key guard both close the preview.
            case -33567:
            case EventType.EVENT_ENTERING_KEY_GUARD:
                hide();
                break;

            // Combo Back/Lose-focus = Cancel
            case EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED:
                if ( e.what > 0 ) // from os:LosingFocus
                    hide();
                break;

            case EventType.EVENT_TIMER: // timer tick
                // Steps the bar each tick, because real progress is not known before the duration
                // arrives.
                mProgressBar.advanceState();
                mProgressBar.invalidate();
                break;

            case 1004: // playback progress

                mProgressBar.setValue(e.data);
                mProgressBar.invalidate();
                break;

            case 1003: // duration known
                // e.what is the duration in milliseconds and e.data the position. The info text
                // shows whole seconds, so 65,400 ms shows as 65.
                mProgressBar.setMaxValue(e.what);
                mProgressBar.setValue(e.data);
                mProgressBar.invalidate();
			    mInfoView.setText(StringFormat.fromRsrc(SystemStrings.ID_AUDIO_INFO_FORMAT,String.valueOf(e.what / 1000)), 16);
                invalidate();

				// Real progress now drives the bar, so the ticking stops and mTimer becomes null.
				mTimer.stop();
				mTimer = null;

                break;

            case 1005:
                // Stop or it finished.
                hide();
                break;

            case 1006: // playing failed
                // The dialog closes before the invalid-data alert appears.
                hide();
                ResourceDatabase.getSysAlert(ResourceIDs.ID_AUDIOPREVIEW_INVALID_DATA_ALERT).show();

                break;

            case EventType.EVENT_WIDGET_UP:
				// If the superclass does not handle it, a widget-up with what == -3 closes the
				// dialog when a cancel button exists. Any other unhandled widget-up returns false.
				if (!super.receiveEvent(e))
				{
					// meantime remove just like the cancel button
					if (e.what != -3 || getCancelButton() == null)
						return false;
	                hide();
				}
				break;

            default:
                return super.receiveEvent( e );
        }
        return true;
    }

    public boolean eventWidgetDown( int widget, Event e )
    {
        switch ( widget )
        {
            // Closes the dialog but still passes the event to the superclass.
            case -9: // cancel button
                hide();
                break;
        }

        return super.eventWidgetDown( widget, e );
    }

    private final MediaPlayer makePlayer( byte[] audioData, Tone tone, int type )
    {
		PlayableAudio audio = null;

		if (tone != null)
		{
			audio = tone;
		}

		try
		{
			// FIXME: this should be fixed in MediaPlayer or somewhere else so that we can know if the audio is
			// not supported
			if (audioData != null)
			{
				// A load failure is logged and leaves the audio null. A MediaPlayer is still
				// created with that null audio.
				audio = AudioManager.load(audioData,1);
			}
		}
		catch ( RuntimeException e )
		{
			audio = null;
			System.err.println("MEDIA: MediaPlayer failed to load: " + e.getMessage());
		}

		return new MediaPlayer(this,audio,type);
    }

	private final MediaPlayer makePlayer( File audioFile, int type )
	{
		PlayableAudio audio = null;

		try
		{
            if (audioFile != null)
            {
            	audio = AudioManager.load(audioFile,1);
            }
		}
		catch ( RuntimeException e )
		{
			audio = null;
			System.err.println("MEDIA: MediaPlayer failed to load: " + e.getMessage());
		}

        return new MediaPlayer(this,audio,type);
    }

	/** Has no effect. */
	public void setDisplayedSize(int length) {}

    ///////////////////////////////////////////////////////////////////////////
    //	ViewFactory
    ///////////////////////////////////////////////////////////////////////////

    private static class
    AudioPreviewWindowFactory
    extends Factory
    {
        public AudioPreviewWindowFactory() {}

        public View createView( String className )
        {
            // Any class name ending in this suffix gets this class, which reaches the private
            // constructor. Other names go to the default factory.
            if ( className.endsWith( "AudioPreviewWindow" ) )
                return new AudioPreviewWindow();
            return super.createView( className );
        }
    }
}
