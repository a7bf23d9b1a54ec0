/*
 * Shows a sign-in progress screen with a centered bold-italic caption below the banner and a
 * progress bar under it. A repeating 200 ms timer animates the bar through EVENT_TIMER. An
 * emergency-phone command hands control to the phone bundle, then hides this screen.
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

class LoginProgressScreen extends AuthUIBaseScreen {
    ProgressBar mProgressbar;

    LoginProgressScreen()
    {
        layout();

        // Repeats every 200 ms and targets this screen, so each tick reaches receiveEvent. It
        // starts after layout() because the timer case dereferences mProgressbar.
        new Timer(200, true, this).start();
    }

    final void layout()
    {
        super.layout();
        
        // Leaves a 34-pixel margin on each side. For example, a 240-pixel screen gives 240 - 68 =
        // 172.
        int wd = Screen.getWidth() - 34 - 34;

        StaticText text;

        Font spec = Font.findBoldItalicSystemFont().findVariant(FontManager.getMediumFontSize());

        // Login Progress
        text = new StaticText(Strings.get(SystemStrings.ID_ATTEMPTING_SIGN_IN));
        Layout.positionBelow(text, mBannerView, 0, 20);
        text.setFont(spec);
        addChild(text);
        Layout.centerHorizontal(text);
        text.show();


        // progress bar
        mProgressbar = new ProgressBar(0, 0, 100);
        Layout.positionBelow(mProgressbar, text, 34, 2);
        mProgressbar.setWidth(wd - 2); // give us a little bit of margin
        mProgressbar.setValue(-1);
        addChild(mProgressbar);
        mProgressbar.show();
    }

    public boolean receiveEvent (Event e) {
        switch (e.type) {
        case EventType.EVENT_TIMER:
            mProgressbar.advanceState();
            // advanceState alone does not repaint, so the bar is invalidated to show the new
            // frame.
            mProgressbar.invalidate();
            return true;
        case ResourceEvents.kCmd_GoToEmergencyPhone:
            // hand over to the phone application
            Bundle phoneBundle = Registrar.getPhoneBundle();
            // With no phone bundle the handoff is skipped, but the pause and hide still happen.
            if (phoneBundle != null) {
                Event forwardedEvent = new Event(Authentication.sMe, 1009);
                Application.launchApp(phoneBundle);
                Registrar.bringToForeground(phoneBundle, true);
                phoneBundle.sysSendEvent(new Event(
                          EventType.EVENT_SHOW_EMERGENCY_SCREEN,
                          0, 0, forwardedEvent));
            }
            try {
                // Pauses half a second before hiding. An interrupt only ends the pause early.
                Thread.sleep(500);
            } catch (java.lang.InterruptedException ex) { /* don't care */ }
            hide();
            return true;
        case ResourceEvents.kCmd_GoToSupport:
            // Consumed with no action, so the superclass never sees it.
            return true;
        default:
            return super.receiveEvent(e);
        }
    }

    static int sCounter = 0;
}
