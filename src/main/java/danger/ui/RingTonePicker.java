/*
 * Shows a closed control with the current ring tone's name and opens a popup of ToneGallery
 * groups, each with a submenu of tones, plus None, import and record entries. Menu items and
 * timers report back to the picker as events handled in receiveEvent. That handler stores the
 * chosen RingToneObject, previews highlighted tones after a delay, and drives recording and saving
 * of a new tone. The popup is rebuilt from ToneGallery each time it is entered, and
 * restoreSelection then marks the current tone and saves its group and item indices for
 * showItemMenu. The inner menu classes read the picker's fields through mParent and the enclosing
 * instance.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.audio.PreviewTone;
import danger.audio.RingToneObject;
import danger.audio.Tone;
import danger.audio.ToneGallery;
import danger.internal.BitmapIDs;
import danger.system.Config;
import danger.system.Strings;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * A popup menu for selecting ring tones.
 * 
 @see Meta
 */
public class RingTonePicker extends Control {

  /**
   * Milliseconds a tone must stay highlighted before its preview starts; mPreviewTimer is
   * restarted on each highlight change, so scrolling quickly past items plays nothing.
   */
  static final int TIME_BEFORE_PLAYBACK = 700;
  /**
   * setSize raises any smaller width to this value.
   */
  private static final int MIN_PICKER_WIDTH = 70;
  private static final int DEFAULT_PICKER_WIDTH = 200;
  /**
   * Timer ids, carried as the Integer argument of the timer event and dispatched by receiveTimer.
   */
  private static final int TIMER_PREVIEW = 1;
  private static final int TIMER_SHOW_ITEM_MENU = 2;

  /**
   * Values placed in the data field of menu item events; showItemMenu scans the top-level items
   * for SELECT_NONE or SELECT_RECORD to decide which one to highlight.
   */
  private static final int SELECT_RING_TONE = 0;
  private static final int SELECT_NONE = 1;
  private static final int SELECT_RECORD = 2;

  /**
   * Create the RingTonePicker.
   */
  public RingTonePicker() {
      mNoneString = Strings.get(-9166);
      mRecordString = Strings.get(SystemStrings.ID_RECORD);

      // initialize must run before setWidth, because setSize reads mPopupMenu's height.
      initialize();
      setWidth(DEFAULT_PICKER_WIDTH);
  }

  /**
   * Sets the name of the none item in the popup menu.
   */
  public void setNoneString(String noneString) {
      // Read only by addNoneItem and drawClosedMenu, so a change shows in the menu on its next
      // rebuild in onEnter and in the label on the next redraw.
      mNoneString = noneString;
  }

  /**
   * Resets the group filter and rights to their defaults, so any filter set earlier is lost; it
   * also creates a fresh popup that starts with just the None entry and its divider.
   */
  void initialize() {
      mGroupFilter = 138;
      mRights = 0;

      mPopupMenu = new RingTonePopupMenu(this);
      mPopupMenu.setAutoHideIfIdle(false);
      addChild(mPopupMenu);
      mPopupMenu.show();
      layout();
      addNoneItem();
  }

  public void initFromResource() {
      // Drops the old popup child before initialize adds a new one.
      removeAllChildren();
      initialize();
  }

  private Menu createSubmenuForGroup(String group) {
      Menu menu = null;

      // An empty Vector makes this method return null, and callers skip a null submenu, so empty
      // groups get no entry.
      Vector names = ToneGallery.getNamesFromGroup(group, mGroupFilter, mRights);
      int namesSize = names.size();
      if (namesSize > 0) {
          // Don't add groups that have no elements
          menu = new RingTonePickerSubMenu(this);
          menu.setAutoHideIfIdle(false);
          for (int i = 0; i < namesSize; ++i) {
              String name = (String)names.elementAt(i);
              int id = ToneGallery.getIDFromNameAndGroup(name, group);
              RingToneObject rto = new RingToneObject(id);
              // The same RingToneObject is both the chosen event's argument and the item's user
              // data; the -33069 handler reads the user data to preview it, and the -33067 handler
              // stores the argument as the selection.
              menu.addItem(name, -33067, 0, rto, this).setUserData(rto);
              menu.setSelectionChangedListener(this, -33069);
          }
      }

      return menu;
  }

