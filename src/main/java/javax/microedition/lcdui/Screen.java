package javax.microedition.lcdui;

/**
 * The common superclass of the high-level user interface screens: Alert, Form, List and TextBox.
 */
public abstract class Screen extends Displayable {

  /* package */
  Screen() {
  }

}
