package danger.util;

class EmailAddressVerifier extends TextInputVerifier
{
    public boolean verify(CharSequence seq) {
        String str = seq.toString();
        // One '@' with a name before it and a domain after it, such as "a@b.com". Every character
        // must be one EmailAddressFilter lets in.
        int at = str.indexOf('@');
        if (at <= 0 || at != str.lastIndexOf('@')) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!EmailAddressFilter.isLegal(str.charAt(i))) {
                return false;
            }
        }
        // The domain needs a dot with something on both sides of it, and no empty labels.
        String domain = str.substring(at + 1);
        int dot = domain.indexOf('.');
        if (dot <= 0 || domain.endsWith(".") || domain.indexOf("..") >= 0) {
            return false;
        }
        return true;
    }
}
