/*
 * Builds one character from four hex digit keys and feeds it to handleKey as if typed. Each digit
 * key shifts the running code left by one hex place and counts it. On the fourth digit the built
 * code goes out and cancel() is called. Any non-hex key is passed through unchanged and also calls
 * cancel().
 */
package danger.ui;

import danger.app.Event;

class HexInputMethod extends InputMethod {
    int code;
    int count;

    HexInputMethod(EditText edit) {
        mEditText = edit;
    }

    public InputMethod createInstance(EditText edit) {
        return new HexInputMethod(edit);
    }

    /**
     * Reads the digit from e.data, not from key; the key argument is only used when passing keys
     * through.
     */
    public boolean eventKeyDown(char key, Event e) {
        switch (e.data) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                // Keys 0, 0, 4, 1 give code 0, 0, 4, then 4*16+1 = 65, which goes out as 'A'.
                code = code * 16 + (e.data - '0');
                count++;
                break;
            case 'a':
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f':
                // Letters map to 10 to 15, so 'c' adds 10 + 2 = 12.
                code = code * 16 + 10 + (e.data - 'a');
                count++;
                break;
            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
            case 'F':
                code = code * 16 + 10 + (e.data - 'A');
                count++;
                break;
            default:
                // A non-hex key is still delivered, and any digits typed so far are not.
                handleKey(key, e);
                cancel();
                return true;
        }
        // four hex digits make one character
        if (count == 4) {
            handleKey((char) code, e);
            cancel();
        }
        return true;
    }
}
