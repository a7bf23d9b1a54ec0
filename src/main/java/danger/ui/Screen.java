package danger.ui;

import danger.app.Application;
import danger.app.Bundle;
import danger.font.FontManager;
import danger.system.HardwareCapabilities;
import danger.system.SysApp;

/**
   Represents the rectangular image presented by the display hardware.
  */
public class Screen
{
    /** Default screen dimensions */
    public static final int DIMENSION_UNSUPPORTED = 0;
    public static final int DIMENSION_CLASSIC     = 1;  /* 160 x 240 */
    public static final int DIMENSION_QVGA        = 2;  /* 320 x 240 */
    public static final int DIMENSION_WQVGA       = 3;  /* 400 x 240 */    

    // Allows Java to hand a ScreenImpl reference to a Screen object.
    public static void installScreen (ScreenImpl impl)
    {
        // We only allow setting a screen impl once.
        if (null == sRoot) {
            // Only the first impl is kept; later calls are ignored, so the cached sizes and the
            // init calls below run once.
            sRoot = impl;

            // Set some instance variables so we only need to get them once.
            sWidth = impl.getWidth();
            sHeight = impl.getHeight();
            sPhysicalWidth = impl.getPhysicalWidth();
            sPhysicalHeight = impl.getPhysicalHeight();
            // calcDPI reads the sizes set above, so it must stay after them.
            calcDPI();
            sColorSpace = HardwareCapabilities.getScreenColorSpace();
            
            // These inits run after the sizes are cached, since they may query the screen
            // dimensions.
            AlertWindow.init();
            TitleBar.init();
            Scrollbar.init();
            LabeledGrid.init();
            Bundle.onScreenInstalled();
            TitleBarNotifier.init();
            WindowManager.boot();
        }
    }

    /**
       Calculates and sets the device DPI based on the physical and
       screen dimensions.
       @hide
      */
    private static void calcDPI()
    {
        // Despite the names, the physical sizes are treated as micrometres: 25400 of them make an
        // inch. Example: 48000 x 36000 gives 2.362 in diagonal; 320 x 240 px gives 400 px, so
        // about 169 DPI.
        double mmPerInch = 25400.0;
        double pw = sPhysicalWidth;
        double ph = sPhysicalHeight;

        double width = sWidth;
        double height = sHeight;
        
        double diagonalMMPerInch = Math.sqrt(pw * pw + ph * ph) / (mmPerInch);
        sDPI = (int)Math.round(Math.sqrt(width * width + height * height) /
                               diagonalMMPerInch);
    }

    /**
       Informs the gui that the system font has changed.
      */
    public static void notifySystemFontChanged()
    {
        Style.notifySystemFontChanged();
        DialogWindow.notifySystemFontChanged();
        IconLabel.notifySystemFontChanged();
        DateTimeEditor.notifySystemFontChanged();
        NumberEditor.notifySystemFontChanged();
        DatePickerWindow.notifySystemFontChanged();
        MonthView.notifySystemFontChanged();
        TabbedContainer.notifySystemFontChanged();
        TitleBarNotifier.notifySystemFontChanged();
        MarqueeAlert.notifySystemFontChanged();
        Window.notifySystemFontChanged();
    }

