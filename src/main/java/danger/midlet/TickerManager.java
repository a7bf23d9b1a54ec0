package danger.midlet;

import danger.app.Application;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.IdentityHashtable;

/** Provides a platform-wide mechanism for showing MarqueeAlerts for
  * multiple MIDlets simultaneously.
  */
public final class TickerManager {

    /**
     * Static-only holder; all state lives in the two tables below and is shared by every
     * application.
     */
    private TickerManager() {}

    /** A mapping from Applications to MarqueeAlerts. */
    private static final IdentityHashtable sAppToMarquee = new IdentityHashtable();

    /** A cache of MarqueeAlerts shown using the NotificationManager */
    private static final IdentityHashtable sAddedMarquees = new IdentityHashtable();

    /** Shows the indicated application's MarqueeAlert in the status bar. */
    public static void show(Application target)
    {
        // Does nothing when the application has no marquee or its marquee is already showing, so
        // repeated calls never notify twice.
        MarqueeAlert marquee = (MarqueeAlert)sAppToMarquee.get(target);
        if (marquee == null || sAddedMarquees.containsKey(marquee)) {
            return;
        }

        // marquees shown here always loop indefinitely
        marquee.setLoop(Integer.MAX_VALUE);
        NotificationManager.marqueeAlertNotify(marquee);

        // Recorded so later show calls skip this marquee until hide removes it.
        sAddedMarquees.put(marquee, marquee);
    }

    /** Hides the indicated application's MarqueeAlert, if it is showing. */
    public static void hide(Application target)
    {
        MarqueeAlert marquee = (MarqueeAlert)sAppToMarquee.get(target);
        if (marquee != null) {
            NotificationManager.marqueeAlertRemove(marquee);
            sAddedMarquees.remove(marquee);
        }
    }

    /** Sets the indicated application's ticker to show the indicated marquee
      * and shows it in the status bar.
      * If the marquee is null, any ticker for the indicated application
      * is hidden and forgotten.
      */
    public static void setMarquee(Application owner, MarqueeAlert marquee)
    {
        // The old marquee must be removed while the table still maps to it; once replaced, it
        // could no longer be found to hide.
        hide(owner);
        if (marquee != null) {
            sAppToMarquee.put(owner, marquee);
        } else {
            sAppToMarquee.remove(owner);
        }
        // With a null marquee the mapping is gone, so this call returns without showing anything.
        show(owner);
    }

}