  private void initializePopupMenu() {
      // Set when ToneGallery lists the group whose name equals the import-group string; that group
      // is held back so it can be placed after all the others.
      boolean foundCustomRing = false;

      Vector groups = ToneGallery.getGroupNames(mGroupFilter, mRights);
      int groupSize = groups.size();

      // Remove all the previous entries
      mPopupMenu.removeAllItems();
      // None and its divider go first, so None is top-level item 0, which onEnter relies on when
      // it sets mValue to 0.
      addNoneItem();

      String requestedRingName = Strings.get(SystemStrings.ID_IMPORT_GROUP_NAME);
      // Iterate through all the groups
      for (int i = 0; i < groupSize; ++i) {
          String groupName = (String)groups.elementAt(i);
          // Don't add requested at this time. We'll display it last
          if (!groupName.equals(requestedRingName)) {
              Menu menu = createSubmenuForGroup(groupName);
              if (menu != null) {
                  MenuItem item = mPopupMenu.addItem(groupName);
                  item.addSubMenu(menu);
              }
          }
          else {
              foundCustomRing = true;
          }
      }

      // Tracks whether a divider already separates the gallery groups from the trailing entries,
      // so at most one divider is added.
      boolean hasDivider = false;
      if (foundCustomRing) {
          Menu menu = createSubmenuForGroup(requestedRingName);
          if (menu != null) {
              mPopupMenu.addDivider();
              hasDivider = true;
              MenuItem item = mPopupMenu.addItem(requestedRingName);
              item.addSubMenu(menu);
          }
      }

      // The import entry appears only when the voice-recorder bundle is found; choosing it posts
      // -33072, which runs importFromRecordings.
      Bundle vrBundle = Bundle.findByClassName("com.danger.voicerecorder.VoiceNotes");
      if (vrBundle != null) {
          if (hasDivider == false) {
              hasDivider = true;
              mPopupMenu.addDivider();
          }
          String importStr = Strings.get(SystemStrings.ID_IMPORT_FROM);
          mPopupMenu.addItem(importStr, -33072, 2, null, this);
      }
      
      // The record entry needs a recorder, mCanRecord, and no hide_record_ringtone option;
      // choosing it posts -33073.
      if (AudioManager.canCreateRecorder() && mCanRecord && !Config.hasOption("hide_record_ringtone")) {
          if (hasDivider == false) {
              mPopupMenu.addDivider();
          }
           mPopupMenu.addItem(Strings.get(SystemStrings.ID_RECORD_NEW),
                   -33073, 2, null, this).setIcon(ResourceDatabase.getSysBitmap(BitmapIDs.ID_RECORD_MARK));
      }
  }

  private void addNoneItem() {
      // Data 1 is SELECT_NONE; choosing this item posts -33067 with a None tone (id 0).
      mPopupMenu.addItem(mNoneString, -33067, 1, newNoneRingTone(), this);
      mPopupMenu.addDivider();

  }

  /**
   * Sets the group filter to the given filter.
   */
  public void setGroupFilter(int groupFilter) {
      mGroupFilter = groupFilter;
  }

  /**
   * Adds the given group filter to the existing group filter.
   * @param groupFilter The additional group filter to add.
   */
  public void addToGroupFilter(int groupFilter) {
      // Bits are ORed in, e.g. the default 138 with 1 gives 139; only setGroupFilter or initialize
      // clear bits, and the change shows on the next popup rebuild.
      setGroupFilter(mGroupFilter | groupFilter);
  }

  /**
   * Returns the group filter of the ring tone picker.
   * @return The group filter.
   */
  public int getGroupFilter() { return mGroupFilter; }

  /**
   * Sets the rights used when listing the tones.
   * @param rights The rights.
   */
  public void setRights(int rights) {
      mRights = rights;
  }

  /**
   * Adds the given rights to the existing rights.
   * @param rights The additional rights.
   */
  public void addToRights(int rights) {
      // Same OR rule as the group filter, e.g. rights 0 with 4 gives 4.
      setRights(mRights | rights);
  }

  /**
   * Returns the rights.
   * @return The rights.
   */
  public int getRights() { return mRights; }

