/*
 * Builds and shows sample alert windows and marquee alerts, picked by number, for trying out the
 * notification UI by hand. TestShowAlertWindow routes a number and a system flag to one of the
 * package-level builders. Each builder creates one or more AlertWindow or TextInputAlertWindow
 * instances, sets their text, bitmap, buttons and width, makes the given Application their
 * listener and shows them, usually sleeping between windows so they appear one after another. The
 * marquee part keeps two static references to the alerts it posts: TestShowMarqueeAlert clears and
 * refills them, TestHideMarqueeAlert removes one per call, and TestClearMarqueeAlerts empties the
 * title bar and both references.
 */
package danger.ui;

import danger.app.Application;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;

/**
 * Holds only static members, and nothing here reads instance state, so callers use the class
 * directly.
 */
public class TEST_NotificationAlerts
{
    /**
     * Empty constructor; no method needs an instance.
     */
    public TEST_NotificationAlerts()
    {
    }

    //*****************************************************
    //   System Alert Windows
    //*****************************************************
    static void TestSysAlert1(Application app)
    {
        // System-style alerts use the four-argument constructor, which takes title and message
        // together, unlike the message-only form used by the TestAlert builders.
        AlertWindow aw;
        // Starts as null and is filled from the Bitmaps table just before setBitmap; the same
        // pattern recurs in every builder that sets a bitmap.
        Bitmap bm = null;

        aw = new AlertWindow("System Alert: ", "You have made a bad decision.  Now you will die for it!", false, 1);
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);
        // Two frame buttons, kept in the order added; this builder never calls
        // setLayoutBottomFrameButtonsVertically, so AlertWindow's default button layout applies.
        aw.addFrameButton(0, "Accept", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Fight Back", 0, 0, 0, null, (char)0);
        // Width 200 is used for the system and calendar alerts here; the call and missed-call
        // alerts use 210.
        aw.setWidth(200);
        aw.setListener(app);
        // Plain show() with no argument; other builders pass 1, 2 or 3, which this class hands on
        // without reading back.
        aw.show();
    }

    /**
     * Shows two system alerts in sequence: first a three-button one laid out vertically, then,
     * after half a second, a two-button one. bm stays null until the second window, so only that
     * one gets the ID_ICON_STOP bitmap.
     */
    static void TestSysAlert2(Application app)
    {
        AlertWindow aw;
        Bitmap bm = null;

        aw = new AlertWindow("System Alert2", "You have fouled again.  This time you will be punished!", false, 1);
        aw.addFrameButton(0, "Accept charge", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Resist arrest", 0, 0, 0, null, (char)0);
        aw.addFrameButton(2, "Foul Again", 0, 0, 0, null, (char)0);
        aw.setWidth(200);
        // Stacks the three bottom buttons vertically instead of using the default layout.
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show();

        // Blocks the calling thread for 500 ms so the first window is shown before the second is
        // built; an interrupt is swallowed and the second window then appears at once.
        try
        {
            Thread.sleep(500);
        }
        catch (InterruptedException ex)
        {
        }


        //----------------------------------------------------------------

        aw = new AlertWindow("System Alert1", "You have made a bad decision.  Now you will die for it!", false, 1);
        // Second window with the same message and buttons as TestSysAlert1, under a different
        // title.
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);
        aw.addFrameButton(0, "Accept", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Fight Back", 0, 0, 0, null, (char)0);
        aw.setWidth(200);
        aw.setListener(app);
        aw.show();
    }

    /**
     * Shows an incoming-call alert with show(1), then, half a second later, a three-button system
     * alert with plain show(). Both carry the ID_ICON_STOP bitmap.
     */
    static void TestSysAlert3(Application app)
    {
        AlertWindow aw;
        Bitmap      bm = null;

        aw = new AlertWindow("Phone Call", "Mike is calling...", false, 1);

        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);

        aw.addFrameButton(0, "Answer", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Forward to Voicemail", 0, 0, 0, null, (char)0);
        aw.setWidth(210);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        // Passes 1 to show, as every call alert in this class does; calendar alarms pass 3 and
        // missed-call alerts pass 2.
        aw.show(1);

        // Same 500 ms pause as TestSysAlert2; if the thread is interrupted, the next window is
        // built immediately.
        try
        {
            Thread.sleep(500);
        }
        catch (InterruptedException ex)
        {
        }

        //----------------------------------------------------------------

        aw = new AlertWindow("System Alert", "You have fouled again.  This time you will be punished!", false, 1);
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);

        aw.addFrameButton(0, "Accept charge", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Resist arrest", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Foul Again", 0, 0, 0, null, (char)0);
        aw.setWidth(200);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show();

    }

