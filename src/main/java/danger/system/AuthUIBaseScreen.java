/*
 * Base full-screen window for the authentication screens. layout() places a partner banner at the
 * top-left and the radio and battery status views near the bottom-left. Subclasses call it first
 * and then position their own widgets below mBannerView. The font and banner bitmap are loaded
 * into statics on the first construction and shared by every later instance. The screen rebuilds
 * its action menu from a system resource and blocks the chooser, key guard, volume buttons and
 * floating controls.
 */
package danger.system;

import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.font.FontManager;
import danger.internal.BitmapIDs;
import danger.ui.BatteryStatusView;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.RadioStatusView;
import danger.ui.Screen;
import danger.ui.ScreenWindow;

class AuthUIBaseScreen extends ScreenWindow
{
    AuthUIBaseScreen()
    {
	super(true);
	// The null check on sFont loads the font and banner once; both are set together, so
	// sBannerBitmap is ready whenever sFont is.
	if (sFont == null)
	{
	    sFont =  Font.findSystemFont().findVariant(FontManager.getMediumFontSize());
	    sBannerBitmap = Bitmaps.get(BitmapIDs.ID_PARTNER_BANNER);
	}
    }

    void layout()
    {
	int height = Screen.getHeight();

	mBannerView = new ImageView(sBannerBitmap);
	mBannerView.setPosition(0,0);
	mBannerView.show();
	addChild(mBannerView);

	mRadioStatusView = new RadioStatusView();
	mBatteryStatusView = new BatteryStatusView();
	mRadioStatusView.show();
	mBatteryStatusView.show();
	addChild(mRadioStatusView);
	addChild(mBatteryStatusView);

	// The radio view sits at x=2, 9 pixels above the bottom edge; for example, with a screen
	// height of 160 and a view height of 11 its top is at 140. The battery view shares its top and
	// sits 3 pixels to its right.
	mRadioStatusView.setPosition(2, height - 9 - mRadioStatusView.getHeight());
	Layout.alignTop(mBatteryStatusView, mRadioStatusView );
	Layout.positionToRight(mBatteryStatusView, mRadioStatusView, 3);
    }

    static int sCounter = 0;

    public void adjustActionMenuState( Menu menu )
    {
	// The menu is cleared before items are added from the resource, so repeated calls do not
	// duplicate entries.
	menu.removeAllItems();
	menu.addFromResource( ResourceDatabase.getSystemResources(), 
	    ResourceIDs.ID_AUTH_BASE_MENU, this );
	return;
    }

    /* Block every feature possible */
    public boolean blocksChooser()
    {
	return(true);
    }

    public boolean blocksKeyGuard()
    {
	return(true);
    }

    public boolean blocksVolumeButtons()
    {
	return(true);
    }

    public boolean blocksFloatingControls()
    {
	return(true);
    }

    ImageView mBannerView;
    RadioStatusView mRadioStatusView;
    BatteryStatusView mBatteryStatusView;

    static Font sFont;
    static Bitmap sBannerBitmap;
    static Bitmap sRadioOnBitmap;
    static Bitmap sRadioOffBitmap;

    static final int LEFT_MARGIN =34; 
    static final int RIGHT_MARGIN = 34; 
    static final int kWidgetGap = 2;
}