  public void setWidth(int width) {
      setSize(width, getHeight());
  }

  public void setHeight(int height) {
      setSize(getWidth(), height);
  }

  /**
   * Clamps the width to at least MIN_PICKER_WIDTH and the height to at least the popup's height
   * before laying out; e.g. setSize(50, 10) with a 24-pixel popup gives 70 by 24.
   */
  public void setSize(int width, int height) {
      if (width < MIN_PICKER_WIDTH) {
          width = MIN_PICKER_WIDTH;
      }
      if (height < mPopupMenu.getHeight()) {
          height = mPopupMenu.getHeight();
      }    

      super.setSize(width, height);
      layout();
  }

  /**
   * Pins the popup at the picker's top-left corner and gives it the picker's full width.
   */
  private void layout() {
      int width = getWidth();
      int height = getHeight();

      int x = 0;
      int y = 0;
      mPopupMenu.setPosition(x,y);
      mPopupMenu.setWidth(width);
  }

  /**
   * The id comes from Meta for the given filter, and the filter is stored in the object, so the
   * default matches the kind of tones being picked.
   */
  static private RingToneObject newDefaultRingTone(int groupFilter) {
      int id = Meta.createDefaultToneID(groupFilter);
      return new RingToneObject(id, groupFilter);
  }

  /**
   * Id 0 is what isRingToneNone tests for, so this object reads as None everywhere.
   */
  static private RingToneObject newNoneRingTone() {
      return new RingToneObject(0, 0);
  }

  static private boolean isRingToneNone(RingToneObject rto) {
      if (rto != null && rto.getID() == 0) {
          return true;
      } else {
          return false;
      }
  }

  /**
   * A tone with bytes counts as recorded whatever its id.
   */
  static private boolean isRingToneRecorded(RingToneObject rto) {
      if (rto != null && rto.hasBytes()) {
          return true;
      } else {
          return false;
      }
  }

  /**
   * Accepts None, then recorded, then Meta-installed tones; a null rto fails every test and
   * returns false.
   */
  static private boolean isRingToneValid(RingToneObject rto) {
      if (isRingToneNone(rto)) {
          return true;
      }

      if (isRingToneRecorded(rto)) {
          return true;
      }

      if (rto != null && Meta.isInstalled(rto)) {
          return true;
      }

      return false;
  }

  /**
   * Meta ids are mapped through Meta.getIDFromResourceID so the result can be passed to
   * ToneGallery.getNameFromID; other ids pass through unchanged. rto must not be null.
   */
  static private int getRingToneId(RingToneObject rto) {
      int id = rto.getID();
      if (Meta.isMetaID(id)) {
          id = Meta.getIDFromResourceID(id);
      }
      return id;
  }

  /**
   * Set or clear the ringTone. If the ringTone is invalid then the default will be used.
   * If the ringTone is null, None will be used.
   */
  public void setRingTone(RingToneObject rto) {
    // A null argument becomes None (id 0), so it never falls back to the default.
    if (rto == null) {
      rto = new RingToneObject(0);
    }

    // Check to see if it's valid
    if (!isRingToneValid(rto)) {
        // An invalid tone is replaced by a new default for the current group filter, and the
        // control is then redrawn.
        mRingToneObject = newDefaultRingTone(mGroupFilter);
    } else {
        // Clone the new RingToneObject
        if (mRingToneObject == null || !mRingToneObject.equals(rto)) {
            mRingToneObject = (RingToneObject)rto.clone();
        } else {
            // RTO is exactly the same. No need to invalidate()
            return;
        }
    }

    invalidate();
  }

  /**
   * Return a clone of the current RingToneObject.
   */
  public RingToneObject getRingTone() {
      // Reading the selection stops any preview; the result is a clone, or a new None object if
      // nothing is stored.
      stopPreview();
      if (mRingToneObject == null) {
          // Never return null; fall back to None
          return new RingToneObject(0);
      }
      return (RingToneObject)mRingToneObject.clone();
  }

  private void startTonePlaybackTimer() {
      // Stopping first restarts the countdown, so the preview follows only the latest highlight.
      stopTonePlaybackTimer();
      
      mPreviewTimer.start();
  }

  private void stopTonePlaybackTimer() {
      mPreviewTimer.stop();
  }
  
