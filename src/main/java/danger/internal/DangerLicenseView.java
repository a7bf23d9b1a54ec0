/*
 * Builds the scrolling license screen: a logo at the top, then either a bold notice (force mode)
 * or a top button, then a bordered box holding the license text, then the bottom button or
 * buttons. Layout runs when the view is added to its parent and is sized from this view's current
 * width. The buttons post CMD_BACK or CMD_CANCEL back to this view, and receiveEvent closes the
 * window, firing the accept event only for CMD_BACK. reset returns focus to the default button
 * chosen during layout and scrolls back to the top.
 */
package danger.internal;

import danger.app.Event;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Control;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;

/**
 * The top-level view of the DangerLicenseWindow.
 *
 */
class DangerLicenseView extends ScrollView
{
    private static final int LEFT_MARGIN = 5;
    private static final int RIGHT_MARGIN = 5;

    ////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////
    
    private boolean mForceAccept;
    private boolean mShowAccept;
    private Event mAcceptEvent;
    private Button mTopButton;
    private Button mDefaultButton;
	
    private static final int CMD_BACK = 1000;
    private static final int CMD_CANCEL = 1001;

    ////////////////////////////////////////////////////////////////
    // Implementation
    ////////////////////////////////////////////////////////////////

    public DangerLicenseView( boolean showForce,
                              boolean showAccept,
                              Event acceptEvent )
    {
        // Only stored here; nothing is built until onAddedToParent, so these flags must be set
        // before the view is added.
        mForceAccept = showForce;
        mShowAccept = showAccept;
        mAcceptEvent = acceptEvent;
        setHasScrollbar(true);
        setAtAndSpacePage(true);
    }

    public void onAddedToParent()
    {
        // Load resources
	
        String buttonText;
	
        // The same label is used for both the top button and the bottom button.
        if ( mShowAccept )
            buttonText = Strings.get( -9007 );
        else
            buttonText = Strings.get( -9071 );

        Bitmap topLogo = Bitmaps.get( -1418 );

        // Position and add logo image view

        ImageView logo = new ImageView(topLogo);
	
        logo.setPosition(0, 0);

        logo.show();
        addChild(logo);
	
        Control lastView;

        // In force mode the notice replaces the top button, so mTopButton stays null and the
        // default button is set at the end of layout.
        if ( mForceAccept )
        {
            StaticTextBox textBox = new StaticTextBox();
            textBox.setAutoResize( true );
            textBox.setHasBorder(false);
            textBox.setPosition(13, logo.getBottom() + 2);
            // The 26 is 13 pixels of margin on each side, matching the left position of 13.
            textBox.setWidth(getWidth() - 26);
            textBox.setText(Strings.get( -9003 ));
            textBox.setFont(Font.findBoldSystemFont());
            textBox.setAcceptFocus(false);	    	
            textBox.show();
            addChild( textBox );
            lastView = textBox;
        }
        else
        {
            // Create and position back button

            mTopButton = new Button(buttonText);
            mTopButton.setEvent(this, CMD_BACK);
            mTopButton.show();
            Layout.positionBelow(mTopButton, logo, 4);
            addChild(mTopButton);
            Layout.centerHorizontal(mTopButton);

            // Without force mode the top button is the default focus target, so reset returns
            // here.
            setFocusedChild(mTopButton);
            lastView = mTopButton;
            mDefaultButton = mTopButton;
        }

        // Create and position group box

        GroupBox box = new GroupBox();
        // The box fills the view's width less 5 pixels on each side; the text inside is inset a
        // further 5 on each side, hence the 10 below.
        box.setWidth(getWidth() - LEFT_MARGIN - RIGHT_MARGIN);
        box.setLeft( LEFT_MARGIN );
        box.setAutoResize( true );
        box.show();

        StaticTextBox documentText = new StaticTextBox();
        documentText.setAutoResize( true );
        documentText.setHasBorder(false);
        documentText.setWidth(box.getWidth() - 10);
        documentText.setPosition(5, 5);
        documentText.setText( Strings.get( -9357 ) );
        documentText.setAcceptFocus(false);
        documentText.show();
        box.addChild( documentText );

        // lastView is the notice or the top button, so the box always follows whichever was added.
        Layout.positionBelow(box, lastView, 4);
        addChild( box );

        // Create and position back or accept button (based on showAccept)

        Button lastButton = new Button( buttonText );
        lastButton.setEvent( this, CMD_BACK );
        lastButton.show();
        Layout.positionBelow(lastButton, box, 8);
	
        // In accept mode the bottom button is added later, beside the cancel button, instead of
        // being centered alone.
        if ( mShowAccept == false )
        {
            addChild(lastButton);
            Layout.centerHorizontal(lastButton);
        }

        // Move the last button up a little

        lastButton.setTop(lastButton.getTop() - 4);

        // Create and position cancel button if needed (based on showAccept)

        if ( mShowAccept == true )
        {
            Button cancelButton = new Button(Strings.get(-9026));
            cancelButton.setShortcut( '\u0010' );
            cancelButton.setEvent(this, CMD_CANCEL);
            cancelButton.show();
	    
            addChild( cancelButton );
            addChild( lastButton );
	    
            Layout.alignVertical(cancelButton, lastButton);
	    
            int spacing = 8;
	    
            // The pair is centered as one block: with a width of 240, cancel 60 and accept 70,
            // bothLen is 138, so cancel starts at 51 and accept 8 pixels to its right.
            int bothLen = cancelButton.getWidth() +
                lastButton.getWidth() + spacing;
	    
            cancelButton.setLeft((getWidth() - bothLen)/2);
            Layout.positionToRight(lastButton, cancelButton, spacing);
        }

        // In force mode the bottom button becomes the default focus target, since there is no top
        // button.
        if ( mForceAccept )
            mDefaultButton = lastButton;
    }

    ////////////////////////////////////////////////////////////////
    // Handle events
    ////////////////////////////////////////////////////////////////

    public boolean receiveEvent( Event event)
    {
        switch ( event.type ) {
        case CMD_CANCEL:
            getWindow().hide();
            return true;

        // Every button except cancel posts CMD_BACK, so the accept event fires for both the back
        // and the accept actions.
        case CMD_BACK:
            getWindow().hide();
            if ( mAcceptEvent != null )
                mAcceptEvent.sendToTarget();
            return true;

        default:
            return super.receiveEvent(event);
        }
    }

    /**
     * Restore the view to an initial state
     */
    public void reset()
    {
        setFocusedChild( mDefaultButton );
        setOrigin( 0, 0 );
    }
}
