/*
 * Alert window for typing a SIM PIN or PUK, built from system resources through a factory that
 * substitutes this class. Once decoded, it attaches a watcher to the entry field. The button is
 * then enabled only while the entry holds at least GSMSecurity.PIN_MIN_DIGIT characters.
 */
package danger.system.phone;

import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.text.span.Spanned;
import danger.text.span.TextWatcherSpan;
import danger.ui.Button;
import danger.ui.Factory;
import danger.ui.TextField;
import danger.ui.TextInputAlertWindow;
import danger.ui.View;

public final class GSMSecurityAlert extends TextInputAlertWindow
{
  private Button mButton;
  private TextField mTextField;

  
  public  static TextInputAlertWindow create(int id, Listener listener)
  {
    ResourceDatabase resourceDatabase = ResourceDatabase.getSystemResources();
    return resourceDatabase.getTextInputAlert(id, listener, new GSMFactory());
  }


  private GSMSecurityAlert()
  {
    setGSMPINPUKMode(true);
    setWindowStyle(3);
  }


  @Override
  public   void onDecoded()
  {
    mButton = (Button)getDescendantWithID(1);
    mTextField = (TextField)getDescendantWithID(2);
    // The span covers the whole current text, so every edit reaches enableButtons. The call that
    // follows sets the starting state, leaving the button disabled for an empty field.
    mTextField.setSpan(new TextChangedHandler(), 0, mTextField.length(), 2);
    enableButtons();
  }


  private void enableButtons()
  {
    int len = mTextField.length();
    if (len < GSMSecurity.PIN_MIN_DIGIT) {
      mButton.disable();
    } else {
      mButton.enable();
    }
  }


  private final class TextChangedHandler implements TextWatcherSpan {

    public void textWillChange(Spanned s, int start, int count) {}
    public void textChanged(Spanned s, int start, int before, int count) {
      enableButtons();
    }
    public void afterTextChanged(Spanned s) {}
  }


  static final class GSMFactory extends Factory {

    @Override
    public  View createView(String className)
    {
      // Matching by suffix lets both short and package-qualified class names from the resource
      // select this class. Every other name goes to the default factory.
      if (!className.endsWith("GSMSecurityAlert")) {
        return super.createView(className);
      }
      return new GSMSecurityAlert();
    }
  }
}
