package danger.util;

class NumericVerifier extends TextInputVerifier
{
    public boolean verify(CharSequence seq) {
        // Passes only text made of digits alone; empty text fails, as with IntVerifier.
        int len = seq.length();
        // Empty text fails. No length limit is applied, so passing text may not fit in an int.
        if (len == 0) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (!Character.isDigit(seq.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
