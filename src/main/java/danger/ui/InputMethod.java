package danger.ui;

import danger.app.Event;

/**
 * A pluggable input method editor base class.  
 * Subclass to create a new input method.  At
 * the moment, you need to call the {@link #install} method to activate the new IME.
 */
public class InputMethod {
    protected EditText mEditText;

    /** Return an instance of the input method.
     * @return a new instance; the base class returns null.
     */
    public InputMethod createInstance(EditText editText) {
        return null;
    }

    public boolean eventKeyDown(char key, Event ev) {
        return true;
    }

    public boolean eventWidgetDown(int widget, Event ev) { 
        return true;
    }

    public boolean eventWidgetUp(int widget, Event ev) { 
        return true;
    }

    public void done() {
    }

    /**
     * Detaches from the edit text before calling done, so done runs with this input method no
     * longer active. mEditText must be set, or this throws.
     */
    public final void cancel() {
        mEditText.mInputMethod = null;
        done();
    }

    /**
        Use this input method instead of the default
     */

    public final void install() {
        // Sets the input method shared by all edit texts; there is only one static slot, so the
        // last install wins.
        EditText.sInputMethod = this;
    }

    public final void handleKey(char key, Event ev) {
        if (mEditText.isEditable()) {
            mEditText.handleKey(key, ev);
        }
    }
}
