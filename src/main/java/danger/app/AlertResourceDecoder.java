/*
 * Builds alert windows from a packed binary resource record, resolving string and bitmap
 * references through a resource database. The constructor sets up a cursor over the byte array.
 * decodeAlert or decodeTextInputAlert then reads a length-prefixed header, creates the window and
 * applies its options. They then call decodeAlertButton, and for text-input alerts
 * decodeAlertTextField, to read the sub-records that follow. All readers share m_ptr, m_listener
 * and m_eventArg, so they must run in the order the record lays its parts out.
 */
package danger.app;

import danger.internal.BitmapIDs;
import danger.text.span.HTML;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Factory;
import danger.ui.Font;
import danger.ui.Screen;
import danger.ui.TextField;
import danger.ui.TextInputAlertWindow;
import danger.util.ByteArray;
import danger.util.TextInputFilter;

public class AlertResourceDecoder {
  /**
   * Raw resource bytes; every read indexes this array at offset m_ptr.
   */
  private byte[] m_data;
  private ResourceDatabase m_database;
  /**
   * Read cursor shared by all decode methods; each one advances it past exactly the bytes its
   * record declares, so the next call starts on the following record.
   */
  private int m_ptr;
  /**
   * Total byte length of m_data; decodeAlert keeps reading buttons until the cursor reaches its
   * start position plus this length.
   */
  private int m_size;
  /**
   * Only ever set to 0 in this class; handed to setAutoDismiss as the event data.
   */
  private int m_eventData;
  /**
   * Set to the window being built before any button is decoded, so every frame button and the
   * auto-dismiss event carry that window as their argument.
   */
  private Object m_eventArg;
  /**
   * Receiver of button and auto-dismiss events; when the constructor is given null, it becomes the
   * decoded window itself.
   */
  private Listener m_listener;
  private Factory m_factory;

  /**
   * Bits of the alert header's flags word; the icon bits are consulted only when the record gives
   * no explicit bitmap ID.
   */
  private static final short ALERT_FLAG_SYSTEM_DIALOG = 1;
  private static final short ALERT_FLAG_VERTICAL_LAYOUT = 2;
  private static final short ALERT_FLAG_USE_STOP_ICON = 4;
  private static final short ALERT_FLAG_FORCE_NO_ICON = 8;
  private static final short ALERT_FLAG_FORCE_NO_BUTTONS = 16;
  private static final short ALERT_FLAG_USE_NOTE_ICON = 32;
  private static final short ALERT_FLAG_USE_CAUTION_ICON = 64;
  private static final short ALERT_FLAG_USE_TRASH_ICON = 128;
  private static final short ALERT_FLAG_SYSTEM_ERROR_DIALOG = 256;
  private static final short ALERT_FLAG_APP_ALERT_STYLE = 512;
  private static final short ALERT_FLAG_WIDTH_PCT = 1024;
  private static final short ALERT_FLAG_OVERRIDE_MAX_WIDTH = 2048;

  /**
   * Button flag bits; decodeAlertButton reads the flags word and passes it unchanged to
   * addFrameButton.
   */
  public static final int ALERT_BUTTON_FLAG_DEFAULT_BUTTON = 1;
  public static final int ALERT_BUTTON_FLAG_DISCARD_BUTTON = 2;
  public static final int ALERT_BUTTON_FLAG_OK_BUTTON = 4;
  public static final int ALERT_BUTTON_FLAG_CANCEL_BUTTON = 8;
  public static final int ALERT_BUTTON_FLAG_DONE_BUTTON = 16;
  public static final int ALERT_BUTTON_FLAG_MENU_SHORTCUT = 32;
  public static final int ALERT_BUTTON_FLAG_SHIFT_SHORTCUT = 64;
  public static final int ALERT_BUTTON_FLAG_ALT_SHORTCUT = 128;
  public static final int ALERT_BUTTON_FLAG_DONT_HIDE_ON_BUTTON_EVENT = 256;
  public static final int ALERT_BUTTON_FLAG_LISTENER_IS_APP = 512;
  public static final int ALERT_BUTTON_FLAG_LISTENER_IS_ALERT = 1024;
  public static final int ALERT_BUTTON_FLAG_BACK_BUTTON = 2048;
  public static final int ALERT_BUTTON_FLAG_TRANSPARENT = 4096;
  public static final int ALERT_BUTTON_FLAG_ICON_ALIGN_LEFT = 8192;

