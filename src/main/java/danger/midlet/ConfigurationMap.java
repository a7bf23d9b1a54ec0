/*
 * Reads a bundle resource, bundle file or stream fully into a string, splits it into "key: value"
 * lines and passes each pair to the subclass's parseKeyValuePair. A line that starts with
 * whitespace continues the one before it. Read failures and rejected lines are printed to
 * System.err rather than thrown, so callers see no error. split and splitAtCommas are shared
 * helpers for cutting values into fields.
 */
package danger.midlet;

import danger.app.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

abstract class ConfigurationMap extends Hashtable
{ 
    /**
     * Receives the trimmed key and value; returning false makes parseLine print the whole line as
     * a parse error.
     */
    abstract boolean parseKeyValuePair(String key, String value);

    /**
     * A missing resource returns without parsing anything; an IOException while reading means
     * nothing from that file is parsed.
     */
    void readFile(Bundle config, String path)
    {
        try {
            InputStream in = config.getResources().findAbsoluteJavaResource(path);
            if (in == null) return;
            parseText(inputStreamToString(in));
        } catch (IOException ex) {
            System.err.println("Error reading " + path);
            ex.printStackTrace();
        }
    }

    void readFile(Bundle config, int resID)
    {
        try {
            InputStream in = config.getResources().getJavaResourceAsStream(resID);
            if (in == null) return;
            parseText(inputStreamToString(in));
        } catch (IOException ex) {
            System.err.println("Error reading resource #" + resID);
            ex.printStackTrace();
        }
    }

    void readInputStream(InputStream in)
    {
        if (in == null) return; 
        try {
            parseText(inputStreamToString(in));
        } catch (IOException ex) {
            System.err.println("Error reading stream " + in);
            ex.printStackTrace();
        }
    }
        
    void parseText(String text)
    {
        // The text file is composed of lines that are expanded
        // if they begin with whitespace.

        String full = "";
        // StringTokenizer never returns empty tokens, so blank lines vanish and charAt(0) below
        // always has a character to read.
        StringTokenizer tokens = new StringTokenizer(text, "\r\n");
        while (tokens.hasMoreTokens()) {
            String s = tokens.nextToken();
            // Only the first whitespace character is dropped; for "  x", " x" is appended, so the
            // joined text keeps any further leading spaces.
            if (Character.isWhitespace(s.charAt(0))) {
                full += s.substring(1);
            } else {
                // The first pass hands over the initial empty string, which error() ignores
                // because it trims to nothing.
                parseLine(full);
                full = s;
            }
        }
        parseLine(full);
    }

    void parseLine(String line)
    {
        // Splits at the first colon only, so "a: b:c" yields key "a" and value "b:c"; a trailing
        // colon yields an empty value.
        int pos = line.indexOf(':');
        if (pos >= 0) {
            if (!parseKeyValuePair(line.substring(0, pos).trim(),
                    ((pos < line.length()) ? line.substring(pos + 1).trim() : ""))) {
                error(line);
            }
        } else {
            error(line);
        }
    }

    /**
     * Blank or whitespace-only lines are dropped silently instead of being reported.
     */
    private static void error(String s)
    {
        s = s.trim();
        if (0 < s.length()) {
            System.err.println("error parsing line: " + s);
        }
    }

    static String inputStreamToString(InputStream in) throws IOException
    {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] tmp = new byte[512];
        int length;
        // Stops on the first read that returns 0 or -1; the bytes are decoded with the platform
        // default charset.
        while ((length = in.read(tmp, 0, tmp.length)) > 0) {
            result.write(tmp, 0, length);
        }
        in.close(); in = null;
        String s = new String(result.toByteArray()); result.close();
        return s;
    }

    /**
     * Empty fields are dropped: "a,,b" with delimiter "," gives ["a", "b"], each trimmed.
     */
    static String[] split(String str, String delim)
    {
        StringTokenizer tokens = new StringTokenizer(str, delim);
        final String[] result = new String[tokens.countTokens()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = tokens.nextToken().trim();
        }
        return result;
    }

    static String[] splitAtCommas(String str, int minFields)
    {
        // The string has one more field than it has commas;
        // the result is padded with empty fields up to minFields.
        char[] chars = str.toCharArray();
        // Starts at 1 so the count is of fields, not commas: "a,,b" gives 3 fields ["a", "", "b"];
        // with minFields 5 it gives ["a", "", "b", "", ""].
        int numCommas = 1;
        for (int i = 0; i < chars.length; ++i) {
            if (chars[i] == ',') {
                ++numCommas;
            }
        }
        if (numCommas < minFields) {
            numCommas = minFields;
        }
        StringBuilder[] sbs = new StringBuilder[numCommas];
        for (int i = 0; i < numCommas; ++i) {
            sbs[i] = new StringBuilder();
        }

        int field = 0;
        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            if (c == ',') {
                ++field;
            } else {
                sbs[field].append(c);
            }
        }
        final String[] result = new String[numCommas];
        for (int i = 0; i < numCommas; ++i) {
            result[i] = sbs[i].toString().trim();
        }
        return result;
    }
}
