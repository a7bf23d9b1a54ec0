package danger.ui;

import danger.util.StringUtils;

import java.util.Vector;

/*
Button with a set of modes, each with its own title and icons.
With auto-advance on, the button moves to the next mode after
each event it sends.
getMode() throws UIException if there aren't any modes yet.
*/
public class MultiModeButton extends Button {

    // Each button needs to remember its attributes for each mode.
    private class ButtonMode {
        private int         mMode;
        private Bitmap      mIcon;
        private Bitmap      mFocusedIcon;
        private Bitmap      mDisabledIcon;
        private CharSequence mTitle;
        private Bitmap      mIconTitle;
        private Bitmap      mFocusedIconTitle;
        private Bitmap      mDisabledIconTitle;

        ButtonMode(   int           mode,
                      CharSequence  title,
                      Bitmap        icon,
                      Bitmap        focusedIcon,
                      Bitmap        disabledIcon ) {
            
            this(mode, title, null, null, null, icon, focusedIcon, disabledIcon);
        }               
        
        ButtonMode(   int           mode,
                      Bitmap        iconTitle,
                      Bitmap        focusedIconTitle,
                      Bitmap        disabledIconTitle,              
                      Bitmap        icon,
                      Bitmap        focusedIcon,
                      Bitmap        disabledIcon ) {
        
            this(mode, null, iconTitle, focusedIconTitle, disabledIconTitle,
                 icon, focusedIcon, disabledIcon);
        }
         
        
        private ButtonMode(  int            mode,
                     CharSequence   title,              
                     Bitmap         iconTitle,
                     Bitmap         focusedIconTitle,
                     Bitmap         disabledIconTitle,
                     Bitmap         icon,
                     Bitmap         focusedIcon,
                     Bitmap         disabledIcon ) {
            mMode               = mode;
            mIcon               = icon;
            mFocusedIcon        = focusedIcon;
            mDisabledIcon       = disabledIcon;
            mTitle              = StringUtils.stringOrSpannedString(title);
            mIconTitle          = iconTitle;
            mFocusedIconTitle   = focusedIconTitle;
            mDisabledIconTitle  = disabledIconTitle;
        } // ButtonMode
        
        int getMode() {
            return mMode;
        }
        
        /**
         * The icons are set before the title, and every field is passed even when null, so nothing
         * from the previous mode carries over.
         */
        void useForButton(Button b) {
            b.setBitmap(mIcon, mFocusedIcon, mDisabledIcon, 
                        false);
            b.setTitle(mTitle);
            b.setIconTitle(mIconTitle, mFocusedIconTitle, mDisabledIconTitle);
        }
    } // class ButtonMode

    private Vector      mModes;
    private int         mTargetWidth;
    private int         mTargetHeight; 
    private boolean     mShrinking;
    private ButtonMode  mCurrentMode;
    private boolean     mAutoAdvanceMode;       
    
    public MultiModeButton() {
        super();
        mModes = new Vector();
        mAutoAdvanceMode = false;
    } // MultiModeButton
    
    public void addMode(int mode, 
                        String title, 
                        Bitmap icon, 
                        Bitmap focusedIcon, 
                        Bitmap disabledIcon) {
        
        addMode(new ButtonMode(mode, title, icon, focusedIcon, disabledIcon));
    } // addMode
    
    public void addMode(int mode, 
                        CharSequence title, 
                        Bitmap icon, 
                        Bitmap focusedIcon, 
                        Bitmap disabledIcon) {
        
        addMode(new ButtonMode(mode, title, icon, focusedIcon, disabledIcon));
    } // addMode
    
    public void addMode(int         mode,               
                        Bitmap      iconTitle,
                        Bitmap      focusedIconTitle,
                        Bitmap      disabledIconTitle,
                        Bitmap      icon, 
                        Bitmap      focusedIcon, 
                        Bitmap      disabledIcon ) {
        
        addMode(new ButtonMode(mode, iconTitle, focusedIconTitle, 
                               disabledIconTitle, icon, focusedIcon, 
                               disabledIcon));
    } // addMode
        
