package javax.microedition.lcdui;

import danger.ui.Control;
import danger.ui.ProgressBar;
import danger.ui.Slider;
import danger.ui.View;

import java.util.Vector;

/**
 * An LCDUI gauge backed by a Danger UI slider when interactive, or by a progress bar otherwise.
 * The backing implementation can be swapped when the maximum value changes, so callers always go
 * through mImpl.
 */
public class Gauge extends Item {

  // Gauge operating mode constants:

  /**
   * Indicates a non-interactive gauge in the continuous idle state.
   */
  public static final int CONTINUOUS_IDLE = 0;

  /**
   * Indicates a non-interactive gauge in the incremental idle state.
   */
  public static final int INCREMENTAL_IDLE = 1;

  /**
   * Indicates a non-interactive gauge that is in the continuous running state.
   */
  public static final int CONTINUOUS_RUNNING = 2;

  /**
   * Indicates a non-interactive gauge that is currently being updated
   * incrementally.
   */
  public static final int INCREMENTAL_UPDATING = 3;

  /**
   * Value for setMaxValue() that indicates that the maximum value is not well
   * defined.
   */
  public static final int INDEFINITE = -1;

  /**
   * Whether the gauge is interactive.
   */
  private final boolean mInteractive;

  /**
   * The implementation of the gauge.
   */
  private GaugeImpl mImpl;

  public Gauge(String label, boolean interactive, int maxValue, int value) {
    mInteractive = interactive;
    // Depends on mInteractive already being set, because createGaugeImpl reads it to choose the
    // slider or the progress bar.
    mImpl = createGaugeImpl(maxValue, value);
    setLabel(label);
  }

  public void setValue(int value) {
    synchronized (getDisplayLock()) {
      // The implementation may return a replacement of itself, so the field is reassigned under
      // the display lock.
      mImpl = mImpl.setValue(value);
    }
  }

  public int getValue() {
    synchronized (getDisplayLock()) {
      return mImpl.getValue();
    }
  }

  public void setMaxValue(int maxValue) {
    synchronized (getDisplayLock()) {
      // Switching between INDEFINITE and a positive maximum on a non-interactive gauge returns a
      // new implementation. The old one, with its label and view, is then dropped.
      mImpl = mImpl.setMaxValue(maxValue);
    }
  }

  public int getMaxValue() {
    synchronized (getDisplayLock()) {
      return mImpl.getMaxValue();
    }
  }

  public boolean isInteractive() {
    synchronized (getDisplayLock()) {
      return mInteractive;
    }
  }

  /**
   * {@inheritDoc}
   */
  public void setLabel(String label) {
    synchronized (getDisplayLock()) {
      super.setLabel(label);
      // The label is kept both on the Item and on the implementation's Label view, so the two stay
      // in step.
      mImpl.setLabel(label);
    }
  }

  /**
   * {@inheritDoc}
   */
  Vector getCompositeItemList() {
    return mImpl.getCompositeItemList();
  }

  /*
   * {@inheritDoc}
   */
  View getDangerView() {
    return mImpl.getDangerView();
  }

  /**
   * Interactive gauges always get a slider, whatever maxValue is. Non-interactive gauges get a
   * definite bar for maxValue > 0, and an indefinite bar for anything else, including invalid
   * values, which that constructor then rejects.
   */
  private GaugeImpl createGaugeImpl(int maxValue, int value) {
    if (mInteractive) {
      return new SliderGaugeImpl(maxValue, value);
    } else {
      if (maxValue > 0) {
        return new DefiniteProgressBarGaugeImpl(maxValue, value);
      } else {
        return new IndefiniteProgressBarGaugeImpl(maxValue, value);
      }
    }
  }

  /**
   * The implementation of the gauge.
   */
  private abstract class GaugeImpl {

    /**
     * The underlying Danger UI view to draw the progress bar or slider.
     */
    final Control mGaugeView;

    /**
     * The underlying Danger UI view to draw the label.
     */
    final Label mLabel;

    /* The list of composite Danger UI views handled by this item. */
    final Vector mCompositeItemList;

    GaugeImpl(Control gaugeView) {
      mCompositeItemList = new Vector(2);
      mGaugeView = gaugeView;
      // The composite list holds the label first and then the gauge itself, so the label is laid
      // out above the control.
      mLabel = new Label(Gauge.this);
      mCompositeItemList.addElement(mLabel);
      mCompositeItemList.addElement(Gauge.this);
    }

    /**
     * Sets the value displayed by this gauge.
     *
     * @param value  the new value, where its representation
     *               depends upon the implementation
     * @return the gauge implementation to use after the change is made
     */
    abstract GaugeImpl setValue(int value);

    /**
     * Gets the value associated with this gauge.
     *
     * @return the value, where its representation depends upon
     *         the implementation
     */
    abstract int getValue();

    abstract GaugeImpl setMaxValue(int maxValue);

    abstract int getMaxValue();

    void setLabel(String label) {
      mLabel.setText(label);
    }

    final Vector getCompositeItemList() {
      return mCompositeItemList;
    }

    final View getDangerView() {
      // The item listener is attached only while the gauge belongs to a form. A gauge with no form
      // returns its view with no event set.
      Form form = getForm();
      if (form != null) {
        mGaugeView.setEvent(form.mItemListener, 1, 0,
                            Gauge.this);
      }
      return mGaugeView;
    }

  } // Gauge.GaugeImpl

  /**
   * Slider-based implementation of the gauge.
   */
  private final class SliderGaugeImpl extends GaugeImpl {

