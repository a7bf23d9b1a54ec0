/*
 * Shows a login prompt built from a system text-input alert resource; its menu can leave for the
 * phone application and return to the prompt. createAndShow sets the submit event, the message,
 * and the rule that disables the button while either field is empty, and it can lock a prefilled
 * username. The menu is built on the first menu press, and its commands go through receiveEvent to
 * gotoPhone. gotoPhone hides the alert, launches the phone and hands it an event aimed back at
 * this alert; receiveEvent handles that event by showing the alert again.
 */
package danger.system;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.ui.Menu;
import danger.ui.TextInputAlertWindow;

/**
    Alert asking the user to log in.  Its menu can switch to the phone
    application and come back to the alert afterwards.
*/

public class LoginAlert extends TextInputAlertWindow
{
    public static TextInputAlertWindow createAndShow(Listener l, String message, boolean usernameLocked, String username, int action)
    {
        TextInputAlertWindow a = ResourceDatabase.getSysTextInputAlert(ResourceIDs.ID_LOGIN_SCREEN_ALERT, l);
        
        // Control 1 sends the caller's action event to l.
        a.setEventForControlWithID(1, new Event(l, action, 0, 0, null));
        a.setMessage(message);
        // Control 1 stays disabled while field 3 or field 2 is empty.
        a.disableButtonOnEmptyField(1, 3);
        a.disableButtonOnEmptyField(1, 2);

        if (usernameLocked)
        {
            // Field 3 is prefilled and made read-only when the username is locked.
            a.setTextField(3, username);
            a.enableTextField(3, false);
        }
        
        a.show();

        return a;
    }

    
    public boolean receiveEvent(Event ev)
    {
        boolean result = true;

        switch (ev.type)
        {
            case ResourceEvents.EVENT_RETURN_TO_REGISTRATION_ALERT:
            {
                // The registration bundle is fetched before show() so it can be brought in front
                // of the alert again.
                Bundle          registrarBundle         = Registrar.getRegistrationBundle();
                show();
                Registrar.bringToForeground(registrarBundle);
            }
            break;
            
            case ResourceEvents.kCmd_GoToEmergencyPhone:
               // The value is passed unchanged as the type of the event sent to the phone bundle.
               gotoPhone(-28);
            break;
            
            case ResourceEvents.kCmd_GoToSupport:
               gotoPhone(-42);
            break;
            
            default:
                result = super.receiveEvent(ev);
                break;
        }

        return result;
    }

    public boolean eventWidgetUp(int widgetID, Event ev)
    {
        if (ev.isMenuEvent())
        {
            // The menu is created once, added as a child and reused for later menu presses.
            if (mMenu == null)
            {
               mMenu = ResourceDatabase.getSystemResources().getMenu(ResourceIDs.ID_AUTH_BASE_MENU, this);
                addChild(mMenu);
            }
    
            mMenu.enterMenu();
            return true;
        }
        else
            return super.eventWidgetUp(widgetID, ev);
    }
    
    // Hides the alert and opens the phone; the phone sends the
    // attached event back so the alert can reappear.
    private void gotoPhone(int msg)
    {
        Bundle        phone = Registrar.getPhoneBundle();
        
        // Without a phone bundle the alert stays as it is.
        if (phone != null)
        {                        
                hide();
                setAutoSize(false);
            Event ev = new Event(this, ResourceEvents.EVENT_RETURN_TO_REGISTRATION_ALERT);
            Application.launchApp(phone);
            Registrar.bringToForeground(phone);
            // ev is carried as the event's argument; it targets this alert with
            // EVENT_RETURN_TO_REGISTRATION_ALERT.
            phone.sysSendEvent(new Event(msg, 0, 0, ev));
        }
    }
        
    
    private Menu mMenu;
}