    /**
     * The button keeps the size of its largest mode, so switching modes never changes its layout.
     */
    private void addMode(ButtonMode m) {
        mModes.addElement(m);

        // To compute the button's new size, apply the new mode with no
        // target size and keep the largest size seen so far.

        ButtonMode oldMode = mCurrentMode;
        int oldTargetWidth  = mTargetWidth;
        int oldTargetHeight = mTargetHeight;

        // Zero target size lets setSize take the size the mode actually needs rather than the
        // stored target.
        mTargetWidth  = 0;
        mTargetHeight = 0;

        setMode(m);
        mTargetWidth  = Math.max(oldTargetWidth,  getWidth());
        mTargetHeight = Math.max(oldTargetHeight, getHeight());

        // The first mode added stays current; adding more modes only measures them.
        if (oldMode != null)
            setMode(oldMode);

        super.setSize(mTargetWidth, mTargetHeight);
        invalidate();
    } // addMode

    public int getMode() {
        if (mCurrentMode != null)
            return mCurrentMode.getMode();
            
        // There is no current mode until the first addMode call.
        throw new UIException("getMode called on button without any modes");
    } // getMode
    
    public void setMode(int newMode) {
        setMode(findMode(newMode));
    } // setMode
    
    private void setMode(ButtonMode bm) {
        mCurrentMode = bm;
        mCurrentMode.useForButton(this);
        invalidate();
    } // setMode
    
    private ButtonMode findMode(int m) {
        int numModes = mModes.size();
        ButtonMode bm;
        
        for (int i=0; i<numModes; i++) {
            bm = (ButtonMode) mModes.elementAt(i);
            if (bm.getMode() == m) {
                return bm;
            }
        }
        
        throw new UIException("Button mode "+m+" not found");
    } // findMode


    
    // When on, the button moves to the next mode after each event it sends.
    public void setAutoAdvanceMode(boolean advance) {
        mAutoAdvanceMode = advance;
    } // setAutoAdvanceMode
    
    public boolean getAutoAdvanceMode() {
        return mAutoAdvanceMode;
    } // getAutoAdvanceMode


    /** Sends the event, then moves to the next mode (wrapping around)
        when auto-advance is on.
     */
    public void sendEvent() {
        super.sendEvent();
        if (mAutoAdvanceMode) {
            int idx = mModes.indexOf(mCurrentMode);
            int size = mModes.size();
            // Adding size keeps the result non-negative when indexOf returns -1; in that case the
            // button moves to mode 0.
            idx = (idx + size + 1) % size;
            setMode( (ButtonMode) mModes.elementAt(idx) );
        }
    } // sendEvent
    

    /** Uses the target size where one is set.  While shrinking,
        only the height is fixed to the target and the given width
        is used.
        @param width Desired width
        @param height Desired height
     */
    public void setSize(int width, int height) {
        if (mShrinking) {
            super.setSize(width, mTargetHeight);
        } else {
            // A target of zero on an axis means no target on that axis, so the requested value is
            // used.
            super.setSize((mTargetWidth==0)?width:mTargetWidth, 
                          (mTargetHeight==0)?height:mTargetHeight);
        }
    } // setSize(int, int)
    
    public void forceSetSize(int width, int height) {
        forceSetSize(width, height, true, true);
    }
    
    /**
     * Stores the size as the new target, so later setSize calls keep it.
     */
    void forceSetSize(int width, int height, boolean updatePosition, boolean updateContentsPosition) {
        mTargetWidth = width;
        mTargetHeight = height;
        setSize(mTargetWidth, mTargetHeight, updatePosition, updateContentsPosition);
    }
    
    // Normally the button keeps the size of its largest mode; this
    // recalculates the width to fit the current contents.
    public void shrinkToFit() {
        // calcSize runs while the flag is set, so only the width follows the contents and the
        // height stays at the target.
        mShrinking = true;
        calcSize();
        mShrinking = false;
    } // shrinkToFit
    
    
} // class MultiModeButton
