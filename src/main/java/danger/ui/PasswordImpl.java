package danger.ui;

import danger.util.TextBuffer;

class PasswordImpl
{
    private static final char PASSWORD_CHAR = '\u2022';

    private PasswordImpl() {}

    /**
     * @param pos       The point where the change occurred
     * @param delCount  The number of characters deleted
     * @param addCount  The number of characters added
     */
    public static void onTextChanged(TextBuffer buffer, int pos, int delCount, int addCount)
    {
        // The point is placed after the deleted range so delete removes the characters before it,
        // which are the ones replaced; the buffer always holds one bullet per real character.
        buffer.setPoint(pos + delCount);
        if (delCount != 0) {
            buffer.delete(delCount);
        }

        for (int i = 0; i < addCount; ++i) {
            buffer.insert(PASSWORD_CHAR);
        }
    }
}