  private void startPreview() {
      stopPreview();
      
      // Maps filter bits to the PreviewTone group: bit value 1 set gives 3, otherwise bit value 2
      // set gives 0, otherwise 2; e.g. the default filter 138 has bit value 2 but not 1, giving 0.
      int group = 2;
      if ((mGroupFilter & 1) == 1) {
          group = 3;
      }
      else if ((mGroupFilter & 2) == 2) {
          group = 0;
      }

      // Plays mPreviewRingToneObject, set by the last selection-changed event; the previous
      // preview was stopped just above.
      PreviewTone.play(mPreviewRingToneObject, null, group);
  }
    
  public void stopPreview() {
      PreviewTone.stop();
  }

  //------EVENT METHODS---------------//

  public boolean receiveEvent(Event e) {
      boolean consumed = false;

      switch (e.type) 
      {
      case -33078:
          // The recorded tone was deleted - user chickened out of saving.
          if (mRecordedRingTone != null && mRecordedProductID != null
                  && ((String)e.argument).compareTo(mRecordedProductID) == 0) {
              // Clearing both fields makes any later install callback do nothing until another
              // recording is made.
              mRecordedRingTone = null;
              mRecordedProductID = null;
          }

          consumed = true;
          break;                

      case -33077:
          // The recorded tone was installed
          if (mRecordedRingTone != null && mRecordedProductID != null) {
              // The install callback carries the product ID given to ToneGallery.add; the tone is
              // looked up before that ID is compared with mRecordedProductID.
              String productID = (String)e.argument;
              Tone tone = ToneGallery.getToneFromProductID(productID);
              boolean ok = true;
                
              // Only react to the tone recorded here
              if (productID.compareTo(mRecordedProductID) != 0) ok = false;
                
              if (ok) {
                  // set the newly installed ring tone as the current one
                  setRingTone(new RingToneObject(tone.getResourceID()));
                    
                  // re-initialize the popup menu
                  initializePopupMenu();
              }
          }
            
          // Consumed whether or not the ID matched.
          consumed = true;
          break;                

      case -33076:
          // -33076 is the second event given to RingToneRecordedDialog.createAndShow; it brings
          // back the record window's recorded-tone dialog.
          mAudioRecordWindow.showRecordedDialog();
          consumed = true;                
          break;

      case -33075:
          {
              // Create a unique name - workaround! needs to be a productID inorder to reload
              String productID = null;

              // Cycle through unique ids, reusing one buffer
              final String uniqueString_prefix = "RingTonePicker-recorded-";
              // Appends a counter to the prefix and tries each ID until ToneGallery reports none
              // installed under it: first "RingTonePicker-recorded-0", then "-1", and so on.
              // replace swaps out the previous counter digits, and StringBuilder clamps an end
              // past the length, so one builder serves every try.
              StringBuilder builder = new StringBuilder(uniqueString_prefix);
              int len = builder.length();
              int iterations = 0;
              for (;;) {
                  builder.replace(len, len + 8, Integer.toString(iterations++));

                  productID = builder.toString();
                  if (!ToneGallery.isInstalled(productID)) {
                      break;
                  }
              }

              // Save it
              String productName = (String)e.argument;
              // Kept so the -33077 and -33078 events passed to ToneGallery.add below, which carry
              // this same ID, can be matched when they come back to this handler.
              mRecordedProductID = productID;
                
              int groupID = 0;

              // Create the Tone
              ToneGallery.add(0,
                              mRecordedRingTone.getBytes(),
                              productName, 
                              productID,
                              new Event(this, -33077, 0, 0, productID),
                              new Event(this, -33078, 0, 0, productID),
                              1, // flags
                              groupID,
                              true // force create
                              );
          }
          consumed = true;
          break;                

      case -33074:
          // invoked by record command after a recording has finished
          // Creates a confirmation dialog
          mRecordedRingTone = ((AudioRecordWindow)e.argument).getRingToneObject();
          // The dialog posts -33075 with the chosen name as argument to save the tone, or -33076
          // to reopen the record window's dialog.
          RingToneRecordedDialog.createAndShow(this, -33075, -33076);
          consumed = true;                
          break;

      case -33073:
          recordRingtone();
          consumed = true;                
          // Redraws the closed control after the record window has been opened.
          invalidate();
          break;

      case -33072:
          importFromRecordings();
          consumed = true;                
          invalidate();
          break;

      case -33069:
          {
              // The selection changed: preview the highlighted tone
              MenuItem item = (MenuItem)e.argument;
                  
              if (item != null) {
                  // User data is the tone set in createSubmenuForGroup; a null value stops the
                  // timer and any preview instead.
                  mPreviewRingToneObject = (RingToneObject)item.getUserData();
                  
                  if (mPreviewRingToneObject != null) {
                      startTonePlaybackTimer();
                  }
                  else {
                      stopTonePlaybackTimer();
                      stopPreview();
                  }
              }
          }
          consumed = true;
          break;

      case -33068:
          // Stop any preview
          stopTonePlaybackTimer();
          stopPreview();
          consumed = true;
          break;

      case -33067:
          // A ring tone was chosen
          stopTonePlaybackTimer();
          stopPreview();
          // Stores the event's RingToneObject as the current tone; drawClosedMenu swaps in the
          // default on redraw if it is not valid.
          mRingToneObject = (RingToneObject)e.argument;
          consumed = true;                
          invalidate();
          break;

      case -26:
          // Timer events carry the Integer id given when the timer was created.
          receiveTimer(((Integer)e.argument).intValue());
          consumed = true;
          break;

      case -16:
          // Reacts only when the argument is this picker's own popup, showing the highlighted item
          // via TIMER_SHOW_ITEM_MENU after 200 ms, or at once when no gallery tone's group needs
          // opening.
          if (e.argument == mPopupMenu) {
              int delay = 200;

              // We don't need to introduce an extra delay
              // if the ring tone is invalid, not set or recorded
              if (mRingToneObject == null || !mRingToneObject.isValid() || mRingToneObject.hasBytes()) {
                  delay = 0;
              }
              new Timer(delay, false, this, new Integer(TIMER_SHOW_ITEM_MENU)).start();
              consumed = true;
          }
          break;
      }

      // Unhandled types, and -16 events for another argument, go to Control's handler.
      if (consumed) {
          return true;
      }
      else {
          return super.receiveEvent(e);
      }
  }

