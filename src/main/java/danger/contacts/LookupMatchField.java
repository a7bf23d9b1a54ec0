/*
 * Text field that passes each text change to its base class first and then tells the picker window
 * to re-run matching; setListener must be called before any typing.
 */
package danger.contacts;

import danger.ui.TextField;

class LookupMatchField extends TextField
{
    ContactPickerWindow mListener;

    public void onTextChanged(int start, int before, int count)
    {
    	super.onTextChanged( start, before, count );
	mListener.handleMatchCharacter();
    }
    
    public void setListener( ContactPickerWindow  listener )
    {
    	mListener = listener;
    }

}
