package javax.microedition.lcdui;

import danger.app.Application;
import danger.audio.Meta;
import danger.ui.WindowManager;

/**
 * The nature of an Alert. Alert picks its bitmap by comparing against these instances.
 */
public class AlertType {

  /**
   * Each type is a distinct instance, and Alert compares by reference, not by value.
   */
  public static final AlertType INFO = new AlertType();

  public static final AlertType WARNING = new AlertType();

  public static final AlertType ERROR = new AlertType();

  public static final AlertType ALARM = new AlertType();

  public static final AlertType CONFIRMATION = new AlertType();

  // The system tone played when a notification dialog shows.
  private static final int ALERT_TONE = 1879048282;

  protected AlertType() {
  }

  /**
   * Plays the alert tone, only while the application is in front.
   *
   * @return true if the tone was played
   */
  public boolean playSound(Display display) {
    // A null display fails even while the application is in the background.
    if (display == null)
      throw new NullPointerException();
    // A backgrounded application stays silent and gets false.
    if (!WindowManager.isApplicationActive(Application.getCurrentApp()))
      return false;
    Meta.play(ALERT_TONE);
    return true;
  }

}
