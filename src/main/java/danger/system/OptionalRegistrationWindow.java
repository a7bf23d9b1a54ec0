package danger.system;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.util.MetaStrings;

/**
 * An alert that, on two of its events, hides itself and forwards an event to the
 * phone app, launching the phone app first. On another event it shows itself again
 * and brings the launcher to the foreground.
 *
 * The alert is shown via the static createAndShow method.
 */

public class OptionalRegistrationWindow extends AlertWindow {

    /**
     * @param payload The payload of the event attached to control 1.
     */

    public static void createAndShow(Listener listener, String payload)
    {
        // -11183 is the system alert resource; control 1 is later bound to an event carrying the
        // payload.
        AlertWindow alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_OPTIONAL_REGISTRATION_ALERT, 
                                                         listener);
        String licenseString = MetaStrings.get(1);
        // The same string fills both format slots.
        alert.setMessageFormatText(licenseString, licenseString);
        Event event = new Event(ResourceEvents.EVENT_SHOW_LOGIN, 0, 0, payload);
        alert.setEventForControlWithID(1, event);
        alert.show();
    }

    public boolean receiveEvent(Event event)
    {
        switch (event.type) {
        
        case ResourceEvents.kCmd_GoToEmergencyPhone:
		// Events -40031 and -40030 each hide the alert and forward a different code to the phone
		// app.
		gotoPhone(-28);
		return true;

        case ResourceEvents.kCmd_GoToSupport:
		gotoPhone(-42);
		return true;
        
        case ResourceEvents.EVENT_RETURN_TO_REGISTRATION_ALERT:
		{
		    // The launcher bundle is fetched before show(), and the launcher is brought forward
		    // after it.
		    Bundle launcher = Registrar.getLauncherBundle();
		    show();
		    Registrar.bringToForeground(launcher);
		}
		return true;
        }
        
        return super.receiveEvent(event);
    }

    public boolean eventWidgetUp(int wiMesgID, Event event)
    {
        if (event.isMenuEvent()) {
            if (mMenu == null) {
                // The menu is built on first use and then kept as a child.
                mMenu = ResourceDatabase.getSystemResources().getMenu(ResourceIDs.ID_AUTH_BASE_MENU, this);
                addChild(mMenu);
            }
            mMenu.enterMenu();
	    return true;
        } else
        return super.eventWidgetUp(wiMesgID, event);
    }

    private void gotoPhone(int phoneMessage)
    {
        Bundle phone = Registrar.getPhoneBundle();
	// With no phone bundle installed the alert stays visible and nothing is sent.
	if (phone != null) {
	    hide();
	    setAutoSize(false);
	    // This -40063 event goes to the phone app, which can send it back here to show the alert
	    // again.
	    Event e = new Event(this, ResourceEvents.EVENT_RETURN_TO_REGISTRATION_ALERT);
	    // The phone app is launched before the event is sent.
	    Application.launchApp(phone);
	    Registrar.bringToForeground(phone);
	    Event phoneEvent = new Event(phoneMessage, 0, 0, e);
	    phone.sysSendEvent(phoneEvent);
	}
    }

    private Menu mMenu;
}