  /**
   * Bits of a text field's option word; decodeAlertTextField tests the same values as literal
   * masks rather than through these names.
   */
  private static final int ALERT_FIELD_FLAG_DISABLED = 1;
  private static final int ALERT_FIELD_FLAG_PASSWORD = 2;
  private static final int ALERT_FIELD_FLAG_DONT_ACCEPT_KEY_REPEATS = 4;
  private static final int ALERT_FIELD_FLAG_ADVANCE_FOCUS_ON_RETURN = 4;
  private static final int ALERT_FIELD_FLAG_JUSTIFY_RIGHT = 16;
  private static final int ALERT_FIELD_FLAG_JUSTIFY_CENTER = 32;
  private static final int ALERT_FIELD_FLAG_READ_ONLY = 64;
  private static final int ALERT_FIELD_FLAG_INITIALLY_SELECT_ALL = 128;
  private static final int ALERT_FIELD_FLAG_NUMERIC_ONLY = 256;
  private static final int ALERT_FIELD_FLAG_ALPHA_ONLY = 512;
  private static final int ALERT_FIELD_FLAG_IGNORE_NEWLINES = 1024;
  private static final int ALERT_FIELD_FLAG_EMAIL_ADDRESS = 2048;
  private static final int ALERT_FIELD_FLAG_AUTO_TEXT = 4096;
  private static final int ALERT_FIELD_FLAG_ALL_CAPS = 8192;
  private static final int ALERT_FIELD_FLAG_AUTO_CAP = 16384;
  private static final int ALERT_FIELD_FLAG_INITIAL_CAPS = 32768;

  /**
   * Starts the cursor at 0 over the whole array. data must be non-null because its length is read
   * at once. A null factory falls back to the platform default, so class-name lookups always have
   * a factory to call.
   */
  AlertResourceDecoder(ResourceDatabase database, byte[] data, Listener listener, Factory factory) {
    if (factory == null) {
      factory = Factory.getDefaultFactory();
    }
    m_database = database;
    m_data = data;
    m_ptr = 0;
    m_size = data.length;
    m_eventData = 0;
    m_eventArg = null;
    m_listener = listener;
    m_factory = factory;
  }

