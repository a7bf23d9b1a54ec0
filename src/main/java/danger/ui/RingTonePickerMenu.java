/*
 * Builds a pop-up menu for choosing a ring tone, with one submenu per tone group from ToneGallery
 * and an optional entry for recording a new tone. Moving the highlight in a submenu starts a 700
 * ms timer, and when the timer event comes back the highlighted tone is previewed through
 * PreviewTone. Picking a tone, or finishing a recording, sends a copy of the caller's select event
 * with the RingToneObject as its argument. Every path that ends browsing (selection, recording,
 * the exit keys, a submenu closing) stops both the pending timer and any preview that is playing.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.PreviewTone;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;
import danger.internal.BitmapIDs;
import danger.system.Config;
import danger.system.Strings;

import java.util.Vector;

public class RingTonePickerMenu extends Menu
{
    public RingTonePickerMenu(Event inSelectEvent)
    {
        this(inSelectEvent, false);
    }

    /**
     * The source mask defaults to 138 and the sorting to 0. With 138 the bit of value 2 is set, so
     * startPreview plays previews at priority 0.
     */
    public RingTonePickerMenu(Event inSelectEvent, boolean inAddRecord)
    {     
        this(inSelectEvent,
             inAddRecord,
             138,
             0);
    }

    public RingTonePickerMenu(Event inSelectEvent, 
                              boolean inAddRecord, 
                              int sourceMask, 
                              int sorting)
    {
        // The mask is stored so startPreview can pick a playback priority from it later.
        super(""); // menu title
        mSelectEvent = inSelectEvent;
        mGroupFilter = sourceMask;
        Menu menu;
        MenuItem item;

        // The record entry appears only when all three checks pass: a recorder can be created, the
        // caller asked for it, and the hide_record_ringtone option is not set.
        if (AudioManager.canCreateRecorder() &&
            inAddRecord && 
            !Config.hasOption("hide_record_ringtone")) {
            // "record" entry
            item = addItem(Strings.get(SystemStrings.ID_RECORD_NEW),
                           -33070, 0, null, this);
            item.setIcon(ResourceDatabase.getSysBitmap(BitmapIDs.ID_RECORD_MARK));
            item.setShortcut('\u0011');
            // The divider keeps the record entry apart from the group items that follow.
            addDivider();
        }

        Vector groupNames = ToneGallery.getGroupNames(sourceMask, sorting);
        int groupNamesSize = groupNames.size();
        boolean otherGroupFound = false;
        // name of the "Other" group
        String localString = Strings.get(SystemStrings.ID_IMPORT_GROUP_NAME);
        for (int i = 0; i < groupNamesSize; i++) {
            String groupName = (String) groupNames.elementAt(i);
            // The group whose name matches the localized import group is skipped in this loop and
            // appended once after it. So with groups A, Other, B the menu reads A, B, Other, and a
            // repeated Other name still yields one item.
            if (groupName.equals(localString)) {
                otherGroupFound = true;
            } else {
                menu = createSubmenuForGroup(groupName, sourceMask, sorting);
                // A null submenu means the group has no tones, so no empty group item is added.
                if (menu != null) {
                    item = addItem(groupName);
                    item.addSubMenu(menu);
                }
            }
        }

        if (otherGroupFound) {
            // Keep the Other menu at the end.
            menu = createSubmenuForGroup(localString, sourceMask, sorting);
            if (menu != null) {
                item = addItem(localString);
                item.addSubMenu(menu);
            }
        }
    }

    protected void onEnter()
    {
        // Audio events are received only while the menu is on screen, because registration here is
        // undone in onExit.
        AudioManager.registerForAudioEvents(this);
        super.onEnter();
    }

    protected void onExit()
    {
        AudioManager.unregisterForAudioEvents(this);
        super.onExit();
    }

    private Menu createSubmenuForGroup(String groupName, 
                                       int sourceMask, 
                                       int sorting)
    {
        Vector toneNames = 
            ToneGallery.getNamesFromGroup(groupName, sourceMask, sorting);
        int toneNamesSize = toneNames.size();
        if (toneNamesSize == 0) {
            return null;
        }
        Menu menu;
        MenuItem item;
        // The submenu's onExit reports its closing to this menu, which stops any preview.
        menu = new RingTonePickerSubMenu(this);
        menu.setAutoHideIfIdle(false);
        // Each highlight change in the submenu reaches receiveEvent as event -33069, with the
        // MenuItem as its argument.
        menu.setSelectionChangedListener(this, 
                                          -33069);
        for (int i = 0; i < toneNamesSize; i++) {
            String toneName = (String) toneNames.elementAt(i);
            int toneId = ToneGallery.getIDFromNameAndGroup(toneName, groupName);
            // Each item gets a fresh RingToneObject.
            RingToneObject ringToneObject = new RingToneObject(toneId);
            item = menu.addItem(toneName,
                                -33067,
                                0,
                                ringToneObject,
                                this);
            // The same object is also stored as user data, because the selection-changed handler
            // reads the tone from the item rather than from an event.
            item.setUserData(ringToneObject);
        }       
        return menu;
    }

    public boolean receiveEvent(Event inEvent)
    {
        boolean retval = false;
        MenuItem item;
        Event event;
        switch(inEvent.type) {
        case -26:
            // preview timer fired
            RingToneObject ringTone = (RingToneObject) inEvent.argument;
            // The argument is the object given to startTonePlaybackTimer, so the previewed tone is
            // the one that was highlighted when the timer was armed.
            startPreview(ringTone);
            retval = true;
            break;

        case -33067:
            // a tone was selected
            stopTonePlaybackTimer();
            stopPreview();
            // The argument is replaced with the chosen RingToneObject, which is the payload the
            // caller's select event carries.
            event = new Event(mSelectEvent);
            event.argument = inEvent.argument;
            sendEvent(event);
            retval = true;
            break;

        case -18:
            // Only these two values of what close the menu, after silencing any preview. Every
            // other event of this type is left to Menu.
            if (inEvent.what == -6 ||
                inEvent.what == -5) {
                stopTonePlaybackTimer();
                stopPreview();
                exitMenu(false);
                retval = true;
            } else {
                retval = super.receiveEvent(inEvent);
            }
            break;

        case -33070:
            // record a new tone
            stopTonePlaybackTimer();
            stopPreview();
            // The completion event is built before the recorder because create needs it. The
            // recorder is then stored as its argument so the finish handler can pull the recorded
            // tone back out of the window.
            event = new Event(this, -33071);
            AudioRecordWindow recorder = 
                AudioRecordWindow.create(event,
                                         null,  /* use default title */
                                         false);
            event.argument = recorder;
            recorder.show();
            retval = true;
            break;

        case -33071:
            // recording finished
            stopTonePlaybackTimer();
            stopPreview();
            AudioRecordWindow arw = (AudioRecordWindow)inEvent.argument;
            event = new Event(mSelectEvent);
            // The tone comes from the record window carried in the event, not from a menu item.
            event.argument = arw.getRingToneObject();
            sendEvent(event);
            retval = true;
            break;

        case -33069:
            // selection changed in a submenu
            item = (MenuItem)inEvent.argument;
            RingToneObject toneObj = (RingToneObject)item.getUserData();
            // An item without a RingToneObject stops any pending or playing preview instead of
            // arming the timer.
            if(toneObj != null) {
                startTonePlaybackTimer(toneObj);
            }
            else {
                stopTonePlaybackTimer();
                stopPreview();
            }
            retval = true;
            break;

        case -33068:
            // a submenu was closed
            stopTonePlaybackTimer();
            stopPreview();
            retval = true;
            break;

        default:
            retval = super.receiveEvent(inEvent);
            break;
        }
        
        return retval;
    }
    
    private void startTonePlaybackTimer(Object obj)
    {
        // Restarting the timer on each highlight change means that while the user scrolls quickly
        // only the item left highlighted for the full delay is played.
        stopTonePlaybackTimer();
        mPreviewTimer = new Timer(TONE_PREVIEW_DELAY, false, this, obj);
        mPreviewTimer.start();
    }

    private void stopTonePlaybackTimer()
    {
        if(mPreviewTimer != null) {
            mPreviewTimer.stop();
            mPreviewTimer = null;
        }
    }

    private void startPreview(RingToneObject ringTone)
    {
        // Stopping first keeps at most one preview sounding at a time.
        stopPreview();
        // The playback priority depends on the group filter.
        int priority = 2;
        if ((mGroupFilter & 1) == 1) {
            priority = 3;
        }
        // This test runs after the bit-1 test, so it wins. A mask of 3 gives priority 0, a mask of
        // 1 gives 3, and a mask with neither bit gives 2.
        if ((mGroupFilter & 2) == 2) {
            priority = 0;
        }
        PreviewTone.play(ringTone, null, priority);
    }

    public void stopPreview()
    {
        PreviewTone.stop();
    }

    /**
     * Template for the event sent to the caller. It is not sent itself; each send uses a new Event
     * built from it.
     */
    private Event mSelectEvent;
    /**
     * This is null whenever no preview is pending, which lets stopTonePlaybackTimer be called at
     * any time.
     */
    private Timer mPreviewTimer;
    private int mGroupFilter;
    private static final int TONE_PREVIEW_DELAY  = 700; // 700ms.

    private class RingTonePickerSubMenu extends Menu
    {
        public RingTonePickerSubMenu(Control parent) {
            super("");
            mParent = parent;
            enablePrefixHilite(true);
        }
    
        /**
         * The parent gets event -33068 through its window, and the parent's receiveEvent answers
         * it by stopping the timer and the preview.
         */
        public void onExit() {
            // alert the parent that the menu just closed
            mParent.sendEventToWindow(new Event(mParent, 
                                                -33068));
        }
        
        private Control mParent;
    }
}
