package danger.ui.file;

import danger.util.TextInputFilter;

/* Drops the characters a FAT file name cannot hold: control characters and \ / : * ? " < > | */
class FATFilenameFilter extends TextInputFilter
{
    private static final String sIllegalChars = "\\/:*?\"<>|";

    private static boolean isLegal(char c)
    {
        // Codes below the space are control characters. Everything from the space up passes unless
        // it is listed, including DEL and non-ASCII.
        return c >= ' ' && sIllegalChars.indexOf(c) < 0;
    }

    /**
     * Illegal characters return 0; legal ones pass to the next filter in the chain.
     */
    public char processChar(char c)
    {
        // Returning 0 drops the character without calling the rest of the chain.
        if (!isLegal(c))
            return 0;

        if (mNext != null)
            return mNext.processChar(c);
        else
            return c;
    }

    /**
     * Strips the illegal characters before passing the rest on.
     */
    public String processString(String s)
    {
        StringBuilder sb = new StringBuilder();

        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (isLegal(c))
                sb.append(c);
        }
        // Filtering first means later filters never see a character this one would drop.
        s = sb.toString();

        if (mNext != null)
            s = mNext.processString(s);

        return s;
    }
}