    /**
     * Reverses the order of TestSysAlert3: the three-button system alert comes first, then the
     * call alert.
     */
    static void TestSysAlert4(Application app)
    {
        AlertWindow aw;
        Bitmap bm = null;

        aw = new AlertWindow("System Alert", "You have fouled again.  This time you will be punished!", false, 1);
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);
        aw.addFrameButton(0, "Accept charge", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Resist arrest", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Foul Again", 0, 0, 0, null, (char)0);
        aw.setWidth(200);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show();

        // Waits 2000 ms, four times the gap used in TestSysAlert3, before the call alert is built.
        try
        {
            Thread.sleep(2000);
        }
        catch (InterruptedException ex)
        {
        }
        //----------------------------------------------------------------

        aw = new AlertWindow("Incoming Phone Call", "Joe is calling...", false, 1);

        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);

        aw.addFrameButton(0, "Answer", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Forward to Voicemail", 0, 0, 0, null, (char)0);
        aw.setWidth(210);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show(1);

    }

    /**
     * Shows a call alert and, one second later, a calendar alarm. TestShowAlertWindow also falls
     * back to this builder for any unlisted number when the system flag is true.
     */
    static void TestSysAlert5(Application app)
    {
        AlertWindow aw;
        Bitmap bm = null;

        aw = new AlertWindow("Incoming Phone Call", "Joe is calling...", false, 1);

        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);


        aw.addFrameButton(0, "Answer", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Forward to Voicemail", 0, 0, 0, null, (char)0);
        aw.setWidth(210);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show(1);

        // A 1000 ms pause separates the call alert from the calendar alarm; an interrupt only cuts
        // it short.
        try
        {
            Thread.sleep(1000);
        }
        catch (InterruptedException ex)
        {
        }

        //----------------------------------------------------------------

        aw = new AlertWindow("Calender Alarm", "You have a meeting in 5 minutes.", false, 1);
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);

        aw.addFrameButton(0, "Dismiss", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Snooze", 0, 0, 0, null, (char)0);
        aw.setWidth(200);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        // The calendar alarm is shown with 3, matching the other calendar alarms in this class.
        aw.show(3);
    }

    /**
     * Mirror of TestSysAlert5: the calendar alarm comes first, then the call alert two seconds
     * later.
     */
    static void TestSysAlert6(Application app)
    {
        AlertWindow aw;
        Bitmap bm = null;

        aw = new AlertWindow("Calender Alarm", "You have a meeting in 5 minutes.", false, 1);
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);

        aw.addFrameButton(0, "Dismiss", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Snooze", 0, 0, 0, null, (char)0);
        aw.setWidth(200);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show(3);

        try
        {
            Thread.sleep(2000);
        }
        catch (InterruptedException ex)
        {
        }

        //----------------------------------------------------------------

        aw = new AlertWindow("Phone Call", "Tony is calling...", false, 1);

        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);

        aw.addFrameButton(0, "Answer", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Forward to Voicemail", 0, 0, 0, null, (char)0);
        aw.setWidth(210);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show(1);
    }

    /**
     * Shows three alerts half a second apart: a call alert and a first calendar alarm, both
     * without a bitmap, then a second calendar alarm with the ID_ICON_STOP bitmap.
     */
    static void TestSysAlert7(Application app)
    {
        AlertWindow aw;

        aw = new AlertWindow("Phone Call", "Tony is calling...", false, 1);
        aw.addFrameButton(0, "Answer", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Forward to Voicemail", 0, 0, 0, null, (char)0);
        aw.setWidth(210);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show(1);

        try
        {
            Thread.sleep(500);
        }
        catch (InterruptedException ex)
        {
        }

        //----------------------------------------------------------------

        aw = new AlertWindow("Calender Alarm 1", "You have a meeting in 5 minutes.", false, 1);
        aw.addFrameButton(0, "Dismiss", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Snooze", 0, 0, 0, null, (char)0);
        aw.setWidth(200);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show(3);

        // Second 500 ms pause; with the earlier one, the caller's thread is held for about 1000 ms
        // before the last window.
        try
        {
            Thread.sleep(500);
        }
        catch (InterruptedException ex)
        {
        }

        //----------------------------------------------------------------

        aw = new AlertWindow("Calender Alarm 2", "You have a meeting in an hour.", false, 1);
        // bm is declared here, just before its first use, because the two earlier windows set no
        // bitmap; Java requires it to be assigned before it is read, which the next line does.
        Bitmap bm;
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);

        aw.addFrameButton(0, "Dismiss", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Snooze", 0, 0, 0, null, (char)0);
        aw.setWidth(200);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show(3);
    }

    /**
     * Shows a missed-call alert with show(2) and, one second later, a calendar alarm with show(3).
     */
    static void TestSysAlert8(Application app)
    {
        AlertWindow aw;
        Bitmap bm = null;

        aw = new AlertWindow("Missed Call", "You missed a phone call. Should really pay attention next time.", false, 1);

        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);

        aw.addFrameButton(0, "Listen To Voicemail", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Call Back", 0, 0, 0, null, (char)0);
        aw.setWidth(210);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show(2);

        try
        {
            Thread.sleep(1000);
        }
        catch (InterruptedException ex)
        {
        }

        //----------------------------------------------------------------
        aw = new AlertWindow("Calendar Alarm", "You have a meeting in 5 minutes.", false, 1);
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);

        aw.addFrameButton(0, "Dismiss", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Snooze", 0, 0, 0, null, (char)0);
        aw.setWidth(200);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show(3);
    }

    /**
     * Shows three alerts only 100 ms apart: two calendar alarms, then a missed-call alert. The
     * caller is blocked for about 200 ms in total.
     */
    static void TestSysAlert9(Application app)
    {
        AlertWindow aw;
        Bitmap bm = null;

        aw = new AlertWindow("Calendar Alarm 1", "You have a meeting in 5 minutes.", false, 1);
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);

        aw.addFrameButton(0, "Dismiss", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Snooze", 0, 0, 0, null, (char)0);
        aw.setWidth(200);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show(3);
        try
        {
            Thread.sleep(100);
        }
        catch (InterruptedException ex)
        {
        }
        //----------------------------------------------------------------

        aw = new AlertWindow("Calendar Alarm 2", "You have a doctor's appointment in 1 hour.", false, 1);
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);

        aw.addFrameButton(0, "Dismiss", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Snooze", 0, 0, 0, null, (char)0);
        aw.setWidth(200);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show(3);
        // Second 100 ms gap, so the missed-call alert follows the second calendar alarm almost at
        // once.
        try
        {
            Thread.sleep(100);
        }
        catch (InterruptedException ex)
        {
        }
        //----------------------------------------------------------------

        aw = new AlertWindow("Missed Call", "You missed a phone call.", false, 1);

        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);

        aw.addFrameButton(0, "Listen To Voicemail", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Call Back", 0, 0, 0, null, (char)0);
        aw.setWidth(210);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show(2);

    }

    /**
     * Shows four alerts: a missed-call alert; after two seconds, a system alert and a calendar
     * alert back to back with no pause; after two more seconds, a two-button system alert in the
     * default layout. The caller is blocked for about 4000 ms.
     */
    static void TestSysAlert10(Application app)
    {
        AlertWindow aw;
        Bitmap bm = null;

        aw = new AlertWindow("Missed Call", "You missed a phone call.", false, 1);

        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);

        aw.addFrameButton(0, "Listen To Voicemail", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Call Back", 0, 0, 0, null, (char)0);
        aw.setWidth(210);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show(2);

        try
        {
            Thread.sleep(2000);
        }
        catch (InterruptedException ex)
        {
        }

        //----------------------------------------------------------------

        aw = new AlertWindow("System Alert", "You have fouled again.  This time you will be punished!", false, 1);
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);

        aw.addFrameButton(0, "Accept charge", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Resist arrest", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Foul Again", 0, 0, 0, null, (char)0);
        aw.setWidth(200);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        // No sleep follows this show, so the calendar alert below is built and shown straight
        // after it.
        aw.show();

        //----------------------------------------------------------------
        aw = new AlertWindow("Calendar Alert", "You have a doctor's appointment in 1 hour.", false, 1);
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);

        aw.addFrameButton(0, "Dismiss", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Snooze", 0, 0, 0, null, (char)0);
        aw.setWidth(200);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show(3);

        try
        {
            Thread.sleep(2000);
        }
        catch (InterruptedException ex)
        {
        }

        //----------------------------------------------------------------
        aw = new AlertWindow("System Alert 2", "You have made a bad decision.  Now you will die for it!", false, 1);
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);
        aw.setBitmap(bm);
        aw.addFrameButton(0, "Accept", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Fight Back", 0, 0, 0, null, (char)0);
        aw.setWidth(200);
        aw.setListener(app);
        // The last window uses plain show() and no vertical layout, like TestSysAlert1.
        aw.show();
    }

    //*****************************************************
    //   Alert Windows
    //*****************************************************
    static void TestAlert1(Application app)
    {
        // Non-system alerts use the message-only constructor and set the title afterwards with
        // setTitle. No setWidth call is made, so AlertWindow's default width applies.
        AlertWindow aw;
        Bitmap bm = null;
        aw = new AlertWindow("You have made a bad decision.  Now you will die for it!");
        aw.setTitle("DEATH WARNING");
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);

        aw.setBitmap(bm);
        aw.addFrameButton(0, "Accept Fate", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Fight Back", 0, 0, 0, null, (char)0);
        aw.setListener(app);
        aw.show();
    }

    /**
     * Three buttons in AlertWindow's default layout, since setLayoutBottomFrameButtonsVertically
     * is not called.
     */
    static void TestAlert2(Application app)
    {
        AlertWindow aw;
        Bitmap bm = null;
        aw = new AlertWindow("You are late for your party.  Hurry up!");
        aw.setTitle("Late to The Party!");
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);

        aw.setBitmap(bm);
        aw.addFrameButton(0, "Take Cab", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "Run!", 0, 0, 0, null, (char)0);
        aw.addFrameButton(1, "No Worries", 0, 0, 0, null, (char)0);

        aw.setListener(app);
        aw.show();
    }

    /**
     * Two-button alert; TestAlert5 shows this same window first.
     */
    static void TestAlert3(Application app)
    {
        AlertWindow aw;
        Bitmap bm = null;
        aw = new AlertWindow("The Baron meister think you are slacking!");
        aw.setTitle("Baronmeter");
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);

        aw.setBitmap(bm);
        aw.addFrameButton(0, "Oh No!", 0, 0, 0, null, (char)0);
        aw.addFrameButton(0, "Work Mo", 0, 0, 0, null, (char)0);

        aw.setListener(app);
        aw.show();
    }

    /**
     * Three-button alert with a long message; TestAlert5 shows this same window second.
     */
    static void TestAlert4(Application app)
    {
        AlertWindow aw;
        Bitmap bm = null;
        aw = new AlertWindow("ZorbUnit is a measurement of your social connectity. What fraction of a ZorbUnit are you? (Hint, it cannot be over one unit)");
        aw.setTitle("ZorbUnit Metric");
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);

        aw.setBitmap(bm);
        aw.addFrameButton(0, "Zero Unit", 0, 0, 0, null, (char)0);
        aw.addFrameButton(0, "0.3 Unit", 0, 0, 0, null, (char)0);
        aw.addFrameButton(0, "Full Unit", 0, 0, 0, null, (char)0);

        aw.setListener(app);
        aw.show();
    }

    /**
     * Chains TestAlert3's window and, after 2000 ms, TestAlert4's window. It is also the
     * non-system fallback for unlisted numbers in TestShowAlertWindow.
     */
    static void TestAlert5(Application app)
    {
        AlertWindow aw;
        Bitmap bm = null;
        aw = new AlertWindow("The Baron meister think you are slacking!");
        aw.setTitle("Baronmeter");
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);

        aw.setBitmap(bm);
        aw.addFrameButton(0, "Oh No!", 0, 0, 0, null, (char)0);
        aw.addFrameButton(0, "Work Mo", 0, 0, 0, null, (char)0);

        aw.setListener(app);
        aw.show();

        // The pause blocks the caller, so TestShowAlertWindow does not return until both windows
        // have been shown.
        try
        {
            Thread.sleep(2000);
        }
        catch (InterruptedException ex)
        {
        }

        aw = new AlertWindow("ZorbUnit is a measurement of your social connectity. What fraction of a ZorbUnit are you? (Hint, it cannot be over one unit)");
        aw.setTitle("ZorbUnit Metric");
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);

        aw.setBitmap(bm);
        aw.addFrameButton(0, "Zero Unit", 0, 0, 0, null, (char)0);
        aw.addFrameButton(0, "0.3 Unit", 0, 0, 0, null, (char)0);
        aw.addFrameButton(0, "Full Unit", 0, 0, 0, null, (char)0);

        aw.setListener(app);
        aw.show();
    }

    /**
     * Text-input alert with one field: null label, empty initial text, and the arguments 16 and
     * true. TestAlert7 uses a labelled field with 64 and false, and TestAlert8 puts both forms in
     * one window. No bitmap is set.
     */
    static void TestAlert6(Application app)
    {
        TextInputAlertWindow aw;
        aw = new TextInputAlertWindow("The device has detected a foul odor coming from your sweaty palms.  Please go wash your hands now.");
        aw.setTitle("You Stink");
        aw.addTextField(null, "", 16, true);
        aw.addFrameButton(0, "Self Deprecation", 0, 0, 0, null, (char)0);
        aw.addFrameButton(0, "Wait til you smell my feet", 0, 0, 0, null, (char)0);
        aw.addFrameButton(0, "Mo Sweat", 0, 0, 0, null, (char)0);
        // The three button labels are stacked vertically, as in the other two text-input alerts.
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show();
    }

    /**
     * Same message, title and buttons as TestAlert6; only the text field differs.
     */
    static void TestAlert7(Application app)
    {
        TextInputAlertWindow aw;
        aw = new TextInputAlertWindow("The device has detected a foul odor coming from your sweaty palms.  Please go wash your hands now.");
        aw.setTitle("You Stink");
        aw.addTextField("Humidity", "", 64, false);
        aw.addFrameButton(0, "Self Deprecation", 0, 0, 0, null, (char)0);
        aw.addFrameButton(0, "Wait til you smell my feet", 0, 0, 0, null, (char)0);
        aw.addFrameButton(0, "Mo Sweat", 0, 0, 0, null, (char)0);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show();
    }

    /**
     * Two text fields, kept in the order added: the first takes 64 and false as in TestAlert7, the
     * second 16 and true as in TestAlert6.
     */
    static void TestAlert8(Application app)
    {
        TextInputAlertWindow aw;
        aw = new TextInputAlertWindow("Please enter your username and password.");
        aw.setTitle("Login");
        aw.addTextField("Username", "", 64, false);
        aw.addTextField("Password", "", 16, true);
        aw.addFrameButton(0, "Are You Sure?", 0, 0, 0, null, (char)0);
        aw.addFrameButton(0, "Just Kidding", 0, 0, 0, null, (char)0);
        aw.setLayoutBottomFrameButtonsVertically(true);
        aw.setListener(app);
        aw.show();
    }


    /**
     * Message-only alert with a bitmap. Unlike every other builder, it makes no addFrameButton
     * call.
     */
    static void TestAlert9(Application app)
    {
        AlertWindow aw;
        Bitmap bm = null;
        aw = new AlertWindow("You cannot view this secure page because your client does not support encryption.  Please download the secure client from http://www.vendor.example/download_center/group1/cluster9/computer25/download_new_client.html");
        aw.setTitle("Browser Alert");
        bm = Bitmaps.get(BitmapIDs.ID_ICON_STOP);

        aw.setBitmap(bm);
        aw.setListener(app);
        aw.show();
    }

    /**
     * Routes alertNum 1 to 10 to the matching builder, calling TestSysAlertN when is_sys is true
     * and TestAlertN otherwise. For 10 only the system variant is called, so (10, false) shows
     * nothing. Any other number, such as 0, -1 or 11, reaches the default and runs the number-5
     * builders; for example, (11, false) shows the two TestAlert5 windows.
     */
    public static void TestShowAlertWindow(Application app, int alertNum, boolean is_sys)
    {
        switch (alertNum)
        {
            case 1:
                if (is_sys)
                {
                    TestSysAlert1(app);
                }
                else
                {
                    TestAlert1(app);
                }
                break;
            case 2:
                if (is_sys)
                {
                    TestSysAlert2(app);
                }
                else
                {
                    TestAlert2(app);
                }
                break;
            case 3:
                if (is_sys)
                {
                    TestSysAlert3(app);
                }
                else
                {
                    TestAlert3(app);
                }
                break;
            case 4:
                if (is_sys)
                {
                    TestSysAlert4(app);
                }
                else
                {
                    TestAlert4(app);
                }
                break;
            case 5:
                if (is_sys)
                {
                    TestSysAlert5(app);
                }
                else
                {
                    TestAlert5(app);
                }
                break;
            case 6:
                if (is_sys)
                {
                    TestSysAlert6(app);
                }
                else
                {
                    TestAlert6(app);
                }
                break;
            case 7:
                if (is_sys)
                {
                    TestSysAlert7(app);
                }
                else
                {
                    TestAlert7(app);
                }
                break;
            case 8:
                if (is_sys)
                {
                    TestSysAlert8(app);
                }
                else
                {
                    TestAlert8(app);
                }
                break;
            case 9:
                if (is_sys)
                {
                    TestSysAlert9(app);
                }
                else
                {
                    TestAlert9(app);
                }
                break;
            // This case has no else branch, so with is_sys false it just breaks without showing a
            // window.
            case 10:
                if (is_sys)
                {
                    TestSysAlert10(app);
                }

                break;
            // Catches every value outside 1 to 10.
            default:
                if (is_sys)
                {
                    TestSysAlert5(app);
                }
                else
                {
                    TestAlert5(app);
                }
                break;
        }
    }

    // *************************************************************************
    //  Show Marquee Alerts
    // *************************************************************************
    static MarqueeAlert mMarqueeAlert1 = null;
    /**
     * Both fields are static, so all callers share one pair of references. mMarqueeAlert1 holds
     * the alert that TestShowMarqueeAlert posts last, and mMarqueeAlert2 the latest pop alert
     * posted before it, if any, so that TestHideMarqueeAlert can remove them.
     */
    static MarqueeAlert mMarqueeAlert2 = null;

    /**
     * Clears the title bar and both references, builds the alerts for the option, and posts
     * mMarqueeAlert1 once after the switch. Every case, including the default, assigns
     * mMarqueeAlert1, so the final notify always gets a freshly built alert. Options 3 to 5 also
     * post one or two alerts through mMarqueeAlert2 inside the case; options 1 and 2 and the
     * default leave it null.
     */
    public static void TestShowMarqueeAlert(int option)
    {
        // Runs first so the title bar and both fields start empty before this option's alerts are
        // added.
        TestClearMarqueeAlerts();

        switch (option)
        {
            case 1:
            {
                String message = "Harry Potter just send you a message by owl!";
                Bitmap bm = Bitmaps.get(BitmapIDs.ID_IM_ALERT_ICON);
                // The third constructor argument differs per case (5, 10, 6, 3, 2, 1, 25); this
                // class passes it in and never reads it back.
                mMarqueeAlert1 = new MarqueeAlert(message, bm, 5);
            }
            break;
            case 2:
            {
                String message = "Email wants your attention!";
                Bitmap bm = Bitmaps.get(BitmapIDs.ID_EMAIL_ALERT_ICON);
                mMarqueeAlert1 = new MarqueeAlert(message, bm, 10);
            }
            break;
            case 3:
            {
                //First pop alert

                {
                    String message = "New phone call!";
                    Bitmap bm = Bitmaps.get(BitmapIDs.ID_VOICEMAIL_ALERT_ICON);
                    mMarqueeAlert2 = new MarqueeAlert(message, bm, 6);
                    // Posted inside the case rather than after the switch, so this alert is
                    // notified before mMarqueeAlert1.
                    NotificationManager.marqueeAlertNotify(mMarqueeAlert2);
                }

                //Then populate second alert
                {
                    String message = "You just received a very long email message with attachments.";
                    Bitmap bm = Bitmaps.get(BitmapIDs.ID_EMAIL_ALERT_ICON);
                    mMarqueeAlert1 = new MarqueeAlert(message, bm, 3);
                }

            }
            break;
            case 4:
            {
                // first pop alert
                {
                    String message = "You have a super urgent phone call.";
                    Bitmap bm = Bitmaps.get(BitmapIDs.ID_VOICEMAIL_ALERT_ICON);
                    mMarqueeAlert2 = new MarqueeAlert(message, bm, 2);
                    NotificationManager.marqueeAlertNotify(mMarqueeAlert2);
                }

                //Next pop alert
                {
                    String message = "You Got new mail";
                    Bitmap bm = Bitmaps.get(BitmapIDs.ID_EMAIL_ALERT_ICON);
                    // Reassigns mMarqueeAlert2 after the first pop alert was already posted, so
                    // the field keeps only this second one. TestHideMarqueeAlert cannot remove the
                    // first, because no field refers to it any more.
                    mMarqueeAlert2 = new MarqueeAlert(message, bm);
                    NotificationManager.marqueeAlertNotify(mMarqueeAlert2);
                }

                //Then populate second alert
                {
                    String message = "You got a message.";
                    Bitmap bm = Bitmaps.get(BitmapIDs.ID_IM_ALERT_ICON);
                    mMarqueeAlert1 = new MarqueeAlert(message, bm, 1);
                }
            }
            break;
            case 5:
            {
                // first pop alert
                {
                    String message = "Incoming phone call";
                    Bitmap bm = Bitmaps.get(BitmapIDs.ID_EMAIL_ALERT_ICON);
                    mMarqueeAlert2 = new MarqueeAlert(message, bm, 25);
                    NotificationManager.marqueeAlertNotify(mMarqueeAlert2);
                }

                //Then populate second alert
                {
                    String message = "New Mail Received";
                    Bitmap bm = Bitmaps.get(BitmapIDs.ID_EMAIL_ALERT_ICON);
                    mMarqueeAlert1 = new MarqueeAlert(message, bm, 25);
                }
            }
            break;
            default:
            {
                String message = "Marquee alert message";
                Bitmap bm = Bitmaps.get(BitmapIDs.ID_IM_ALERT_ICON);
                // Unlisted options use the two-argument constructor with a generic message.
                mMarqueeAlert1 = new MarqueeAlert(message, bm);
            }
            break;
        }

        // Single notify for mMarqueeAlert1, reached by every case because each one breaks out of
        // the switch after assigning it.
        NotificationManager.marqueeAlertNotify(mMarqueeAlert1);
    }

    /**
     * Removes at most one alert per call, mMarqueeAlert1 first and then mMarqueeAlert2. After
     * option 3, the first call removes the email alert, the second removes the phone-call alert,
     * and a third finds both fields null and does nothing.
     */
    public static void TestHideMarqueeAlert()
    {
        if (mMarqueeAlert1 != null)
        {
            NotificationManager.marqueeAlertRemove(mMarqueeAlert1);
            // Nulling the field lets the next call fall through to mMarqueeAlert2.
            mMarqueeAlert1 = null;
        }
        else if (mMarqueeAlert2 != null)
        {
            NotificationManager.marqueeAlertRemove(mMarqueeAlert2);
            mMarqueeAlert2 = null;
        }
    }

    /**
     * Clears the marquee alerts through the shared TitleBar instance, then drops both references,
     * so a later TestHideMarqueeAlert does nothing until new alerts are shown.
     */
    public static void TestClearMarqueeAlerts()
    {
        TitleBar tb = TitleBar.getInstance();
        tb.clearMarqueeAlerts();
        mMarqueeAlert1 = null;
        mMarqueeAlert2 = null;
    }

}
