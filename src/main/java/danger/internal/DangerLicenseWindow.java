package danger.internal;

import danger.app.Event;
import danger.ui.ScreenWindow;

/**
 * DangerLicenseWindow
 *
 * Display license info in a scrolling window
 *
 */

public class DangerLicenseWindow extends ScreenWindow
{
    ////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////
    
    private boolean mBlocksChooser;
    private DangerLicenseView mView;
    private boolean mForceAccept;
    private boolean mShowAccept;

    /**
     * Constructor <p>
     *
     * If blocksChooser is true all choosers will be blocked.
     * Otherwise other choosers will remain active.
     */
    public DangerLicenseWindow( boolean blocksChooser)
    {
        // No notice, only a back button and no event posted.
        this( blocksChooser, false, false, null );
    }

    /**
     * Constructor <p>
     *
     * @param blocksChooser if true, all choosers will be suspended
     *        while this screen is displayed, otherwise the other
     *        choosers will remain active
     * @param showForce if true, show an additional notice above the
     *        license text
     * @param showAccept if true, show both a cancel and an accept
     *        button. If not, only show the back button
     * @param acceptEvent event to post when the accept or back button
     *        is pressed
     */
    public DangerLicenseWindow(boolean blocksChooser,
                               boolean showForce,
                               boolean showAccept,
                               Event acceptEvent)
    {
        super(true);
        setTitle("");
        setIcon(null);

	mBlocksChooser = blocksChooser;

        mView = new DangerLicenseView(showForce, showAccept, acceptEvent);
        // The view fills the whole window.
        mView.setActualSize( getWidth(), getHeight() );
        mView.setPosition( 0, 0 );
        mView.show();
        addChild( mView );
        setFocusedChild( mView );

        mForceAccept = showForce;
        mShowAccept = showAccept;
    }

    ////////////////////////////////////////////////////////////////
    // Handle events
    ////////////////////////////////////////////////////////////////

    public boolean eventWidgetUp( int preTranslatedType, Event event)
    {
        boolean eaten = false;

        // The -3 widget closes the window unless acceptance is forced; the -20 widget closes it
        // only when accept and cancel are shown. Both hide without posting acceptEvent.
        if (!mForceAccept && preTranslatedType == -3)
        {
            eaten = true;
            hide();
        }
        else if (mShowAccept && preTranslatedType == -20)
        {
            eaten = true;
            hide();
        }
        return eaten ? true : super.eventWidgetUp( preTranslatedType, event);
    }
    
    protected void onShow()
    {
        // Every showing starts at the top with the default button focused, even if the window was
        // scrolled before being hidden.
        resetScrollView();
        super.onShow();
    }

    /**
     * Returns true if this window blocks all other choosers.
     */
    public boolean blocksChooser()
    {
	return mBlocksChooser;
    }

    ////////////////////////////////////////////////////////////////
    // Reset Function
    ////////////////////////////////////////////////////////////////
	
    private void resetScrollView()
    {
        mView.reset();
    }
}