  /**
   * The header's first int is its own size in bytes, counting that int, and each later field is
   * read only if the size covers it, so shorter records leave the rest at 0. Example: a size of 20
   * yields title, message, max ID and bitmap, but no flags. Returns null when a named class cannot
   * be created.
   */
  AlertWindow decodeAlert() {
    int start = m_ptr;
    int flags = 0;
    int stringTitle = 0;
    int stringMessage = 0;
    int maxID = 0;
    int bitmapID = 0;
    int autoDismiss = 0;
    int autoDismissEventArg = 0;
    int face = 0;
    int size = 0;
    int stringClassName = 0;
    int stringSleepMessage = 0;
    int bitmapBackground = 0;
    int widthLower = 0;
    int allocatedSize = ByteArray.readInt(m_data, m_ptr);
    m_ptr += 4;
    if (allocatedSize >= 8) {
      stringTitle = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 12) {
      stringMessage = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 16) {
      maxID = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 20) {
      bitmapID = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 24) {
      flags = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 28) {
      autoDismiss = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 32) {
      autoDismissEventArg = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    // pos counts the extra 4 bytes a named font adds, shifting every later size threshold; with a
    // named font, the class name needs a size of 44, not 40.
    int pos = 0;
    if (allocatedSize >= 36) {
      face = ByteArray.readShort(m_data, m_ptr);
      m_ptr += 2;
      size = ByteArray.readShort(m_data, m_ptr);
      m_ptr += 2;
      // When the face short equals the named-font marker, the short size just read is replaced by
      // a full int that follows it.
      if (face == DialogResourceDecoder.FONT_NAMED_INT_ID) {
        size = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        pos += 4;
      }
    }
    if (allocatedSize >= 40 + pos) {
      stringClassName = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 44 + pos) {
      stringSleepMessage = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 48 + pos) {
      bitmapBackground = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 52 + pos) {
      widthLower = ByteArray.readInt(m_data, m_ptr);
      // widthLower sits at offset 48+pos, so this moves past it and over any trailing bytes the
      // record declares but this reader does not know, leaving the cursor on the first button
      // record.
      m_ptr += allocatedSize - (48 + pos);
    }
    AlertWindow result;
    // A nonzero class-name string makes the factory instantiate that class; the cast requires an
    // AlertWindow subclass, and a null from the factory aborts the whole decode.
    if (stringClassName != 0) {
      String className = m_database.getString(stringClassName);
      result = (AlertWindow) m_factory.createView(className);
      if (result == null)
        return null;
    } else {
      result = new AlertWindow();
    }
    // Must come before setAutoDismiss and the button loop, which capture m_eventArg and
    // m_listener.
    m_eventArg = result;
    if (m_listener == null) {
      m_listener = result;
    }
    String title;
    // Strings that the HTML check accepts are converted to styled text; others are set as plain
    // strings.
    if (stringTitle != 0) {
      title = m_database.getString(stringTitle);
      if (DialogResourceDecoder.isHTML(title)) {
        result.setTitle(HTML.fromHTML(title));
      } else {
        result.setTitle(title);
      }
    }
    if (stringMessage != 0) {
      String msg = m_database.getString(stringMessage);
      if (DialogResourceDecoder.isHTML(msg)) {
        result.setMessage(HTML.fromHTML(msg));
      } else {
        result.setMessage(msg);
      }
    }
    if (stringSleepMessage != 0) {
      String sleepMsg = m_database.getString(stringSleepMessage);
      if (DialogResourceDecoder.isHTML(sleepMsg)) {
        result.setSleepScreenMessage(HTML.fromHTML(sleepMsg));
      } else {
        result.setSleepScreenMessage(sleepMsg);
      }
    }
    if (bitmapBackground != 0) {
      result.setBackground(m_database.getBitmap(bitmapBackground));
    }
    if (maxID != 0) {
      result.setMaxControlID(maxID);
    }
    // An explicit bitmap wins; otherwise the first icon flag set, in the order stop, note,
    // caution, trash, picks a system icon.
    if (bitmapID != 0) {
      result.setBitmap(m_database.getBitmap(bitmapID));
    } else if ((flags & ALERT_FLAG_USE_STOP_ICON) != 0) {
      result.setBitmap(ResourceDatabase.getSysBitmap(BitmapIDs.ID_ICON_STOP));
    } else if ((flags & ALERT_FLAG_USE_NOTE_ICON) != 0) {
      result.setBitmap(ResourceDatabase.getSysBitmap(BitmapIDs.ID_ICON_NOTICE));
    } else if ((flags & ALERT_FLAG_USE_CAUTION_ICON) != 0) {
      result.setBitmap(ResourceDatabase.getSysBitmap(BitmapIDs.ID_ICON_CAUTION));
    } else if ((flags & ALERT_FLAG_USE_TRASH_ICON) != 0) {
      result.setBitmap(ResourceDatabase.getSysBitmap(BitmapIDs.ID_TRASHCAN_ICON));
    }
    // At most one style applies, in the precedence system, system error, app alert; with none set,
    // the window keeps its own default.
    if ((flags & ALERT_FLAG_SYSTEM_DIALOG) != 0) {
      result.setWindowStyle(DialogWindow.SYSTEM_DIALOG_STYLE);
    } else if ((flags & ALERT_FLAG_SYSTEM_ERROR_DIALOG) != 0) {
      result.setWindowStyle(DialogWindow.SYSTEM_ERROR_STYLE);
    } else if ((flags & ALERT_FLAG_APP_ALERT_STYLE) != 0) {
      result.setWindowStyle(DialogWindow.APP_ALERT_STYLE);
    }
    // Checked after the icon choice, so it clears any bitmap picked above, including an explicit
    // one.
    if ((flags & ALERT_FLAG_FORCE_NO_ICON) != 0) {
      result.setBitmap(null);
    }
    if ((flags & ALERT_FLAG_FORCE_NO_BUTTONS) != 0) {
      result.setForceNoButtons(true);
    }
    if ((flags & ALERT_FLAG_VERTICAL_LAYOUT) != 0) {
      result.setLayoutBottomFrameButtonsVertically(true);
    }
    if (autoDismiss != 0) {
      result.setAutoDismiss(autoDismiss, autoDismissEventArg, m_eventData, m_eventArg, m_listener);
    }
    // Called even when face and size are 0; a null font leaves the window's default message font
    // in place.
    Font font = DialogResourceDecoder.getFont(m_database, face, size);
    if (font != null) {
      result.setMessageFont(font);
    }
    result.setListener(m_listener);
    result.setDefaultListener(m_listener);
    if ((flags & ALERT_FLAG_OVERRIDE_MAX_WIDTH) != 0) {
      result.setOverrideMaxWidth(true);
    }
    // Example: with the percentage flag, a value of 50 on a 320-pixel-wide screen gives 160;
    // without the flag, the value is used directly.
    if (widthLower != 0) {
      // width given as a percentage of the screen width
      if ((flags & ALERT_FLAG_WIDTH_PCT) != 0)
        widthLower = Screen.getWidth() * widthLower / 100;
      result.setWidth(widthLower);
    }
    // Everything after the header is taken as button records; the loop stops once the cursor
    // reaches start plus the full array length.
    while (m_ptr < start + m_size) {
      decodeAlertButton(result);
    }
    return result;
  }

  /**
   * Uses the same header layout as decodeAlert, except that the max-ID slot packs a short ID with
   * byte counts of buttons and text fields, and there is no background bitmap, so the width sits
   * at 44+pos. The button and field counts come from the header rather than from the data length.
   */
  final TextInputAlertWindow decodeTextInputAlert() {
    int start = m_ptr;
    int flags = 0;
    int stringTitle = 0;
    int stringMessage = 0;
    int maxID = 0;
    int numButtons = 0;
    int numTextFields = 0;
    int bitmapID = 0;
    int autoDismiss = 0;
    int autoDismissEventArg = 0;
    int face = 0;
    int size = 0;
    int stringClassName = 0;
    int stringSleepMessage = 0;
    int widthLower = 0;
    int allocatedSize = ByteArray.readInt(m_data, m_ptr);
    m_ptr += 4;
    if (allocatedSize >= 8) {
      stringTitle = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 12) {
      stringMessage = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 16) {
      maxID = ByteArray.readShort(m_data, m_ptr);
      m_ptr += 2;
      // Masking with 0xff reads both counts as unsigned values, 0 to 255.
      numButtons = m_data[m_ptr] & 0xff;
      m_ptr++;
      numTextFields = m_data[m_ptr] & 0xff;
      m_ptr++;
    }
    if (allocatedSize >= 20) {
      bitmapID = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 24) {
      flags = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 28) {
      autoDismiss = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 32) {
      autoDismissEventArg = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    int pos = 0;
    if (allocatedSize >= 36) {
      face = ByteArray.readShort(m_data, m_ptr);
      m_ptr += 2;
      size = ByteArray.readShort(m_data, m_ptr);
      m_ptr += 2;
      if (face == DialogResourceDecoder.FONT_NAMED_INT_ID) {
        size = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;
        pos += 4;
      }
    }
    if (allocatedSize >= 40 + pos) {
      stringClassName = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 44 + pos) {
      stringSleepMessage = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 48 + pos) {
      widthLower = ByteArray.readInt(m_data, m_ptr);
      // widthLower is at offset 44+pos; this skips it plus any unknown trailing bytes.
      m_ptr += allocatedSize - (44 + pos);
    }
    TextInputAlertWindow result;
    if (stringClassName != 0) {
      String className = m_database.getString(stringClassName);
      result = (TextInputAlertWindow) m_factory.createView(className);
      if (result == null)
        return null;
    } else {
      // With no class name, a default window is built with an empty string argument.
      result = new TextInputAlertWindow("");
    }
    m_eventArg = result;
    if (m_listener == null) {
      m_listener = result;
    }
    String title;
    if (stringTitle != 0) {
      title = m_database.getString(stringTitle);
      if (DialogResourceDecoder.isHTML(title)) {
        result.setTitle(HTML.fromHTML(title));
      } else {
        result.setTitle(title);
      }
    }
    if (stringMessage != 0) {
      String msg = m_database.getString(stringMessage);
      if (DialogResourceDecoder.isHTML(msg)) {
        result.setMessage(HTML.fromHTML(msg));
      } else {
        result.setMessage(msg);
      }
    }
    if (stringSleepMessage != 0) {
      // Here the sleep message is always set as plain text, without the HTML check used for title
      // and message.
      result.setSleepScreenMessage(m_database.getString(stringSleepMessage));
    }
    if (maxID != 0) {
      result.setMaxControlID(maxID);
    }
    if (bitmapID != 0) {
      result.setBitmap(m_database.getBitmap(bitmapID));
    } else if ((flags & ALERT_FLAG_USE_STOP_ICON) != 0) {
      result.setBitmap(ResourceDatabase.getSysBitmap(BitmapIDs.ID_ICON_STOP));
    } else if ((flags & ALERT_FLAG_USE_NOTE_ICON) != 0) {
      result.setBitmap(ResourceDatabase.getSysBitmap(BitmapIDs.ID_ICON_NOTICE));
    } else if ((flags & ALERT_FLAG_USE_CAUTION_ICON) != 0) {
      result.setBitmap(ResourceDatabase.getSysBitmap(BitmapIDs.ID_ICON_CAUTION));
    } else if ((flags & ALERT_FLAG_USE_TRASH_ICON) != 0) {
      result.setBitmap(ResourceDatabase.getSysBitmap(BitmapIDs.ID_TRASHCAN_ICON));
    }
    if ((flags & ALERT_FLAG_SYSTEM_DIALOG) != 0) {
      result.setWindowStyle(DialogWindow.SYSTEM_DIALOG_STYLE);
    } else if ((flags & ALERT_FLAG_SYSTEM_ERROR_DIALOG) != 0) {
      result.setWindowStyle(DialogWindow.SYSTEM_ERROR_STYLE);
    } else if ((flags & ALERT_FLAG_APP_ALERT_STYLE) != 0) {
      result.setWindowStyle(DialogWindow.APP_ALERT_STYLE);
    }
    if ((flags & ALERT_FLAG_FORCE_NO_ICON) != 0) {
      result.setBitmap(null);
    }
    if ((flags & ALERT_FLAG_FORCE_NO_BUTTONS) != 0) {
      result.setForceNoButtons(true);
    }
    if ((flags & ALERT_FLAG_VERTICAL_LAYOUT) != 0) {
      result.setLayoutBottomFrameButtonsVertically(true);
    }
    if (autoDismiss != 0) {
      result.setAutoDismiss(autoDismiss, autoDismissEventArg, m_eventData, m_eventArg, m_listener);
    }
    Font font = DialogResourceDecoder.getFont(m_database, face, size);
    if (font != null) {
      result.setMessageFont(font);
    }
    result.setListener(m_listener);
    result.setDefaultListener(m_listener);
    if ((flags & ALERT_FLAG_OVERRIDE_MAX_WIDTH) != 0) {
      result.setOverrideMaxWidth(true);
    }
    if (widthLower != 0) {
      // width given as a percentage of the screen width
      if ((flags & ALERT_FLAG_WIDTH_PCT) != 0)
        widthLower = Screen.getWidth() * widthLower / 100;
      result.setWidth(widthLower);
    }
    // All buttons are read before any text field, matching the record order; a wrong count
    // misaligns every later read.
    for (int i = 0; i < numButtons; i++) {
      decodeAlertButton(result);
    }
    for (int j = 0; j < numTextFields; j++) {
      decodeAlertTextField(result);
    }
    return result;
  }

  /**
   * Reads one frame button: a fixed 8-byte head (size, style short, key-code byte, flag byte),
   * then optional fields gated by the size as in the alert header. Returns the advanced cursor,
   * which the callers ignore because m_ptr already holds it.
   */
  private int decodeAlertButton(AlertWindow alert) {
    int flags = 0;
    int stringLabelArg = 0;
    // Sentinel passed to addFrameButton when the record is too short to carry a numeric action.
    int numericActionArg = Integer.MIN_VALUE;
    int messageArg = 0;
    int unusedBytes = 0;
    int bitmapArg = 0;
    int allocatedSize = ByteArray.readInt(m_data, m_ptr);
    m_ptr += 4;
    short buttonStyle = (short) ByteArray.readShort(m_data, m_ptr);
    m_ptr += 2;
    short keyCode = (short) (m_data[m_ptr] & 0xff);
    m_ptr++;
    short flag = (short) (m_data[m_ptr] & 0xff);
    m_ptr++;
    if (allocatedSize >= 12) {
      flags = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 16) {
      stringLabelArg = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 20) {
      numericActionArg = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 24) {
      bitmapArg = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    // The event ID defaults to the button style unless the record is at least 28 bytes long.
    int eventID = buttonStyle;
    if (allocatedSize >= 28) {
      eventID = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 32) {
      messageArg = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    int listenerID = 0;
    if (allocatedSize >= 36) {
      listenerID = ByteArray.readInt(m_data, m_ptr);
      // listenerID sits at offset 32; this moves past it and past any trailing bytes the record
      // declares.
      m_ptr += allocatedSize - 32;
    }
    String label;
    String callbackID;
    if (stringLabelArg != 0) {
      label = m_database.getString(stringLabelArg);
    } else {
      label = "";
    }
    // The key code is a 0-255 byte widened to a char, and an absent label becomes the empty
    // string.
    Button button = alert.addFrameButton(flag, label, flags, numericActionArg, messageArg, eventID, m_eventArg, (char) keyCode, buttonStyle);
    // A nonzero string ID names a method, which is bound to the button's event on m_listener.
    if (listenerID != 0) {
      callbackID = m_database.getString(listenerID);
      button.setEventMethod(m_listener, callbackID);
    }
    if (bitmapArg != 0) {
      button.setBitmap(m_database.getBitmap(bitmapArg));
    }
    return m_ptr;
  }

  /**
   * Reads one text-field record (size, hint string, short ID and max length, default text, option
   * word), adds the field to the alert, then applies the options set in the word.
   */
  private int decodeAlertTextField(TextInputAlertWindow alert) {
    int key = 0;
    short ID = 0;
    short maxTextLength = 0;
    int stringHintArg = 0;
    int stringDefaultArg = 0;
    int allocatedSize = ByteArray.readInt(m_data, m_ptr);
    m_ptr += 4;
    if (allocatedSize >= 8) {
      stringHintArg = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 12) {
      ID = (short) ByteArray.readShort(m_data, m_ptr);
      m_ptr += 2;
      maxTextLength = (short) ByteArray.readShort(m_data, m_ptr);
      m_ptr += 2;
    }
    if (allocatedSize >= 16) {
      stringDefaultArg = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
    if (allocatedSize >= 20) {
      key = ByteArray.readInt(m_data, m_ptr);
      // key sits at offset 16; this skips past it and any trailing bytes.
      m_ptr += allocatedSize - 16;
    }
    String hint;
    String defaultString;
    if (stringHintArg != 0) {
      hint = m_database.getString(stringHintArg);
    } else {
      hint = "";
    }
    if (stringDefaultArg != 0) {
      defaultString = m_database.getString(stringDefaultArg);
    } else {
      defaultString = "";
    }
    // Bit 0x2 is passed as the password argument when the field is created; if the field comes
    // back null, no options are applied.
    TextField result = alert.addTextField(hint, maxTextLength, (key & 0x2) != 0, ID);
    if (result != null) {
      if (defaultString != null) {
        result.setText(defaultString);
      }
      if ((key & 0x1) != 0) {
        result.disable();
      }
      if ((key & 0x4) != 0) {
        result.setAcceptKeyRepeats(false);
      }
      if ((key & 0x4) != 0) {
        result.setAdvanceFocusOnReturnKey(true);
      }
      // 0x10 sets alignment 2 and 0x20 sets alignment 1; if both bits are set, the later call
      // leaves 1.
      if ((key & 0x10) != 0) {
        result.setAlignment(2);
      }
      if ((key & 0x20) != 0) {
        result.setAlignment(1);
      }
      if ((key & 0x40) != 0) {
        result.setEditable(false);
      }
      if ((key & 0x1000) != 0) {
        result.setAutoText(true);
      }
      if ((key & 0x4000) != 0) {
        result.setAutoCap(true);
      }
      // Filters are chained through attachFilter in the order numeric, alpha, newline, email, all
      // caps, initial caps, then attached once.
      TextInputFilter filter = null;
      if ((key & 0x100) != 0) {
        filter = DialogResourceDecoder.attachFilter(filter, TextInputFilter.newNumericFilter());
        result.setUseOverlay(true);
      }
      if ((key & 0x200) != 0) {
        filter = DialogResourceDecoder.attachFilter(filter, TextInputFilter.newAlphaFilter());
      }
      if ((key & 0x400) != 0) {
        filter = DialogResourceDecoder.attachFilter(filter, TextInputFilter.newNewlineFilter());
      }
      if ((key & 0x800) != 0) {
        filter = DialogResourceDecoder.attachFilter(filter, TextInputFilter.newEmailAddressFilter());
      }
      if ((key & 0x2000) != 0) {
        filter = DialogResourceDecoder.attachFilter(filter, TextInputFilter.newAllCapsFilter());
      }
      if ((key & 0x8000) != 0) {
        filter = DialogResourceDecoder.attachFilter(filter, TextInputFilter.newInitialCapsFilter());
      }
      if (filter != null) {
        result.attachInputFilter(filter);
      }
      // Selection happens last, after the default text is set, so it covers that text.
      if ((key & 0x80) != 0) {
        result.selectAll();
      }
    }
    return m_ptr;
  }
}
