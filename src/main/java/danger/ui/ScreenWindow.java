package danger.ui;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.font.FontManager;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.system.Strings;
import danger.system.SysApp;
import danger.text.span.HTML;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
 * A Window that occupies the screen area below the title bar, or the whole
 * screen when full screen. It manages a title, a sub title, an icon and an
 * action menu.
 */
public class ScreenWindow extends Window {

  /**
   * Creates a ScreenWindow with no icon, an empty title and an empty action
   * menu.
   * <p>
   * The window is not visible until its <code>show()</code> method is called.
   */
  public ScreenWindow() {
    this(false);
  }

  public ScreenWindow(boolean fullScreen) {
    if (null == mTitleFont) {
      int fontSize;
      if (Screen.getHeight() > 160)
        fontSize = FontManager.getLargeFontSize();
      else
        fontSize = FontManager.getMediumFontSize();
      mTitleFont = Font.findBoldOutlineSystemFont().findVariant(fontSize);
    }
    if (null == mSubTitleFont) {
      mSubTitleFont = Font.findSystemFont().findVariant(
          FontManager.getSmallFontSize());
    }
    setFullScreen(fullScreen);
    setReflowAdjustHeight(false);
  }

  /**
   * Create a ScreenWindow with no icon and the given title.
   * <p>
   * The window is not visible until its <code>show()</code> method is called.
   */
  public ScreenWindow(String title) {
    this();
    setTitle(title);
  }

  public ScreenWindow(CharSequence title) {
    this();
    setTitle(title);
  }

  public ScreenWindow(String title, Bitmap icon) {
    this();
    setTitle(title);
    setIcon(icon);
  }

  public ScreenWindow(CharSequence title, Bitmap icon) {
    this();
    setTitle(title);
    setIcon(icon);
  }

  public void setFullScreen(boolean fullScreen) {
    WindowManager.setTitled(this, true);
    WindowManager.setFullScreen(this, fullScreen);
    super.setFullScreen(fullScreen);
    if (fullScreen) {
      setHeight(Screen.getHeight());
      setTop(0);
    } else {
      int titleBarHeight = TitleBar.getInstance().getHeight();
      setHeight(Screen.getHeight() - titleBarHeight);
      setTop(titleBarHeight);
    }
  }

  public void setTitle(String title) {
    setTitle(title, this.getTitleFont());
  }

  public final void setTitle(CharSequence title) {
    if (title == null) {
      setTitle((String) null);
    } else {
      setTitle(title.toString());
    }
    setTitleInner(title, getTitleFont());
  }

  public void setTitle(String title, Font titleFont) {
    setTitleInner(title, titleFont);
  }

  public final void setTitle(CharSequence title, Font titleFont) {
    if (title == null) {
      setTitle((String) null, titleFont);
    } else {
      setTitle(title.toString(), titleFont);
    }
    setTitleInner(title, titleFont);
  }

  private void setTitleInner(CharSequence title, Font titleFont) {
    // Update the local fields.
    if (title == null) {
      mRealTitle = "";
      mTitle = "";
    } else {
      mRealTitle = StringUtils.stringOrSpannedString(title);
      mTitle = mRealTitle.toString();
    }
    mTitleFont = titleFont;

    // If this window is currently being displayed, then set title here.
    if (Screen.getActiveAppWindow() == this) {
      TitleBar titleBar = TitleBar.getInstance();
      if (titleBar != null) {
        titleBar.setTitle(mRealTitle, mTitleFont);
      }
    }

  }

  public void setSubTitle(String subTitle) {
    setSubTitle(subTitle, getSubTitleFont());
  }

  public void setSubTitle(CharSequence subTitle) {
    if (subTitle == null) {
      setSubTitle((String) null);
    } else {
      setSubTitle(subTitle.toString());
    }
    setSubTitleInner(subTitle, getSubTitleFont());
  }

  public void setSubTitle(String subTitle, Font subTitleFont) {
    setSubTitleInner(subTitle, subTitleFont);
  }

  public void setSubTitle(CharSequence subTitle, Font subTitleFont) {
    if (subTitle == null) {
      setSubTitle((String) null, subTitleFont);
    } else {
      setSubTitle(subTitle.toString(), subTitleFont);
    }
    setSubTitleInner(subTitle, subTitleFont);
  }

