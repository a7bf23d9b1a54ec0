/*
 * A picker over a fixed array of strings: PickerWindow manages the index range 0 to length-1, and
 * the window is sized to the widest string plus 8 pixels. Typed characters build a lowercase
 * prefix that doPrefixMatching searches cyclically from the current item. Keys that arrive no more
 * than 1500 system-time units apart accumulate into one prefix. Optionally a typed number selects
 * the item at that 1-based position, and a match is applied through selectItem, which updates
 * mValue, the height and the display.
 */
package danger.ui;

import danger.app.Event;
import danger.system.Hardware;

class StringPickerWindow extends PickerWindow {

   StringPickerWindow(String[] values, int currentValue) {
       this(values, currentValue, true);
   }

   StringPickerWindow(String[] values, int currentValue, boolean wraps) {
      super(0, values.length - 1, currentValue, wraps);
      mStrings = values;
      int pickerMaxWidth = 0;
      for (int i = 0, c = values.length; i < c; i++) {
         int advance = mFont.getWidth(values[i]);
         if (advance > pickerMaxWidth) {
            pickerMaxWidth = advance;
         }
      }
      // The widest string's width gets 4 pixels of margin on each side; the height stays as
      // PickerWindow chose it.
      pickerMaxWidth += 4 + 4;
      setSize(pickerMaxWidth, getHeight());
   }

   void
   setNumberKeysSelect(boolean numberKeysSelect) {
      mNumberKeysSelect = numberKeysSelect;
   }

   protected String getCurrString() { return mStrings[mValue]; }
   protected String getNextString() {
      // At either end these wrap to the other end of the array.
      return (mValue == mMax) ? mStrings[mMin] :  mStrings[mValue+1];
   }
   protected String getPrevString() {
      return (mValue == mMin) ? mStrings[mMax] :  mStrings[mValue-1];
   }

   protected CharSequence getNextSequence(int value) { return mStrings[getNextValue(value)]; }
   protected CharSequence getPrevSequence(int value) { return mStrings[getPrevValue(value)]; }

   public boolean eventKeyDown(char key, Event event) {
      // Backspace clears the typed prefix and timer and is consumed.
      if (key == '\b') {
         mLastKeyTime = 0;
         mKeyString = "";
         return true;
      }
      if (key < 1 || key == '\uffff') {
         return false;
      }
      int now = Hardware.getSystemTime();
      // The prefix restarts after a pause longer than 1500 or when the clock reads earlier than
      // the last key. The character appended comes from event.data rather than the key argument.
      if (now - mLastKeyTime > 1500 || now < mLastKeyTime) {
         mKeyString = "";
      }
      char unicodeChar = (char)event.data;
      mLastKeyTime = now;
      mKeyString += Character.toLowerCase(unicodeChar);
      int matchingValue = doPrefixMatching();
      // When a multi-character prefix fails, the search restarts with just the last character, so
      // typing "ab" then "x" tries "x" on its own.
      if (matchingValue == -1 && mKeyString.length() > 1) {
         mKeyString = Character.toString(Character.toLowerCase(unicodeChar));
         matchingValue = doPrefixMatching();
      }
      if (matchingValue != -1) {
         selectItem(matchingValue);
      }
      return true;
   }

   private int
   doPrefixMatching() {
      int current = -1;
      int i;
      int length = mStrings.length;
      int end;
      // A longer prefix searches from the current item, so the selection stays put while it still
      // matches. A single character starts one past the current item and ends on it, so repeating
      // a letter cycles through items with that letter. With apple, avocado and banana and apple
      // selected, typing "a" selects avocado.
      if (mKeyString.length() > 1) {
         i = mValue;
         end = (mValue + length - 1) % length;
      } else {
         i = (mValue + 1) % length;
         end = mValue;
      }
      do {
         if (mStrings[i].toLowerCase().startsWith(mKeyString)) {
            current = i;
            break;
         } else if (mNumberKeysSelect) {
            int curNum = -1;
            try {
               curNum = Integer.parseInt(mKeyString);
            } catch (NumberFormatException e) {
            }
            if (curNum > 0 && curNum <= length) {
               current = curNum - 1;
               break;
            }
         }
         if (i == end) {
            break;
         }
         i = (i + 1) % length;
      } while (true);
      return current;
   }

   private void
   selectItem(int value) {
      mValue = value;
      updateHeight();
      invalidate();
   }

   private String[] mStrings;
   private String mKeyString = "";
   private int mLastKeyTime;
   private boolean mNumberKeysSelect;
}