  private void importFromRecordings() {
      // Asks the voicerecorder receiver through Registrar with an "action" of "import-ringtone";
      // no reply handler is passed.
      IPCMessage msg = new IPCMessage();
      msg.addItem("action", "import-ringtone");
      String recvr = "voicerecorder";
      Registrar.sendMessage(recvr, msg, null);
  }
    
  private void record(int what) {
      // Any pending or playing preview is stopped before the record window opens.
      stopTonePlaybackTimer();
      stopPreview();

      Event e = new Event(this, what);
      mAudioRecordWindow = AudioRecordWindow.create(e, null, false);
      // The event is created before the window and gets the window as its argument afterwards, so
      // the -33074 handler can read the recording from it.
      e.argument = mAudioRecordWindow;

      // Format and sample rate start at 2 and 8000 and can be changed by setRecordFormat and
      // setRecordSampleRate before recording.
      mAudioRecordWindow.setRecordFormat(mformat);
      mAudioRecordWindow.setRecordSampleRate(mSampleRate);

      mAudioRecordWindow.show();
  }

  public void setRecordFormat(int format)
  {
      mformat = format;
  }

  public void setRecordSampleRate(int sampleRate)
  {
      mSampleRate = sampleRate;
  }

  private void recordRingtone() 
  {
    // -33074 comes back when recording ends and opens the save dialog.
    record(-33074);
  }

  private void receiveTimer(int id) {
      switch (id) {
      case TIMER_PREVIEW:
          startPreview();
          break;

      case TIMER_SHOW_ITEM_MENU:
          // Relies on restoreSelection having saved mGroupIdx and mItemIdx when a gallery tone is
          // current.
          mPopupMenu.showItemMenu();
          break;
      }
  }

  /**
   * Top-level popup whose items are groups with submenus; it rebuilds itself in onEnter, restores
   * the current selection when opened, stops previews on exit or focus loss, and draws the closed
   * control.
   */
  class RingTonePopupMenu extends PopupMenu {