  private void setSubTitleInner(CharSequence subTitle, Font subTitleFont) {
    // Update the local fields.
    if (subTitle == null) {
      mSubTitle = null;
      mRealSubTitle = null;
    } else {
      mRealSubTitle = StringUtils.stringOrSpannedString(subTitle);
      mSubTitle = mRealSubTitle.toString();
    }
    mSubTitleFont = subTitleFont;

    // If this window is currently being displayed, then set sub title here.
    if (Screen.getActiveAppWindow() == this) {
      TitleBar titleBar = TitleBar.getInstance();
      if (titleBar != null) {
        titleBar.setSubTitle(mRealSubTitle, mSubTitleFont);
      }
    }
  }

  public void setIcon(Bitmap icon) {
    mIcon = icon;

    // If this window is currently being displayed, then set icon here.
    if (Screen.getActiveAppWindow() == this) {
      TitleBar titleBar = TitleBar.getInstance();
      if (titleBar != null) {
        titleBar.setIcon(mIcon);
      }
    }
  }

  public String getTitle() {
    return mTitle;
  }

  public final CharSequence getTitleSequence() {
    String title = getTitle();
    if (title == null)
      return title;
    if (mRealTitle == null)
      return title;
    if (title != mRealTitle.toString())
      return title;
    else
      return mRealTitle;
  }

  final CharSequence getmTitle() {
    String title = mTitle;
    if (title == null)
      return title;
    if (mRealTitle == null)
      return title;
    if (title != mRealTitle.toString())
      return title;
    else
      return mRealTitle;
  }

  protected Font getTitleFont() {
    return mTitleFont;
  }

  public String getSubTitle() {
    return mSubTitle;
  }

  public final CharSequence getSubTitleSequence() {
    String subTitle = getSubTitle();
    if (subTitle == null)
      return subTitle;
    if (mRealSubTitle == null)
      return subTitle;
    if (subTitle != mRealSubTitle.toString())
      return subTitle;
    else
      return mRealSubTitle;
  }

  final CharSequence getmSubTitle() {
    String subTitle = mSubTitle;
    if (subTitle == null)
      return subTitle;
    if (mRealSubTitle == null)
      return subTitle;
    if (subTitle != mRealSubTitle.toString())
      return subTitle;
    else
      return mRealSubTitle;
  }

  protected Font getSubTitleFont() {
    return mSubTitleFont;
  }

  public Bitmap getIcon() {
    return mIcon;
  }

  public Menu getActionMenu() {
    if (mActionMenu == null) {
      mActionMenu = new ScreenWindow.ActionMenu("Actions");
      addChild(mActionMenu);
    }
    return mActionMenu;
  }

  public boolean isActionMenuVisible() {
    return mActionMenu != null && mActionMenu.mOpenWindow != null;
  }

  public boolean eventShortcut(char c, Event e) {
    Menu actionMenu = getActionMenu();
    adjustActionMenuState(actionMenu);
    if (actionMenu.matchAndDispatchShortcut(c, e)) {
      return true;
    }
    return super.eventShortcut(c, e);
  }

  protected final void onShortcut(char c, Event e) {
    Menu actionMenu = getActionMenu();
    adjustActionMenuState(actionMenu);
    if (actionMenu.isShortcutForSubmenu(c)) {
      actionMenu.enterSubmenuForShortcut(c);
    } else {
      super.onShortcut(c, e);
    }
  }

  public boolean eventKeyUp(char c, Event e) {
    // Always give the superclass the opportunity to consume key events first.
    if (super.eventKeyUp(c, e))
      return true;

    // If it did not consume it, then try menu shortcuts.
    switch (c) {
    case '\u0003':
    case '\u0004':
    case '\b':
      Menu actionMenu = getActionMenu();
      adjustActionMenuState(actionMenu);
      if (actionMenu.matchAndDispatchNonMenuShortcut(c, e)) {
        return true;
      }
    }
    return false;
  }

  public boolean eventWidgetDown(int widget, Event e) {
    // Menu events are handled on widget up; just consume them on down.
    if (e.isMenuEvent()) {
      return true;
    }
    return super.eventWidgetDown(widget, e);
  }

  public boolean eventWidgetUp(int widget, Event e) {
    if (e.isMenuEvent()) {
      Menu actionMenu = getActionMenu();
      adjustActionMenuState(actionMenu);
      showActionMenu();
      return true;
    }
    char shortcut = Shortcut.shortcutCharFromWidget(widget);
    if (shortcut != 0) {
      Menu actionMenu = getActionMenu();
      adjustActionMenuState(actionMenu);
      if (actionMenu.matchAndDispatchNonMenuShortcut(shortcut, e))
        return true;
    }
    return super.eventWidgetUp(widget, e);
  }

