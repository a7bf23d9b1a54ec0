/*
 * Keeps, for one dialog posted as a system alert, a copy of its title, sleep-screen message, image
 * and style, plus whether it is shown. A static table maps each dialog to its info. The
 * constructor registers the dialog, discardInfo() removes it, and showDialog() and hideDialog()
 * call the dialog only when the shown state flips.
 */
package danger.ui;

import java.util.Hashtable;

/**
 *  Class for holding info about whether a particular dialog should/shouldn't
 *  be shown in the system UI.
 */
class AlertDialogInfo {

    DialogWindow     mDialog;
    boolean          mShown;
    CharSequence     mSleepMessage;
    String           mTitle;
    Bitmap           mBitmap;
    int              mStyle;

    /**
     * Returns the alertDialogInfo for an alert, or null if there is none.
     */
    static AlertDialogInfo infoForAlert(DialogWindow alert) {
        synchronized (sAlertsToInfos) {
            return (AlertDialogInfo)sAlertsToInfos.get(alert);
        }
    }

    AlertDialogInfo (DialogWindow dialog) {
        if (dialog.getSleepScreenMessageCharSequence() == null) {}
        mDialog = dialog;
        
        updateInfo(mDialog);
        
        // The lookup and the put share one lock, so two infos for the same dialog can't both
        // register; the second gets a UIException.
        synchronized(sAlertsToInfos) {
        	// Remember the dialog.
        	if (infoForAlert(dialog) != null) {
        		throw new UIException("Dialog already posted as system alert");
        	}
        	sAlertsToInfos.put(dialog, this);
        }
    }
    
    void updateInfo(DialogWindow dialog) {
    	// Info from any other dialog is ignored.
    	if (mDialog == dialog) {
    		mTitle = mDialog.getTitle();
    		mSleepMessage = mDialog.getSleepScreenMessageCharSequence();
    		mBitmap = mDialog.getSleepScreenImage();
    		mStyle = mDialog.getWindowStyle();
    	}
    }

    void showDialog() {
        synchronized (this) {
            if (!mShown) {
                mDialog.notificationManagerAsksShow();
            }
            mShown = true;
        }
    }

    void hideDialog() {
        synchronized (this) {
            if (mShown) {
                mDialog.notificationManagerAsksHide();
            }
            mShown = false;
        }
    }
    
    void discardInfo() {
        synchronized (sAlertsToInfos) {
            sAlertsToInfos.remove(mDialog);
        }
    }


    /**
     * Every read and write of this table locks on it.
     */
    private static final Hashtable sAlertsToInfos = new Hashtable();
}
