/*
 * A named thread holding a target listener; its run method returns at once without doing anything.
 */
package danger.ui;

import danger.app.Listener;

class DebugRadioStatusViewStateSimulator extends Thread {
  private final Listener mTarget;

  public void run() {
  }

  DebugRadioStatusViewStateSimulator(Listener target) {
      super("DebugRadioStatusViewStateSimulator");
      mTarget = target;
  }
}