  /**
   * Creates the action menu if system items require one, then opens the menu
   * to begin navigation. Plays a sound if there is no menu.
   */
  private void showActionMenu() {
    // first query required system menu items.
    if (mActionMenu == null && SysApp.requiredSystemMenuItemCount() > 0) {
      getActionMenu();
    }
    if (null != mActionMenu) {
      mActionMenu.enterMenu();
    } else {
      Meta.play(1879048194);
    }
  }

  /**
   * This is the hook that concrete subclasses can override to change the
   * entries in the action menu before it is used.
   *
   * <p>
   * The default implementation updates the text editing and link option
   * items of the menu for this window, and reopens the menu if it is
   * currently visible.
   *
   * @see ScreenWindow#aboutToShowMenu()
   * @see Menu#updateTextEditItems(ScreenWindow)
   */
  public void adjustActionMenuState(Menu actionMenu) {
    if (actionMenu != null) {
      actionMenu.updateTextEditItems(this);
      actionMenu.updateLinkOptionItems(this);
    }
    if (isActionMenuVisible()) {
      actionMenu.exitMenu(false);
      actionMenu.enterMenu();
    }
  }

  public void removeAllChildren() {
    mActionMenu = null;
    super.removeAllChildren();
  }

  /**
   * This is the hook that concrete subclasses can override to be notified
   * each time the action menu is entered, after the system and help items
   * have been added.
   *
   * <p>
   * This method does nothing by default.
   *
   * @see ScreenWindow#adjustActionMenuState(Menu)
   */
  protected void aboutToShowMenu() {
    // Override.
  }

  /**
   * This is the hook that concrete subclasses can override to be notified
   * each time the action menu is exited, after the system items have been
   * removed.
   *
   * @see ScreenWindow#adjustActionMenuState(Menu)
   */
  protected void aboutToHideMenu() {
    // Override.
  }

  /**
   * This is the hook that concrete subclasses can override to receive a
   * notification when the window is activated.
   */
  protected void onScreenWindowActivate() {
    // Override.
  }

  /**
   * This is the hook that concrete subclasses can override to receive a
   * notification when the window is deactivated. By default it closes the
   * action menu and hides an active tool tip window.
   */
  protected void onScreenWindowDeactivate() {
    if (isActionMenuVisible()) {
      mActionMenu.exitMenu(false);
    }
    // Hide any tool tip window that is still active.
    Window activeWindow = WindowManager.getActiveWindow();
    if (activeWindow instanceof ToolTipWindow) {
      activeWindow.hide();
    }
  }

  private void showAppHelp() {
    AlertWindow alertWin = new AlertWindow();
    Application app = privateGetApp();
    alertWin.setBitmap(null);
    alertWin.setTitle(StringFormat.fromRsrc(-9158, app
        .getString(AppResources.ID_APP_NAME)));
    if (!sEnglishLocale && Screen.getDimensionType() == 2) {
      alertWin.setMaxMessageFontSize(FontManager.getMediumFontSize());
    }
    String message = privateGetApp().getString(AppResources.ID_APP_HELP);
    if (isHTML(message)) {
      alertWin.setMessage(HTML.fromHTML(message));
    } else {
      alertWin.setMessage(message);
    }
    alertWin.show();
  }

  private static boolean isHTML(String message) {
    return message != null && message.regionMatches(true, 0, "<html>", 0, 6);
  }

  /**
   * The extension point that specifies whether this window will add a help item
   * to the options menu.
   *
   * <p>
   * By default this method returns <code>true</code>.
   *
   */
  protected boolean wantsHelpMenuItem() {
    return true;
  }

  private class ActionMenu extends Menu {
    ActionMenu(String label) {
      super(label);
      setActionMenu(true);
      setAcceptFocus(false);
    }

