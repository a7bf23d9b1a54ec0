/*
 * Shows one bitmap inside a ScrollView that fills the window, so images larger than the window can
 * be scrolled. setImage builds a new ImageView sized to the bitmap, swaps it in for the previous
 * one and gives it focus; widget events -3 and -20 close the window.
 */
package danger.ui;

import danger.app.Event;

public class ImageWindow extends ScreenWindow {



    //////////////////////////////////////////////////////////////////////
    //
    // Data
    //
    //////////////////////////////////////////////////////////////////////

    private ScrollView mView;
    private ImageView mImageView;



    //////////////////////////////////////////////////////////////////////
    //
    // Public methods.
    //
    //////////////////////////////////////////////////////////////////////

    public ImageWindow() {
        this(null);
    }

    public ImageWindow(Bitmap bm) {
        mView = new ScrollView();
        mView.setPosition(0, 0);
        // The scroll view covers the whole window; setFullScreen repeats this when the window size
        // changes.
        mView.setActualSize(getWidth(), getHeight());
        addChild(mView);
        mView.show();
        setFocusedChild(mView);

        setImage(bm);
    }




    // adjust size of ScrollView when full screen is set
    public void setFullScreen(boolean fullscreen) {
        super.setFullScreen(fullscreen);
        // mView is null until the constructor has created it.
        if (mView != null) {
            mView.setActualSize(getWidth(), getHeight());
        }
    }




    public void setImage(Bitmap bm) {
        ImageView iv = new ImageView(bm);
	    if (bm != null) {
	        // A null bitmap leaves the image view at zero size.
	        iv.setSize(bm.getWidth(), bm.getHeight());
		}
        iv.setPosition(0, 0);
        // Each call replaces the previous image view in the scroll view.
        if (mImageView != null) {
            mView.removeChild(mImageView);
        }
        mImageView = iv;
        mView.addChild(iv);
        iv.show();
        mView.setFocusedChild(iv);
    }



    public boolean eventWidgetUp(int nWidgetID, Event ev) {
        switch (nWidgetID) {
            case -3:
            case -20: 
                hide();
                return true;
            default:
                return super.eventWidgetUp(nWidgetID, ev);    
        }
    }




}
