package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.system.Hardware;
import danger.system.Strings;

/**
 * <code>SliderWindow<code> for showing the phone volume.
 * @see SliderWindow
 *
 * @see danger.ui.Slider
 * @see danger.system.PhoneInterface
 */

public class PhoneVolumeSliderWindow extends SliderWindow {

    /////////////////////////////////////////////////
    //////////////////////////DATA//////////////////
    ///////////////////////////////////////////////
    private int mSpeaker;

    /////////////////////////////////////////////////
    //////////////////////////METHODS//////////////
    ///////////////////////////////////////////////

    /**
     * Sets up and shows the System-defined external phone volume slider
     * window.
     */
    static public void showSystemPhoneVolumeSliderWindow() {
	SliderWindow win = new PhoneVolumeSliderWindow();
	WindowManager.makeSystem(win);
	win.centerOnScreen();
	win.show();
    }

    private final void updateSpeaker(int speaker) {
	mSpeaker = speaker;
	// The slider shows the stored volume of the chosen speaker.
	int vol = Hardware.getPhoneInterface().getSpeakerVolume(mSpeaker);
	super.setValue(vol);
    }

    /**
     * One of the rare times we are going to override this message from SliderWindow, which normally passes down...
     */
    protected void onShow() {
	// The speaker is refreshed before the base class shows, so the slider opens at the current
	// volume.
	updateSpeaker(Hardware.getPhoneInterface().getActiveSpeaker());
	super.onShow();
    }

    /**
     * Picks up the active speaker before showing the window at the given point.
     */
    public void showAt(Point p) {
	updateSpeaker(Hardware.getPhoneInterface().getActiveSpeaker());
	super.showAt(p);
    }

    /**
     * One of the rare times we are going to override this message from SliderWindow, which normally passes down...
     */
    protected void onHide() {
	super.onHide();
    }

    /**
     * Allows setting the speaker volume, and sends it to PhoneInterface.
     * @param value New value.
     */
    public void setValue(int value) {
	super.setValue(value);
	// Every slider change is also written through to the hardware for the current speaker.
	Hardware.getPhoneInterface().setSpeakerVolume(mSpeaker, value);
    }

    /**
     * Handles speaker change events.
     */
    public boolean receiveEvent(Event e) {
	switch(e.type) {
	case -39:
	    int i = 0;
	    // A what of -2 selects speaker 0, any other selects speaker 1.
	    if (e.what == -2) {
	     	i = 1;
	    }
	    updateSpeaker(1 - i);
	    return true;

	default: 
	    break;
	}

	return super.receiveEvent(e);
    }

    /**
     * This message should get passed to the app window.
     */
    public boolean eventPeriodicPulse(int timestamp) {
	return Screen.getActiveAppWindow().eventPeriodicPulse(timestamp);
    }

    /**
     * Overrides eventWidgetUp() to hide the window and pass unhandled events
     * down, except for a few widgets.
     */
    public boolean eventWidgetUp(int inWhichWidget, Event event) {
	if (!super.eventWidgetUp(inWhichWidget, event)) {
	    switch (inWhichWidget) {
	    // These widgets keep the slider up and are left unhandled.
	    case -9:
	    case -8:
	    case -7:
	    case -6:
	    case -5:
	    case -4:
		return false;

	    }
	    hideAndPostEventToWindowBelow(event);
	    return false;
	}

	return true;
    }

    /**
     * Overrides eventWidgetDown() to not hide it for certain keys
     */
    public boolean eventWidgetDown(int inWhichWidget, Event event) {
	if (!super.eventWidgetDown(inWhichWidget, event)) {
	    switch (inWhichWidget) {
	    // These widgets keep the slider up on press; the set differs from the release set.
	    case -9:
	    case -4:
	    case -3:
	    case -2:
		return false;
	    }
	    hideAndPostEventToWindowBelow(event);
	    return false;
	}

	return true;
    }

    /**
     * We don't want any key events, except enter events, to hide
     * the slider window.  Because the slider window can only receive 
     * key events when the keyboard is raised, we don't want the
     * keyboard that has popped up to bleed through.  We do know
     * that the user has to get past the slider window in order to
     * be able to see the keyboard, though, so we always post the
     * event to the window below.
     */
    public boolean eventKeyDown(char inKey, Event event) {
      super.eventKeyDown(inKey, event); // Let the slider have first crack

      // Enter stays with the slider; any other key hides it and goes to the window below.
      if (inKey != '\r')
      {
        hideAndPostEventToWindowBelow(event);
      }

      return true;
    }

    /**
     * Ignore all keyPresses except for enter.  See eventKeyDown for
     * understanding why.
     */
    public boolean eventKeyUp(char inKey, Event event) {
      super.eventKeyUp(inKey, event); // Let the slider have first crack

      if (inKey != '\r')
      {
        hideAndPostEventToWindowBelow(event);
      }

      return true;
    }

    /**
     * Hide the widnow, and then post the event down to the window below.
     */
    void hideAndPostEventToWindowBelow(Event inEvent)
    {
      try {
        Application app = Application.getCurrentApp();
        // Hiding first makes the front window the one below, so the event is not sent back here.
        hide();  // Other wise we just continue to hit this one
        Window window = app.getFrontWindow();
        Event newEvent = new Event(inEvent);
        newEvent.target = window;
        app.sendEvent(newEvent);
      }
      catch (NullPointerException e)
      {
      }
    }

    public PhoneVolumeSliderWindow() {
	// Title string, then the slider arguments given to SliderWindow.
	super(Strings.get(-9185), 1, 1, 8);
    }

    public PhoneVolumeSliderWindow(Slider inSlider) {
	super(inSlider);
    }
}
