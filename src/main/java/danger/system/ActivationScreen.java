/*
 * Shows the waiting-for-activation screen: the base screen's banner and status views, a bold
 * heading, an animated progress bar and an explanatory message. The constructor lays out the
 * widgets and then starts a Timer targeted at this screen, and each timer event steps the progress
 * bar. The support and emergency commands and the dial keys 0, 1 and 9 all go through
 * handlePhoneCall(int, char). That method brings up the phone application and hands it a key event
 * that carries a start-validate-service event for Authentication.sMe. The 'l' shortcut hides the
 * screen.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Registrar;
import danger.app.ResourceEvents;
import danger.app.Timer;
import danger.font.FontManager;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;

public class ActivationScreen extends AuthUIBaseScreen
{
    ActivationScreen()
    {
	// Layout must run before the timer starts, because timer events call mProgressbar, which only
	// layout() creates.
	layout();

	new Timer(200, true, this).start();
    }

    public boolean receiveEvent(Event event)
    {
	switch(event.type)
	{
	case EventType.EVENT_TIMER:
	    // Invalidating after each step makes the bar repaint in its next animation state.
	    mProgressbar.advanceState();
	    mProgressbar.invalidate();
	    return true;

	case ResourceEvents.kCmd_GoToEmergencyPhone:
	case ResourceEvents.kCmd_GoToSupport:
	    // Both commands share one path and differ only in the keycode they pass; no character goes
	    // with either.
	    handlePhoneCall( (event.type == ResourceEvents.kCmd_GoToEmergencyPhone) ? 
			     -28 : -42, 
			     (char)0 );
	    return true;
	default:
	    return super.receiveEvent(event);
	}
    }

    /**
     * Does nothing when no phone bundle is registered. Otherwise it launches the phone app and
     * brings it forward, then sends it a key event wrapping an EVENT_START_VALIDATE_SERVICE event
     * for Authentication.sMe, with this screen as the event's argument.
     */
    public void handlePhoneCall( int keycode, char ch )
    {
	Bundle b = Registrar.getPhoneBundle();
	    
	if (b != null) {
	    Event ne = new Event( Authentication.sMe, ResourceEvents.EVENT_START_VALIDATE_SERVICE, 0, 0, this );
	    Application.launchApp(b);
	    Registrar.bringToForeground(b, true);
	    b.sysSendEvent(new Event(keycode, ch, 0, ne));
	}
    }

    /**
     * Translates the raw key with the phone overlay map only when the device has the dialpad
     * overlay, and with no map otherwise. For example, a key that translates to '9' calls
     * handlePhoneCall(-28, '9') and returns true, while a key that translates to 'a' returns
     * false.
     */
    public boolean handlePhoneCall( int keyCode )
    {
	char ch = (char) KeyboardManager.translateKey(keyCode, 0,
	    HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_DIALPAD_OVERLAY) ? 
		KeyboardManager.OVERLAY_PHONECHOP : null);
		
	switch(ch)
	{
	    case '0':
	    case '1':
	    case '9':
		handlePhoneCall(-28, ch);
		return true;
		    
	    default:
		break;
	}
	return false;
    }
	    

    public boolean eventRawKeyUp(int keyCode, Event ev)
    {
	// Dial keys are consumed here, so they never reach the superclass.
	if (handlePhoneCall(keyCode))
	    return true;
	return super.eventRawKeyUp(keyCode, ev);
    }
	
    public boolean eventShortcut( char key, Event ev )
    {
	if ( key == 'l' ) {
	    hide();
	    return(true);
	} else {
	    return(super.eventShortcut( key, ev));
	}
    }

    static int sCounter = 0;
    void layout( )
    {
	super.layout();

	// Both side margins are 10, so on a 240-wide screen width is 220: the bar gets 218 and the
	// message box 220.
	int width = Screen.getWidth() - LEFT_MARGIN_NEW - RIGHT_MARGIN_NEW;

	Font panelFont =  Font.findBoldSystemFont().findVariant(FontManager.getMediumFontSize());

	StaticText activatingText = new StaticText(Strings.get(SystemStrings.ID_WAITING_FOR_ACTIVATION) );
	Layout.positionBelow( activatingText, mBannerView, 12, 4 );
	activatingText.setFont(panelFont);
	activatingText.show();
	addChild(activatingText);

	mProgressbar = new ProgressBar(0,0, 100);
	Layout.positionBelow(mProgressbar, activatingText, 10, kWidgetGap);
	mProgressbar.setWidth( width - kWidgetGap );
	mProgressbar.setValue( -1 );

	addChild( mProgressbar );
	mProgressbar.show();

	StaticTextBox infoText = new StaticTextBox();
	Layout.positionBelow(infoText, mProgressbar, 10, 3);
	infoText.setWidth( width );
	infoText.setFont(sFont);
	infoText.setAcceptFocus(false);
	infoText.setHasBorder(false);

	// Auto-resize is on only while the text is set, so the box sizes itself to the message and
	// then keeps that size.
	infoText.setAutoResize(true);
	infoText.setText( Strings.get(SystemStrings.ID_ACTIVATION_MESSAGE) );
	infoText.setAutoResize(false);
	infoText.show();
	addChild( infoText );
    }

    /**
     * Created in layout() and advanced on every timer event.
     */
    ProgressBar mProgressbar;
    /* We are special, since we're laying out from the top ****/
    private static final int LEFT_MARGIN_NEW = 10; 
    private static final int RIGHT_MARGIN_NEW = 10; 
}