    public static void initializeTitlebar()
    {
        try {
            TitleBar.getInstance().show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
       Returns the current screen dimentions format
      */
    public static int getDimensionType()
    {
        int result = DIMENSION_UNSUPPORTED;
        
        // Both orientations of each size map to the same type; any other size gives
        // DIMENSION_UNSUPPORTED.
        switch (sWidth) {
          case 160:
              if (sHeight == 240) {
                  result = DIMENSION_CLASSIC;
              }
              break;
          case 240:
              if (sHeight == 160) {
                  result = DIMENSION_CLASSIC;
              } 
              else if (sHeight == 320) {
                  result = DIMENSION_QVGA;
              } 
              else if (sHeight == 400) {
                  result = DIMENSION_WQVGA;
              }
              break;
          case 320:
              if (sHeight == 240) {
                  result = DIMENSION_QVGA;
              }
              break;
          case 400:
              if (sHeight == 240) {
                  result = DIMENSION_WQVGA;
              }
              break;
        }
        
        return result;
    }

    
    /**
       Returns the bounds of the screen.
      */
    public static Rect getBounds()
    {
        // The rect comes from RectCache, so callers release it as paint does.
        return RectCache.make(0, 0, sWidth, sHeight);
    }

    /**
       Returns the width of the screen's bounds rectangle.
      */
    public static int getWidth()
    {
        return sWidth;
    }

    /**
       Returns the height of the screen's bounds rectangle.
      */
    public static int getHeight()
    {
        return sHeight;
    }

    public static int getPhysicalWidth()
    {
        return sPhysicalWidth;
    }

    public static int getPhysicalHeight()
    {
        return sPhysicalHeight;
    }

    public static int getDPI()
    {
        return sDPI;
    }

    /**
       Returns the height of the default font in pixels.
      */
    public static int getDefaultFontHeight()
    {
        return FontManager.getCurrentFontSize();
    }
    
    /**
       Returns the color space of the screen
     */
    public static int getColorSpace()
    {
        return sColorSpace;
    }

    /**
       Returns true if the screen is capable of rendering in color,
       false otherwise.
     */
    public static boolean isColor()
    {
        return ColorSpace.isColor(getColorSpace());
    }

    /*----------------------------------------------------------------*/

    /**
       Sets the frontmost application.  This indirectly calls Window.show()
       on the application's main window.
     */
    public static void setFrontApplication(Application app)
    {
        // Never want to set the front app to null.
        if (app != null) {
            // Make sure it's a different app.
            if (sCurrentApp != app) {
                sCurrentApp = app;
                WindowManager.show(app);
            }
        }
    }

    // deactivates the active menu, if one exists
    public static void hideActiveMenu()
    {
        Window w = getActiveAppWindow();
        if (w != null) {
            w.hideActiveMenu(false);
        }
    }

    /*---------------------------------------------------------------*/

    public static Window getActiveAppWindow()
    {
        return WindowManager.getActiveScreenWindow();
    }

    public static boolean chooserIsBlocked()
    {
        boolean result = false;

        Window w = WindowManager.getActiveWindow();
        if (w != null && w.blocksChooser()) {
            result = true;
        }
        return result;
    }

    public static boolean keyGuardIsBlocked()
    {
        boolean result = false;
    
        Window windowW = WindowManager.getActiveWindow();
        Window appW = WindowManager.getActiveScreenWindow();
        if ((windowW != null && windowW.blocksKeyGuard()) ||
            (appW != null && appW.blocksKeyGuard())) {
            result = true;
        }
        return result;
    }

    public static boolean backButtonIsBlocked()
    {
        boolean result = false;
    
        Window windowW = WindowManager.getActiveWindow();
        Window appW = WindowManager.getActiveScreenWindow();
        if ((windowW != null && windowW.blocksBackButton()) ||
            (appW != null && appW.blocksBackButton())) {
            result = true;
        }
        return result;
    }
    
    
    public static boolean floatingControlsAreBlocked()
    {
        boolean result = false;
    
        Window windowW = WindowManager.getActiveWindow();
        Window appW = WindowManager.getActiveScreenWindow();
        if ((windowW != null && windowW.blocksFloatingControls()) ||
            (appW != null && appW.blocksFloatingControls())) {
            result = true;
        }
        return result;
    }
    
    /**
       Returns true if the volume buttons are blocked.
      */
    public static boolean volumeButtonsAreBlocked()
    {
        boolean result = false;

        Window windowW = WindowManager.getActiveWindow();
        Window appW = WindowManager.getActiveScreenWindow();
        if ((windowW != null && windowW.blocksVolumeButtons()) ||
            (appW != null && appW.blocksVolumeButtons())) {
            result = true;
        }
        return result;
    }

    /**
       Hides the floating sound controls, quick access and mini media player.
     */ 
    public static void hideFloatingControls()
    {
        SysApp.hideSoundControls();
        SysApp.hideQuickAccess();
        SysApp.hideMiniMediaPlayer();
    }
    

    /**
     * Returns true iff the active window wants send button events.
     */
    public static boolean activeWindowWantsSendButton()
    {
        boolean retval = false;
        Window window = WindowManager.getActiveWindow();
        if (window != null) {
            retval = window.wantsSendButton();
        }
        return retval;
    }

    /**
     * Returns true iff the active screen window wants send button events.
     */
    public static boolean activeAppWantsSendButton()
    {
        boolean retval = false;
        Window window = WindowManager.getActiveWindow();
        // While a menu window is on top, the question goes to the screen window under it.
        if (window instanceof BaseMenuWindow) {
            window = WindowManager.getActiveScreenWindow();
        }
        if (window != null) {
            retval = window.wantsSendButton();
        }
        return retval;
    }
    
    /**
     * Returns true iff the active window wants end button events.
     */
    public static boolean activeWindowWantsEndButton()
    {
        boolean retval = false;
        Window window = WindowManager.getActiveWindow();
        if (window != null) {
            retval = window.wantsEndButton();
        }
        return retval;
    }

    /**
     * Returns true iff the active screen window wants end button events.
     */
    public static boolean activeAppWantsEndButton()
    {
        boolean retval = false;
        Window window = WindowManager.getActiveWindow();
        if (window instanceof BaseMenuWindow) {
            window = WindowManager.getActiveScreenWindow();
        }
        if (window != null) {
            retval = window.wantsEndButton();
        }
        return retval;
    }

    /**
     * Returns true iff the active window wants trackball messages
     * sent to its menu.
     */
    static boolean activeWindowWantsMenuTrackball()
    {
        boolean retval = false;
        Window window = WindowManager.getActiveWindow();
        if (window != null) {
            retval = window.wantsMenuTrackball();
        }
        return retval;
    }
    
    /**
     * Returns true iff the passed window is the screen window of the active app.
     */
    public static boolean isScreenWindowActive(ScreenWindow appWindow)
    {
        return WindowManager.isScreenWindowActive(appWindow);
    }
    
    /**
     * Returns true iff the passed window is the active window.
     */
    public static boolean isWindowActive(Window window)
    {
        return WindowManager.isWindowActive(window);
    }
    
    /**
     * Returns true iff the passed application is the active app.
     */
    public static boolean isApplicationActive(Application application)
    {
        return WindowManager.isApplicationActive(application);
    }
    
    /**
       Returns the current height of the title bar.  It's zero if the
       title bar isn't visible.
      */
    public static int getTitleBarHeight()
    {
        int height = 0;
        TitleBar titleBar = TitleBar.getInstance();
        // Zero when hidden, unlike getDefaultTitleBarHeight, which reports the height even when
        // hidden.
        if (titleBar.isVisible()) {
            height = titleBar.getHeight();
        }
        return height;
    }

    /**
       Returns the default title bar height.  If it is visible, this
       returns the current height of it.  If it isn't, return what it
       would be if it were visible.
      */
    public static int getDefaultTitleBarHeight()
    {
        return TitleBar.getInstance().getHeight();
    }

    /**
       Returns true if the argument is one of the supported screen
       color spaces, false otherwise.
       @hide 
      */
    public static boolean validColorSpace(int colorSpace)
    {
        switch(colorSpace) {
          case 259:
          case 265:
          case 519:
          case 520:
            return true;
          default:
            return false;
        }
    }

    /**
       Returns true if the calling thread is the thread responsible
       for sending events to applications.  False otherwise.
       @return true if the calling thread is the event sender thread,
       false otherwise.
      */
    public static boolean isEventSenderThread()
    {
        // sRoot is set only by installScreen; before that, this and the other sRoot calls throw
        // NullPointerException.
        return sRoot.isEventSenderThread();
    }
    
    /**
       Returns a bitmap representing the current screen contents.
      */
    public static Bitmap getScreenBitmap()
    {
        Bitmap bitmap = new Bitmap();
        sRoot.getScreenBitmap(bitmap);
        return bitmap;
    }
    
    /**
       Returns the built-in system font with the given name.
     */
    public static Font createFont(String fontName)
    {
        return sRoot.createFont(fontName);
    }

    /**
       Returns a typeface with the given name.
      */
    public static Typeface createTypeface(String fontName)
    {
        return sRoot.createTypeface(fontName);
    }

    
    /**
       Returns a typeface with the given data.
      */
    public static Typeface createTypeface(byte[] fontData)
    {
        return sRoot.createTypeface(fontData);
    }
    
    /*----------------------------------------------------------------*/

    static  Application sCurrentApp;
    
    private static int sWidth = 0;
    private static int sHeight = 0;
    private static int sPhysicalWidth = 0;
    private static int sPhysicalHeight = 0;
    private static int sDPI = 0;
    private static int sDefaultFontHeight = 0;
    private static int sColorSpace = 0;

    static ScreenImpl sRoot;
}
