package javax.microedition.lcdui;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.system.Strings;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.View;
import danger.ui.WindowManager;
import danger.util.VectorUtils;

import java.util.Vector;

public abstract class Displayable {

  // The Display associated with this displayable,
  // if it is in a MIDlet and o.w. null.
  Display mDisplay;

  private String mTitle;
  private boolean mFullScreen;
  private Ticker mTicker;
  private CommandListener mCommandListener;

  // The size we last sent in a sizeChanged, used to implement
  // maybeSizeChanged.
  private int mLastWidth = Integer.MIN_VALUE;
  private int mLastHeight = Integer.MIN_VALUE;

  /* package */
  final Vector mCommands = new Vector();

  final Listener mListener = new Listener() {
    public boolean receiveEvent(Event e) {
      synchronized (getDisplayLock()) {
        if (mCommandListener != null) {
          mCommandListener.commandAction((Command)e.argument, Displayable.this);
          return true;
        } else {
          return false;
        }
      }
    }
  };

  /* package */
  Displayable() {
  }

  /* package */
  final Object getDisplayLock() {
    if (mDisplay != null)
      return mDisplay.DISPLAY_LOCK;
    else
      return Application.getCurrentApp();
  }

  public String getTitle() {
    synchronized (getDisplayLock()) {
      return mTitle;
    }
  }

  public void setTitle(String s) {
    synchronized (getDisplayLock()) {
      mTitle = s;
      displayableChanged();
    }
  }

  public void setTicker(Ticker t) {
    synchronized (getDisplayLock()) {
      mTicker = t;
      displayableChanged();
    }
  }

  public Ticker getTicker() {
    synchronized (getDisplayLock()) {
      return mTicker;
    }
  }

  public boolean isShown() {
    synchronized (getDisplayLock()) {
      return new Boolean(
        mDisplay != null &&
          this == mDisplay.getUnsafeCurrent() &&
          getDangerViewNoRebuild() != null &&
          getDangerViewNoRebuild().isVisible() &&
          WindowManager.isApplicationActive(Application.getCurrentApp()))
        .booleanValue();
    }
  }

  public void addCommand(Command c) {
    if (c == null)
      throw new NullPointerException();
    synchronized (getDisplayLock()) {
      if (VectorUtils.insertUniqueSorted(mCommands, c, Command.COMPARATOR) >= 0)
        displayableChanged();
    }
  }

  public void removeCommand(Command c) {
    synchronized (getDisplayLock()) {
      if (c != null && VectorUtils.eqRemoveElement(mCommands, c) >= 0)
        displayableChanged();
    }
  }

  public void setCommandListener(CommandListener l) {
    synchronized (getDisplayLock()) {
      mCommandListener = l;
    }
  }

  public int getWidth() {
    synchronized (getDisplayLock()) {
      return Display.getWidth(mDisplay);
    }
  }

  public int getHeight() {
    synchronized (getDisplayLock()) {
      return Display.getHeight(mDisplay, mFullScreen);
    }
  }

  protected void sizeChanged(int w, int h) {
  }

  /**
   * Calls sizeChanged only if the size differs from the one last sent.
   */
  /* package */
  final void maybeSizeChanged() {
    int width = getWidth(), height = getHeight();
    if (mLastWidth != width || mLastHeight != height) {
      mLastWidth = width;
      mLastHeight = height;
      sizeChanged(width, height);
    }
  }

  /* package */
  final void setDisplay(Display display) {
    mDisplay = display;
  }

  /* package */
  void displayableChanged() {
    if (mDisplay != null)
      mDisplay.displayableChanged(this);
  }

  /* package */
  void addCommandsToMenu(Menu menu) {
    addCommandsToMenu(menu, mCommands);
  }

  /**
   * Adds the commands to the menu, giving the first command of each kind
   * its shortcut and separating command type groups with dividers.
   */
  /* package */
  final void addCommandsToMenu(Menu menu, Vector commands) {
    boolean canStealBackOk = true, canStealCancelStop = true, canStealExit = true, canStealHelp = true;
    for (int ii=0, size=commands.size(); ii<size; ++ii) {
      Command c = (Command)commands.elementAt(ii);
      MenuItem item = menu.addItem(c.getLabel(), c.getCommandType(), 0, c, mListener);
      String longLabel;
      if ((longLabel = c.getLongLabel())!=null && longLabel.length()>0)
        item.setLongTitle(longLabel);
      if (item.getBestTitle().length() == 0) {
        // Fall back to a system string for the command type
        int id = -1;
        switch (c.getCommandType()) {
          case Command.BACK:
            id = SystemStrings.ID_COMMAND_BACK;
            break;
          case Command.CANCEL:
            id = SystemStrings.ID_COMMAND_CANCEL;
            break;
          case Command.OK:
            id = SystemStrings.ID_COMMAND_OK;
            break;
          case Command.HELP:
            id = SystemStrings.ID_COMMAND_HELP;
            break;
          case Command.STOP:
            id = SystemStrings.ID_COMMAND_STOP;
            break;
          case Command.EXIT:
            id = SystemStrings.ID_COMMAND_EXIT;
            break;
        }
        if (id != -1)
          item.setTitle(Strings.get(id));
        else
          item.hide();
        item.setHandleShortcutWhenInvisible(true);
      }
      switch (c.getCommandType()) {
        case Command.BACK:
        case Command.OK:
          if (canStealBackOk) {
            item.setShortcut('\u0002');
            canStealBackOk = false;
          }
          break;
        case Command.CANCEL:
        case Command.STOP:
          if (canStealCancelStop) {
            item.setShortcut('\u0010');
            canStealCancelStop = false;
          }
          break;
        case Command.HELP:
          if (canStealHelp) {
            item.setShortcut('P');
            canStealHelp = false;
          }
          break;
        case Command.EXIT:
          if (canStealExit) {
            item.setShortcut('Q');
            canStealExit = false;
          }
          break;
      }
      if (ii+1 < size) {
        Command c2 = (Command)commands.get(ii + 1);
        if (Command.TYPE_GROUP[c.getCommandType()] !=
          Command.TYPE_GROUP[c2.getCommandType()])
          menu.addDivider();
      }
    }
  }

  /* package */
  void setFullScreenMode(boolean mode) {
    if (mFullScreen != mode) {
      mFullScreen = mode;
      sizeChanged(getWidth(), getHeight());
      displayableChanged();
    }
  }

  /* package */
  boolean getFullScreenMode() {
    return mFullScreen;
  }

  /* package */
  abstract View getDangerView();

  /* package */
  View getDangerViewNoRebuild() {
    return getDangerView();
  }

  /* package */
  void tearDown() {
  }

  /* package */
  void adjustActionMenuState(Menu menu) {
  }

}