      //------METHODS---------------//
      public RingTonePopupMenu(RingTonePicker parent) {
          super("");
          mParent = parent;   

          //don't autohide
          setAutoHideIfIdle(false);
          setHandleClosedPrefixSelection(false);
          // Selection changes reach the picker as -33069 events, which drive previews.
          setSelectionChangedListener(mParent, -33069);
      }

      /**
       * Walks each non-divider top-level item, using its title as a group name, and looks for a
       * tone whose id equals the current one after meta ids are mapped. The first match is marked
       * in its submenu and its indices are saved in the picker; e.g. a match at the third tone of
       * top-level item 2 gives groupIdx 2 and itemIdx 2.
       */
      void restoreSelection() {
          if (mParent.mRingToneObject != null) {
              int groupIdx = -1;
              int itemIdx = -1;

              // Search over all the groups
              int outerSize = itemCount();
              for (int i = 0; i < outerSize; ++i) {
                  MenuItem item = getItem(i);
                  // Only test objects that aren't dividers
                  if (!item.isDivider()) {
                      String groupName = item.getTitle();
                      // Uses the same filter and rights as createSubmenuForGroup, so j matches the
                      // item's position in the submenu.
                      Vector names = ToneGallery.getNamesFromGroup(groupName,
                                                                   mGroupFilter,
                                                                   mRights);
                      // Iterate over all the names
                      int nameSize = names.size();
                      for (int j = 0; j < nameSize; ++j) {
                          String name = (String)names.elementAt(j);
                          int id = ToneGallery.getIDFromNameAndGroup(name, groupName);
                          int tmpID = mParent.mRingToneObject.getID();

                          // Handle meta ids.
                          if (Meta.isMetaID(tmpID)) {
                              tmpID = Meta.getIDFromResourceID(tmpID);
                          }
                          if (Meta.isMetaID(id)) {
                              id = Meta.getIDFromResourceID(id);
                          }

                          // Got a match
                          if (id == tmpID) {
                              groupIdx = i;
                              itemIdx = j;                        

                              // Found the selected item, mark it.
                              Menu subMenu = item.getSubMenu();
                              MenuItem selectedItem = subMenu.getItem(itemIdx);
                              // The mark is what the submenu's onEnterDone looks for to highlight
                              // this tone.
                              selectedItem.mark();

                              break;
                          }
                      }
                      if (groupIdx >= 0 || itemIdx >= 0) {
                          break;
                      }
                  }
              }

              if (groupIdx >= 0 && itemIdx >= 0) {
                  // Nothing is selected or saved when no match is found, so mGroupIdx and mItemIdx
                  // keep their earlier values.
                  selectItem(groupIdx);
                  mParent.mGroupIdx = groupIdx;
                  mParent.mItemIdx = itemIdx;
              }
          }           
      }

      void showItemMenu() {

          // mOpenWindow is enabled here and disabled again in onEnterDone.
          mOpenWindow.enable();

          // Picks what to highlight: the SELECT_NONE item for a missing or invalid tone, the first
          // SELECT_RECORD item for a tone with bytes, otherwise the saved submenu position.
          if (mParent.mRingToneObject == null || !mParent.mRingToneObject.isValid()) {
              // RingToneObject is null so select the None item
              int size = itemCount();
              for (int i = 0; i < size; ++i) {
                  MenuItem newMenuItem = getItem(i);
                  Event tmp = newMenuItem.getEvent();
                  if (tmp != null && tmp.data == SELECT_NONE) {
                      selectItem(i);
                      break;
                  }
              }
          }
          else if (mParent.mRingToneObject.hasBytes() ) {
              // We support RTO that have bytes and no ID

              // select the record item
              int size = itemCount();
              for (int i = 0; i < size; ++i) {
                  MenuItem newMenuItem = getItem(i);
                  Event tmp = newMenuItem.getEvent();
                  if (tmp != null && tmp.data == SELECT_RECORD) {
                      selectItem(i);
                      break;
                  }
              }
          }
          else {
              mOpenWindow.select();
              // Found the groupMenu
              Menu groupMenu = getItem(mParent.mGroupIdx).getSubMenu();
              // Select the ItemMenu
              MenuItem itemMenu = groupMenu.getItem(mParent.mItemIdx);
              groupMenu.selectItem(mParent.mItemIdx);
          }
      }

