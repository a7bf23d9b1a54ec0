/*
 * Debug output helpers that write to standard error: every p overload ends in p(String), which
 * calls System.err.println, while hexDump builds and prints its own rows. The byte-array overloads
 * print hex pairs sixteen to a line, and the wrapping overload inserts newlines by character
 * count. The timer methods read System.nanoTime as microseconds truncated to int; profiling,
 * tracing and collection hooks are native.
 */
package danger.util;

/** Various debugging utilities */
public class DEBUG
{
    /**
    Call the object's toString() method and print the result.
    @param o Object to print out.
    **/
    public static void p(Object o) {
        // A null argument throws NullPointerException here, unlike the wrapping overload, which
        // returns early on null.
        p(o.toString());
    }

    public static void p(String str, int line_length) {
        int len;

        if(str == null) {
            return;
        }
        len = str.length();
        StringBuilder s = new StringBuilder(len + 20);
        int lpos = 0;
        for(int i=0; i<len; i++) {
            s.append(str.charAt(i));
            lpos++;
            // The newline is added only after lpos passes line_length, so each line holds
            // line_length + 1 characters: with 4, "abcdefghij" prints as "abcde" and "fghij", each
            // followed by a newline.
            if(lpos > line_length) {
                s.append('\n');
                lpos = 0;
            }
        }
        p(s.toString());
    }


    public static void p(String str)
    {
        System.err.println(str);
    }

    public static void p(int i) {
        p(String.valueOf(i));
    }

    private static final char hex_digits[] = { '0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f' };



    static public void p(byte arr[], int offset, int length) {
        StringBuilder sb = new StringBuilder(64);
        for(int i=offset, j=0; j < length; j++) {
            // The shift keeps the byte's sign, so the mask to four bits keeps the index in 0..15;
            // a byte of -1 prints as "ff".
            sb.append(hex_digits[(arr[i] >> 4) & 15]);
            sb.append(hex_digits[arr[i] & 15]);
            sb.append(' ');
            // j counts the bytes emitted, so every sixteenth byte flushes a full line, and a
            // partial line is printed after the loop.
            if(j % 16 == 15) {
                p(sb.toString());
                sb.setLength(0);
            }
            i++;
        }
        if(sb.length() != 0) {
            p(sb.toString());
        }
    }
    
    static public void p(byte[] arr) {
        p(arr, 0, arr.length);
    }
    
    /**
    displays the given buffer's contents starting at 'offset',
    optionally along with an ascii representation
    **/
    public static final void hexDump(byte[] buffer, int offset,
                                              boolean includeDigest,
                                              boolean onlyFirstPart)
    {
        int end, pos, x, len;
        String s;

        if (onlyFirstPart)
        {
            // The 128-byte cap is added to offset and clipped to buffer.length.
            end = Math.min(buffer.length, offset + 128);
        }
        else
        {
            end = buffer.length;
        }

        for (pos = offset; pos < end; pos += 8)
        {
            s = "";

            len = 0;
            x = 0;
            while (((pos + x) < end) && (x < 8))
            {
                // Masking with 0x0ff makes the byte unsigned before the radix-16 conversion, so a
                // value below 16 yields one digit and needs the leading zero.
                String b = Integer.toString(buffer[pos + x] & 0x0ff, 0x10);

                if (b.length() == 1)
                {
                    s = s + "0";
                }

                s = s + b;
                s = s + " ";
                x++;

                // The extra gap after the fourth byte splits each row into two groups of four.
                if (x == 4)
                {
                    s = s + "  ";
                }
            }

            // Pads the final short row: with end 13 the last row starts at 8, holds five bytes,
            // and gets five spaces.
            if (((pos + x) == end) && (end % 8 != 0))
            {
                len = (pos + x) % 8;
                for (int i = 0; i < len; i++)
                {
                    s = s + " ";
                }
            }

            if (includeDigest == true)
            {
                s = s + "    ";
                for (x = 0; ((pos + x) < end) && (x < 8); x++)
                {
                    // Bytes outside 32..126, including every negative byte, print as dots.
                    if ((buffer[x + pos] <= 31) || (buffer[x + pos] >= 127))
                    {
                        s = s + ".";
                    }
                    else
                    {
                        s = s + (char)buffer[x + pos];
                    }
                }
            }

            System.err.println(s);
        }
    }

    public static void stop() {
    }

    public static native void profile_begin();
    public static native void profile_end();
    public static native boolean profile_empty();

    public static native void reallyGc();

        static public int timer()
        {
            return (int)(System.nanoTime() / 1000);
        }


        static public int timer(int last_time)
        {
            int time = (int)(System.nanoTime() / 1000);
            // Both readings wrap in int, and the subtraction still gives the right gap across a
            // single wrap as long as the true interval fits in an int.
            return time - last_time;
        }

        static public int runtimer()
        {
            return 0;
        }

    public static native void trace_on();
    public static native void trace_off();
}
