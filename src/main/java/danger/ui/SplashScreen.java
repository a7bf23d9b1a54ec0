package danger.ui;

import danger.app.Listener;

/**
* A view sized to the available screen area that can be shown and hidden to display content.
*/
public class SplashScreen extends Container
{ 
    /**
    * Creates a new SplashScreen
    */    
    public SplashScreen()
    {
        // Starts at the largest size the screen allows. setType can shrink it later.
        super(0, 0, getMaxWidth(), getMaxHeight());
        
        setReflowAdjustHeight(false);
        
        mWindow = new Window();
        // The view is placed in its own window so that listener and child ID settings can be
        // forwarded to that window.
        mWindow.addChild(this);
        
        setTransparent(true);
        
        show();
    }
    
    /**
    * Paints the SplashScreen.  The passed-in View is not used.
    */
    public void paint(View v, Pen p)
    {
        super.paint(p);
    }

    /**
    * Sets the type of this SplashScreen and sizes it to match, limited to the maximum 
    * size the screen allows.
    */
    public void setType(int type)
    {
        int width;
        int height;
        
        switch (type)
        {
            case TYPE_QVGA:
                width = QVGA_WIDTH;
                height = QVGA_HEIGHT;
                break;
                
            case TYPE_WQVGA:
                width = WQVGA_WIDTH;
                height = WQVGA_HEIGHT;
                break;
                
            case TYPE_CLASSIC:
            default:
                width = CLASSIC_WIDTH;
                height = CLASSIC_HEIGHT;
                break;
        }
        
        mType = type;
        
        int maxWidth = getMaxWidth();
        int maxHeight = getMaxHeight();
        
        // If either dimension is too big, both are replaced by the maximum, so the preset's aspect
        // ratio is not kept.
        if (width > maxWidth || height > maxHeight)
        {
            width = maxWidth;
            height = maxHeight;
        }
        
        setSize(width, height);
    }
    
    /**
    * Gets the dimensions of the SplashScreen based on the dimensions of the image
    */    
    public static Point getDimensionsFromImage(Bitmap bitmap)
    {
        // Picks the smallest preset that fits the image. Only the width is checked against QVGA
        // because QVGA and WQVGA share a height of 208.
        if (bitmap.getWidth() <= CLASSIC_WIDTH && bitmap.getHeight() <= CLASSIC_HEIGHT)
            return new Point(CLASSIC_WIDTH, CLASSIC_HEIGHT);
        if (bitmap.getWidth() <= QVGA_WIDTH)
            return new Point(QVGA_WIDTH, QVGA_HEIGHT);
        
        return new Point(WQVGA_WIDTH, WQVGA_HEIGHT);
    }    

    public void setMaxChildID(int id)
    {
        mWindow.setMaxChildID(id);
    }
    
    public void setDefaultListener(Listener root) {
        mWindow.setDefaultListener(root);
    }

    /*
     * Returns the maximum width of this SplashScreen based on the width of the 
     * screen
     */
    public static int getMaxWidth() {
        // Screens that are neither 320 nor 400 wide get the classic width.
        switch (Screen.getWidth()) {
        case 320: /* QVGA */
            return QVGA_WIDTH;
        case 400: /* WQVGA */
            return WQVGA_WIDTH;
        }
        /* Classic */
        return CLASSIC_WIDTH;
    }

    /*
     * Returns the maximum height of this SplashScreen based on the height of
     * the screen
     */
    public static int getMaxHeight() {
        return Screen.getHeight() - TitleBar.getMaxHeight();
    }

    private int mType = TYPE_WQVGA;

    public static final int TYPE_CLASSIC = 0;
    public static final int TYPE_QVGA = 1;
    public static final int TYPE_WQVGA = 2;
    
    private static final int CLASSIC_WIDTH = 148;
    private static final int CLASSIC_HEIGHT = 136;
    
    private static final int QVGA_WIDTH = 196;
    private static final int QVGA_HEIGHT = 208;
    
    private static final int WQVGA_WIDTH = 276;
    private static final int WQVGA_HEIGHT = 208;
}