      //------EVENT METHODS---------------//

      public boolean eventKeyUp(char key, Event e) {
          // Enter opens the menu and then runs restoreSelection, which needs the items built by
          // onEnter; every other key is consumed as well.
          switch (key) {
          case '\r':
              this.enterMenu();
              restoreSelection();
              return true;
          default:
              break;
          }
          return true;
      }

      public boolean eventWidgetUp(int wid, Event e) {
          switch(wid) {
          // Widget -2 acts like Enter; other widgets go to PopupMenu.
          case -2:
              this.enterMenu();
              restoreSelection();
              return true;

          default:
              return super.eventWidgetUp(wid, e);
          }
      }

      protected void onEnterDone() {
          mOpenWindow.disable();
      }

      protected void onEnter() {
          // Rebuilt on each entry so newly added tones and the current filter and rights are
          // shown.
          initializePopupMenu();
          
          // Select None if the rto is None 
          if (RingTonePicker.isRingToneNone(mParent.mRingToneObject)) {
              // None is top-level item 0, so mValue 0 starts the menu on it.
              mValue = 0;
          }
          else {
              mValue = -1;
          }
          
          // Audio events stay registered only while the menu is open; onExit unregisters them.
          AudioManager.registerForAudioEvents(this);

          super.onEnter();
      }

      protected void onExit() {
          stopTonePlaybackTimer();
          stopPreview();

          AudioManager.unregisterForAudioEvents(this);
          super.onExit();
      }

      public void loseFocus() {
          // Make sure that there is no preview playing when changing the focus
          mParent.sendEventToWindow(new Event(mParent, -33068));
          super.loseFocus();
      }

      public void drawClosedMenu(Pen pen)
      {
          Rect menuBounds = getBounds();
          Font font = mStyle.getLabelFont(isEnabled());

          if (isFocused() && isEnabled()) {
              font = font.findVariant(font.getSize(), 1024);
              // A focused, enabled control uses a font variant and a text shadow color.
              pen.setTextShadowColor(mStyle.getColor(Style.FOCUSED_CONTROL_TEXT_SHADOW_COLOR));
          }

          // Despite naming, this is actually a drawControlBackground method.
          StyleManager.drawElement(Style.RING_TONE_PICKER_FRAME, pen, this, menuBounds);

          int x = menuBounds.left;
          final int ARROW_X = 3;

          // Text area width: a 200-pixel picker leaves 200 - 3 - 7 = 190, then 182 after the
          // 8-pixel left pad.
          int width = getWidth() - ARROW_X - 7;

          // Draw the label
          final int PAD = 8;
          x += PAD;
          width -= PAD;

          String groupName = null;
          boolean isNone = RingTonePicker.isRingToneNone(mParent.mRingToneObject);
          boolean isRecorded = RingTonePicker.isRingToneRecorded(mParent.mRingToneObject);

          // Set to default if an invalid object has been used
          boolean isValid = RingTonePicker.isRingToneValid(mParent.mRingToneObject);

          // An invalid gallery tone is replaced during drawing by the default for the filter, so
          // the label then names the default.
          if (!isValid && !isNone && !isRecorded) {
              mParent.mRingToneObject = RingTonePicker.newDefaultRingTone(mGroupFilter);
          }

          if (isRecorded) {
  	      groupName = mParent.mRingToneObject.getName();
          }
          else if (isNone) {
              groupName = mParent.mNoneString;
          }
          else {
              int id = RingTonePicker.getRingToneId(mParent.mRingToneObject);
              // Gallery tones are named through ToneGallery after meta id mapping.
              groupName = ToneGallery.getNameFromID(id);
          }

          // Shortened to fit the text width in the label font.
          groupName = StringUtils.truncate(groupName, width, font, 2);

          // Fonts with style bit 8 set get an outline color and a fill color; others get a plain
          // menu text color.
          if ((font.getStyle() & 8) != 0) {
              pen.setTextOutlineColor(mStyle.getMenuTextOutlineColor(isEnabled(), isFocused()));
              pen.setColor(mStyle.getMenuTextOutlineFillColor(isEnabled(), isFocused()));
          }
          else {
              pen.setColor(mStyle.getMenuTextColor(isEnabled(), isFocused()));
          }

          pen.setFont(font);

          int fontH = font.getAscent()/2;
          int h = getHeight()/2;
          int tx = x;
          // The baseline centers the text vertically: height 30 and ascent 14 give 15 + 7 - 1 =
          // 21.
          int ty = h + fontH - 1; 
        
          pen.drawText(tx, ty, groupName);

          // Draw the arrows
          drawPopupArrows(pen, menuBounds);

          // menuBounds is handed back to RectCache after its last use and must not be read
          // afterwards.
          RectCache.release(menuBounds);
      }