    // Adds the system items and the help item, then calls the
    // ScreenWindow's aboutToShowMenu hook.
    protected void onEnter() {
      int reqItemCount = SysApp.requiredSystemMenuItemCount();
      int itemCount = itemCount();
      mSystemMenuItemCount = 0;

      if (SysApp.enableHangupPhone()) {
        if (!HardwareCapabilities.hasFeature(5)) {
          MenuItem hangupPhone = addSystemItem(Strings
              .get(-9186),
              -32967);

          // Adding the END shortcut for the phone hangup menu item.
          hangupPhone.setShortcut('\u0001', Strings
              .get(-9187));
          hangupPhone.setIcon(Bitmaps
              .get(BitmapIDs.ID_MENU_ICON_PHONE));
          if (SysApp.enableHangupAllCalls()) {
            addSystemItem(Strings.get(SystemStrings.ID_PHONE_END_ALL_CALLS),
                -32969);
          }
        }

        if (!HardwareCapabilities.hasFeature(3)) {
          addSystemItem(Strings.get(-9185),
              -32968);
        }
      }

      if (SysApp.enableReportConnectionSystemMenu()) {
        addSystemItem("Report Connection States",
            -32970);
      }

      // If there are required items and there are already non-required
      // items, then add a required divider.
      if (reqItemCount > 0 && itemCount > 0) {
        addSystemDivider();
      }


      if (ScreenWindow.this.wantsHelpMenuItem() && ScreenWindow.this.privateGetApp().hasAppHelp()) {
        // The help item goes at the end of the menu, or just before the
        // "Empty Trash" item if there is one, with dividers around it.

        synchronized (ScreenWindow.class) {
          if (sHelpString == null) {
            sHelpString = Strings.get(-9157);
            sEmptyTrashString = Strings.get(-9234);
            String locale = Strings.get(AppResources.ID_LOCALE);
            sEnglishLocale = locale
                .equals("en_US") ||
                locale.equals("en_GB");
          }
        }
        if (mHelpItem == null) {
          mHelpItem = new MenuItem(sHelpString, -34079, 0,
              null, this);
        }

        if (!containsItem(mHelpItem)) {
          int emptyTrashIndex = indexOfItem(sEmptyTrashString);
          if (emptyTrashIndex == -1) {
            if (itemCount() != 0) {
              addDivider();
            }
            addItem(mHelpItem);
          } else {
            int help_algn = emptyTrashIndex;
            if (emptyTrashIndex > 0
                && !getItem(emptyTrashIndex - 1).isDivider()) {
              addDividerAtPosition(emptyTrashIndex);
            } else {
              help_algn--;
            }
            // Now we do the insertion. help_algn refers to the item to the
            // left of the insertion point.
            addItemAtPosition(mHelpItem, help_algn + 1);
            addDividerAtPosition(help_algn + 2);
          }
        }
      }

      // Only inform the app after all the internal/system items are added.
      ((ScreenWindow) getWindow()).aboutToShowMenu();
    }

    // Removes the system items, then calls the ScreenWindow's
    // aboutToHideMenu hook.
    protected void onExit() {
      for (int i = 0; i < mSystemMenuItemCount; i++) {
        removeItem(0);
      }
      mSystemMenuItemCount = 0;
      // Only inform the app after all the internal/system items are removed.
      ((ScreenWindow) getWindow()).aboutToHideMenu();
    }

    protected int systemItemCount() {
      return mSystemMenuItemCount;
    }

    private MenuItem addSystemItem(String title, int eventType) {
      MenuItem item = new MenuItem(title, eventType, 0, null, this);
      addItemAtPosition(item, mSystemMenuItemCount++);
      return item;
    }

    private void addSystemDivider() {
      addDividerAtPosition(mSystemMenuItemCount++);
    }

    public boolean receiveEvent(Event e) {
      switch (e.type) {
      case -34079:
        ScreenWindow.this.showAppHelp();
        return true;
      case -32967:
        SysApp.endActiveVoiceCalls();
        return true;
      case -32969:
        SysApp.endAllVoiceCalls();
        return true;
      case -32968:
        SysApp.showSoundControls();
        return true;
      case -32970:
        DEBUG.p("SCREEN_WINDOW_REPORT_CONNECTION_STATE");
        IPCMessage msg = new IPCMessage();
        msg.addItem("action", "report-connection-state-from-screen-window");
        Registrar.sendMessage("syslog", msg, null);
        return true;
      }
      return super.receiveEvent(e);
    }

    private int mSystemMenuItemCount;
    private MenuItem mHelpItem;
  }


  private String mTitle = "";
  private CharSequence mRealTitle = "";
  private Font mTitleFont;
  private Font mSubTitleFont;
  private String mSubTitle;
  private CharSequence mRealSubTitle = "";
  private Bitmap mIcon;
  private Menu mActionMenu;
  private static String sHelpString;
  private static String sEmptyTrashString;
  private static boolean sEnglishLocale;
}
