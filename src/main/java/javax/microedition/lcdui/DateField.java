/*
 * Edits a date, a time or both through one DateTimeEditor that is built once and reconfigured,
 * never replaced, when the input mode changes. Every read and write of the value or mode holds the
 * owning screen's display lock. The editor is handed to the Form as this item's view, wired so
 * that user edits reach the Form's item state listener.
 */
package javax.microedition.lcdui;

import danger.internal.LocaleResources;
import danger.system.Strings;
import danger.ui.DateTimeEditor;
import danger.ui.View;
import danger.util.LocaleUtils;

import java.util.Date;
import java.util.TimeZone;

/**
 * An editable date and/or time, shown by a DateTimeEditor. The field starts without a value.
 */
public class DateField extends Item {

  public static final int DATE = 1;

  public static final int TIME = 2;

  /**
   * Its value equals DATE | TIME.
   */
  public static final int DATE_TIME = 3;

  private final TimeZone mTimeZone;
  private final DateTimeEditor mEditor;
  private int mMode;

  public DateField(String label, int mode) {
    this(label, mode, null);
  }

  public DateField(String label, int mode, TimeZone timeZone) {
    // Only the zone decided here is used, so the editor and setDate always agree on one zone.
    mTimeZone = (timeZone != null) ? timeZone : TimeZone.getDefault();
    mEditor = new DateTimeEditor(null, mTimeZone);
    // An invalid mode throws IllegalArgumentException from the constructor, before the label is
    // set.
    setInputMode(mode);
    setLabel(label);
  }

  public Date getDate() {
    synchronized (getDisplayLock()) {
      return mEditor.getJavaDate();
    }
  }

  public void setDate(Date date) {
    synchronized (getDisplayLock()) {
      mEditor.setDate(date, mTimeZone);
    }
  }

  public int getInputMode() {
    synchronized (getDisplayLock()) {
      return mMode;
    }
  }

  public void setInputMode(int mode) {
    // The mode is checked before the lock is taken, so a bad value throws without changing any
    // state.
    if (mode != DATE && mode != TIME && mode != DATE_TIME)
      throw new IllegalArgumentException("invalid input mode");
    synchronized (getDisplayLock()) {
      mMode = mode;
      switch (mode) {
        case DATE:
          mEditor.setFormat(DateTimeEditor.FORMAT_DATE_MEDIUM);
          break;
        case TIME:
          mEditor.setFormat(DateTimeEditor.FORMAT_TIME_LONG);
          break;
        default:
          // The medium date format followed by the short time format.
          mEditor.setFormat(Strings.get(LocaleResources.ID_DATE_EDITOR_FORMAT_MEDIUM) + " " + LocaleUtils.getShortTimeFormat());
          break;
      }
      // The owning Form or Alert, if there is one, lays this item out again for the new format.
      itemLayoutChanged();
    }
  }

  // /// impl methods

  View getDangerView() {
    // Changes are reported to the owning form's item state listener.
    Form form = getForm();
    if (form != null)
      mEditor.setEvent(form.mItemListener, 1, 0, this);
    return mEditor;
  }
}