    final Slider mSlider;

    SliderGaugeImpl(int maxValue, int value) {
      // The slider is built with the raw value and maximum. The setMaxValue and setValue calls
      // that follow validate and clamp them.
      super(new Slider(Gauge.this.getLabel(), 0, value, maxValue));
      mSlider = (Slider) mGaugeView;
      setMaxValue(maxValue);
      setValue(value);
    }

    GaugeImpl setValue(int value) {
      // Out-of-range values are clamped, not rejected. For example, with a maximum of 10, -3
      // becomes 0 and 15 becomes 10.
      if (value < 0) {
        value = 0;
      } else if (value > mSlider.getMaxValue()) {
        value = mSlider.getMaxValue();
      }
      mSlider.setValue(value);
      return this;
    }

    int getValue() {
      return mSlider.getValue();
    }

    GaugeImpl setMaxValue(int maxValue) {
      // An interactive gauge has no indefinite mode, so INDEFINITE (-1) is rejected like any other
      // non-positive maximum.
      if (maxValue <= 0) {
        throw new IllegalArgumentException("invalid maximum value");
      }
      // Lowers the current value before lowering the maximum, so the value never exceeds the
      // maximum.
      if (mSlider.getValue() > maxValue) {
        mSlider.setValue(maxValue);
      }
      mSlider.setMaxValue(maxValue);
      return this;
    }

    int getMaxValue() {
      return mSlider.getMaxValue();
    }

  } // Gauge.SliderGaugeImpl

  /**
   * Progress-bar-based implementation of the gauge.
   */
  private abstract class ProgressBarGaugeImpl extends GaugeImpl {

    final ProgressBar mProgressBar;

    ProgressBarGaugeImpl(ProgressBar progressBar) {
      super(progressBar);
      mProgressBar = progressBar;
    }

    int getValue() {
      return mProgressBar.getValue();
    }

    int getMaxValue() {
      return mProgressBar.getMaxValue();
    }

  } // Gauge.ProgressBarGaugeImpl

  /**
   * Progress-bar-based gauge with definite maximum value.
   */
  private final class DefiniteProgressBarGaugeImpl
    extends ProgressBarGaugeImpl {

    DefiniteProgressBarGaugeImpl(int maxValue, int value) {
      super(new ProgressBar(0, value, maxValue));
      setMaxValue(maxValue);
      setValue(value);
    }

    GaugeImpl setValue(int value) {
      if (value < 0) {
        value = 0;
      } else if (value > mProgressBar.getMaxValue()) {
        value = mProgressBar.getMaxValue();
      }
      mProgressBar.setValue(value);
      mProgressBar.invalidate();
      return this;
    }

    GaugeImpl setMaxValue(int maxValue) {
      // Only INDEFINITE is allowed among non-positive maxima. It causes a switch to the indefinite
      // implementation, which starts at CONTINUOUS_IDLE (0).
      if (maxValue <= 0 && maxValue != INDEFINITE) {
        throw new IllegalArgumentException("invalid maximum value");
      }
      if (maxValue != INDEFINITE) {
        if (mProgressBar.getValue() > maxValue) {
          mProgressBar.setValue(maxValue);
        }
        mProgressBar.setMaxValue(maxValue);
        mProgressBar.invalidate();
        return this;
      }
      return createGaugeImpl(INDEFINITE, 0);
    }

  } // Gauge.DefiniteProgressBarGaugeImpl

  /**
   * Progress bar with indefinite maximum value.
   */
  private final class IndefiniteProgressBarGaugeImpl
    extends ProgressBarGaugeImpl {

    private int mValue;

    IndefiniteProgressBarGaugeImpl(int maxValue, int value) {
      // The -1 bounds give the progress bar no definite range. In this mode the value is tracked
      // separately, in mValue.
      super(new ListeningProgressBar(-1, -1, -1));
      setMaxValue(maxValue);
      setValue(value);
    }

    /**
     * In indefinite mode the value must be one of the four state constants (0 to 3). Any other
     * value throws.
     */
    GaugeImpl setValue(int value) {
      if (value != CONTINUOUS_IDLE && value != INCREMENTAL_IDLE &&
          value != CONTINUOUS_RUNNING && value != INCREMENTAL_UPDATING) {
        throw new IllegalArgumentException("invalid value");
      }
      mValue = value;
      mProgressBar.advanceState();
      return this;
    }

    int getValue() {
      return mValue;
    }

    GaugeImpl setMaxValue(int maxValue) {
      if (maxValue <= 0 && maxValue != INDEFINITE) {
        throw new IllegalArgumentException("invalid maximum value");
      }
      // A positive maximum switches back to a definite bar with the value reset to 0.
      return maxValue != INDEFINITE ? createGaugeImpl(maxValue, 0) : this;
    }

  } // Gauge.IndefiniteProgressBarGaugeImpl

  /**
   * A progress bar that listens for periodic pulse events and updates
   * its state accordingly.
   */
  private final class ListeningProgressBar extends ProgressBar
    implements PeriodicPulseListener {

    ListeningProgressBar(int min, int val, int max) {
      super(min, val, max);
    }

    public boolean eventPeriodicPulse(int intervalMS) {
      // Pulses advance the animation only while the gauge is CONTINUOUS_RUNNING.
      // INCREMENTAL_UPDATING advances only through explicit setValue calls.
      if (Gauge.this.getValue() == CONTINUOUS_RUNNING) {
        advanceState();
        return true;
      }
      return false;
    }

  } // Gauge.ListeningProgressBar

}
