/*
 * Displays a dialog whose title, text and optional details come from a SystemDialogFromNetwork,
 * and closes it on its own once an expiration time passes. show builds the alert and, when an
 * expiration is set, starts a timer that reports back to this listener. receiveEvent then hides
 * the alert on the timer event, or swaps it for the details dialog when the details button is
 * pressed. All three methods share m_alert, so a timer event hides whichever alert m_alert holds
 * at that moment.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Timer;
import danger.internal.Date;
import danger.ui.AlertWindow;

public class NetworkSystemDialogHandler extends Listener
{
    SystemDialogFromNetwork         m_dialogInfo;
    AlertWindow                     m_alert;
    Timer                           m_timer;
    
    static final int                EVENT_MORE_DETAILS = -4000;
    
    NetworkSystemDialogHandler(SystemDialogFromNetwork dialogInfo)
    {
        m_dialogInfo = dialogInfo;
    }
    
    public void show()
    {
        int expTime = m_dialogInfo.getExpirationTime();
        String title = m_dialogInfo.getTitle();
        String text = m_dialogInfo.getText();
        // An expiration of 0 means no timeout. Otherwise the remaining seconds become
        // milliseconds: expiring at 1000 with the clock at 940 gives a 60000 ms timer. A dialog
        // that has already expired is never shown.
        if (expTime != 0) {
            Date now = new Date();
            int dangerTimeSeconds = now.getDangerTimeGMT();
            if (dangerTimeSeconds >= expTime)  return;
            int deltaTimeMillis = (expTime - dangerTimeSeconds)*1000;  
            m_timer = new Timer(deltaTimeMillis, false, this);
            m_timer.start();
        }
        m_alert = new AlertWindow(title, text, false, 1);
        m_alert.setListener(this);
        m_alert.addFrameButton(0, 
                               null,
                               4,
                               0,
                               0,
                               null, 
                               (char)0x2);
    
        // Only dialogs with details get a second button, and pressing it posts EVENT_MORE_DETAILS
        // to this handler.
        if (m_dialogInfo.hasMoreDetails()) {
            m_alert.addFrameButton(1,
                                   Strings.get(SystemStrings.ID_SYS_DIALOG_DETAILS),
                                   0,
                                   EVENT_MORE_DETAILS,
                                   0,
                                   null, 
                                   (char) 0);
        }
        m_alert.show();
    }
    
    public boolean receiveEvent(Event event) 
    {
        switch (event.type) {
        case EVENT_MORE_DETAILS:
            {
                m_alert.hide();
                showDetailsDialog();
                
                return true;
            }
        case EventType.EVENT_TIMER:
            {
                m_alert.hide();   
                return true;
            }
        }
        return super.receiveEvent(event);
    }
    
    public void showDetailsDialog()
    {
        String text = m_dialogInfo.getDetailsText();
        String title = m_dialogInfo.getDetailsTitle();
        m_alert = new AlertWindow(title, text, false, 1);
        m_alert.addFrameButton(0, 
                               null,
                               4,
                               0,
                               0,
                               null, 
                               (char)0x2);
        m_alert.show();
    }

}