      public boolean receiveEvent(Event e) {
          switch (e.type) {
          case -18:
              if (e.what == -6 || e.what == -5) {
                  //if the application resigns active state,
                  //exit the menu returning whatever was selected
                  exitMenu(false);
                  return true;
              }
              break;
          }

          return super.receiveEvent(e);
      }

      //------FIELDS---------------// 
      private RingTonePicker mParent;
  }

  /**
   * Submenu of one group's tones; on entry it highlights the marked tone, and on exit it stops any
   * preview.
   */
  class RingTonePickerSubMenu extends Menu {

      //------METHODS---------------//

      public RingTonePickerSubMenu(RingTonePicker parent) {
          super("");
          mParent = parent;
          //enables prefixing
          enablePrefixHilite(true);
      }

      //------EVENT METHODS---------------//
      public void onExit() {
          //**************************************
          // This event will NOT be sent to wins
          // that have lost focus because the
          // window system will not route it.
          //**************************************
          mParent.sendEventToWindow(new Event(mParent, -33068));
      }

      /**
       * Selects the first marked item, which is the one restoreSelection marked; if none is
       * marked, the selection is left as is.
       */
      protected void onEnterDone() {
          // Select the item in the submenu
          int size = itemCount();
          for (int i = 0; i < size; i++) {
               MenuItem mi = getItem(i);
               if (mi.isMarked()) {
                   // We found the selected MenuItem
                   selectItem(i);
                   break;
               }
           }
      }

      private RingTonePicker mParent;
  }   

  //------FIELDS---------------//
  private Timer mPreviewTimer = new Timer(TIME_BEFORE_PLAYBACK, false, this, new Integer(TIMER_PREVIEW));

  /**
   * Starts as None (id 0); it is replaced by setRingTone, by the chosen event, or by
   * drawClosedMenu's default fallback.
   */
  private RingToneObject mRingToneObject = new RingToneObject(0);
  /**
   * The tone played when mPreviewTimer fires.
   */
  private RingToneObject mPreviewRingToneObject = null;   

  /**
   * Set when a recording finishes and cleared when the saved tone is deleted; the install callback
   * acts only while it is set.
   */
  private RingToneObject mRecordedRingTone = null;
  private AudioRecordWindow mAudioRecordWindow = null;

  private RingTonePopupMenu mPopupMenu;

  private String mNoneString;
  private String mRecordString;
    
  /**
   * Bit flags passed to ToneGallery and Meta; initialize sets it to 138.
   */
  private int mGroupFilter;
  private int mRights;

  private int mformat = 2;
  private int mSampleRate = 8000;

  // Save group && item indices
  private int mGroupIdx;
  /**
   * Together with mGroupIdx, saved by restoreSelection and read by showItemMenu.
   */
  private int mItemIdx;

  /**
   * ID of the tone last passed to ToneGallery.add, matched against callback arguments.
   */
  private String mRecordedProductID;

  /**
   * Read by initializePopupMenu when deciding whether to add the record entry.
   */
  private boolean mCanRecord = true;

  private static final boolean DEBUG_PICKER = false;

    public void setCanRecord(boolean canRecord)
    {
	// The flag changes only when a recorder can be created; initializePopupMenu also checks
	// canCreateRecorder itself.
	if (AudioManager.canCreateRecorder()) {
	    mCanRecord = canRecord;
	}
    }
    
    public void setAdvanceFocusOnExit(boolean advance)
    {
	// Passed straight to the popup menu created in initialize.
	mPopupMenu.setAdvanceFocusOnExit(advance);
    }
}
