/*
 * JUnit tests for StringUtils. They cover first-line extraction across three line-ending styles,
 * and width-limited display strings that end in an ellipsis. The drawing cases pass a recording
 * Pen to drawDisplayString or drawDisplaySubstring. They then check that the characters the pen
 * received equal makeDisplayString's output for the same text and width, and that the returned
 * width equals Font.getWidth of that string. Each case clears the pen's buffer first, so its
 * assertions see only the latest draw call's text.
 */
package danger.util;

import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;

import junit.framework.TestCase;

public class TEST_StringUtils extends TestCase
{
    
    /**
     * No shared fixture; each test builds its own pen and font.
     */
    @Override
    protected void setUp() throws Exception
    {
    }

    @Override
    protected void tearDown() throws Exception
    {
    }
    
    public void testExtractFirstLine()
    {
        // Expected result for every input below: the first line with no terminator.
        String testStr1 = "Twas brillig, and the slithy toves";
        String testStr2 = "Twas brillig, and the slithy toves\rDid gyre and gimble in the wabe\rAll mimsy were the borogoves\r";
        String testStr3 = "Twas brillig, and the slithy toves\nDid gyre and gimble in the wabe\nAll mimsy were the borogoves\n";
        String testStr4 = "Twas brillig, and the slithy toves\r\nDid gyre and gimble in the wabe\r\nAll mimsy were the borogoves\r\n";

        // The same three lines are split by \r, \n and \r\n in turn, and each must reduce to
        // testStr1, so the terminator is dropped whatever its form.
        assertTrue(testStr1.equals(StringUtils.extractFirstLine(testStr2)));
        assertTrue(testStr1.equals(StringUtils.extractFirstLine(testStr3)));
        assertTrue(testStr1.equals(StringUtils.extractFirstLine(testStr4)));
        
        // The sequence variant yields a CharSequence, so it is compared through toString.
        CharSequence cs = StringUtils.extractFirstLineFromSequence(testStr2);
        assertTrue(testStr1.equals(cs.toString()));
    }
    
    /**
     * Pen stub that draws nothing and records the text passed to drawChar and drawText in
     * mDrawnChars. It returns widths from the pen's font, so the width StringUtils adds up can be
     * checked against Font.getWidth. Shape, bitmap, clip and color calls are no-ops or return zero
     * or an empty Rect.
     */
    class DrawTextTestPen extends Pen
    {
        /**
         * Reassigned by the test before each case so every case starts from an empty record.
         */
        StringBuilder mDrawnChars = new StringBuilder();
        Font mFont;
        
        public DrawTextTestPen()
        {
        }

        public void drawPoint(int arg0, int arg1)
        {
            
        }

        public void drawLine(int arg0, int arg1, int arg2, int arg3)
        {
            
        }

        public void drawRect(int arg0, int arg1, int arg2, int arg3)
        {
            
        }

        public void fillRect(int arg0, int arg1, int arg2, int arg3)
        {
            
        }

        public void drawOval(int arg0, int arg1, int arg2, int arg3)
        {
            
        }

        public void drawArc(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)
        {
            
        }

        public void fillArc(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)
        {
            
        }

        public void fillOval(int arg0, int arg1, int arg2, int arg3)
        {
            
        }

        /**
         * mFont must be set through setFont before any draw call, or the width lookup here and in
         * drawText runs on null.
         */
        public int drawChar(int arg0, int arg1, char value)
        {
            mDrawnChars.append(value);
            return mFont.charWidth(value);
        }

        public int drawText(int arg0, int arg1, String value)
        {
            mDrawnChars.append(value);
            return mFont.getWidth(value);
        }

        public void drawBitmap(int arg0, int arg1, Bitmap arg2)
        {
            
        }

        public void drawBitmap(int arg0, int arg1, Bitmap arg2, int arg3, int arg4, int arg5, int arg6)
        {
            
        }

        public void drawBitmap(int arg0, int arg1, Bitmap arg2, boolean arg3)
        {
            
        }

        public void drawBitmap(int arg0, int arg1, Bitmap arg2, int arg3)
        {
            
        }

        public void drawRoundRect(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)
        {
            
        }

        public void fillRoundRect(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)
        {
            
        }

        public void drawTriangle(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)
        {
            
        }

        public void fillTriangle(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)
        {
            
        }

        public void drawPoly(int[] arg0, int[] arg1)
        {
            
        }

        public void fillPoly(int[] arg0, int[] arg1)
        {
            
        }

        public void fillTexturedPoly(Bitmap arg0, int[] arg1, int[] arg2, int[] arg3, int[] arg4)
        {
            
        }

        public void fillTexturedPoly(Bitmap arg0, int[] arg1, int[] arg2, int[] arg3, int[] arg4, int arg5,
                int arg6)
        {
            
        }

        public void offset(int arg0, int arg1)
        {
            
        }

        public Rect getClipGlobal(Rect arg0)
        {
            return new Rect();
        }

        public Rect getClip(Rect arg0)
        {
            return new Rect();
        }

        public void setColorAlpha(int arg0)
        {
            
        }

        public int getColor()
        {
            return 0;
        }

        public void setTextOutlineColor(int arg0)
        {
            
        }

        public int getTextOutlineColor()
        {
            return 0;
        }

        public void setTextShadowColor(int arg0)
        {
            
        }

        public int getTextShadowColor()
        {
            return 0;
        }

        public void setTextureColor(int textureColor)
        {
            
        }

        public int getTextureColor()
        {
            return 0;
        }

        public void setRenderHints(int arg0)
        {
            
        }

        public int getRenderHints()
        {
            return 0;
        }

        public void setFont(Font value)
        {
            mFont = value;
        }

        public Font getFont()
        {
            return mFont;
        }

        public void setSize(int arg0, int arg1)
        {
            
        }

        public void setClipGlobal(int arg0, int arg1, int arg2, int arg3)
        {
            
        }

        public int getTop()
        {
            return 0;
        }

        public int getLeft()
        {
            return 0;
        }

        /**
         * Returns the same instance, so text drawn through a clone still lands in this pen's
         * buffer.
         */
        public Pen clonePen()
        {
            return this;
        }

        public void getVisibleRect(Rect arg0)
        {
            
        }

        public int getVisibleTop()
        {
            return 0;
        }

        public int getVisibleBottom()
        {
            return 0;
        }

        public void setDashed(boolean isDashed)
        {
            
        }

        public boolean isDashed()
        {
            return true;
        }

        protected void copy(Pen arg0)
        {
        }

        
    }
    
    
    public void testDrawDisplayString()
    {
        DrawTextTestPen dtp = new DrawTextTestPen();
        // The same font goes to the pen and to StringUtils, so the pen's reported widths match
        // what StringUtils measures.
        Font f = Font.findSystemFont();
        dtp.setFont(f);
        dtp.mDrawnChars = new StringBuilder();
        // A 10-pixel limit is too narrow for the line, so the drawn text must equal the made
        // string, fit within 10, and end in the ellipsis U+2026.
        int w = StringUtils.drawDisplayString(dtp, 0, 0, "Twas brillig, and the slithy toves", 10, f);
        String s = StringUtils.makeDisplayString("Twas brillig, and the slithy toves", 10, f);
        DEBUG.p("w: "+w+" s: '"+s+"'");
        DEBUG.p("dc: '"+dtp.mDrawnChars.toString()+"'");
        assertTrue(s.equals(dtp.mDrawnChars.toString()));
        assertTrue(w==f.getWidth(s));
        assertTrue(w<=10);
        assertTrue(s.endsWith(String.valueOf('\u2026')));
        
        dtp.mDrawnChars = new StringBuilder();
        // At 1000 pixels the whole line fits and must come back unchanged, with no ellipsis.
        w = StringUtils.drawDisplayString(dtp, 0, 0, "Twas brillig, and the slithy toves", 1000, f);
        s = StringUtils.makeDisplayString("Twas brillig, and the slithy toves", 1000, f);
        DEBUG.p("w: "+w+" s: '"+s+"'");
        DEBUG.p("dc: '"+dtp.mDrawnChars.toString()+"'");
        assertTrue(s.equals("Twas brillig, and the slithy toves"));
        assertTrue(s.equals(dtp.mDrawnChars.toString()));
        assertTrue(w==f.getWidth(s));

        dtp.mDrawnChars = new StringBuilder();
        // Even with ample width, a trailing \r makes the result the first line plus an ellipsis
        // marking the cut line break.
        s = StringUtils.makeDisplayString("Twas brillig, and the slithy toves\r", 1000, f);
        DEBUG.p("w: "+w+" s: '"+s+"'");
        DEBUG.p("dc: '"+dtp.mDrawnChars.toString()+"'");
        assertTrue(s.equals("Twas brillig, and the slithy toves\u2026"));

        dtp.mDrawnChars = new StringBuilder();
        // The width allows exactly one 'T' plus an ellipsis, so "TTT" followed by whitespace is
        // expected to become "T…".
        w = StringUtils.drawDisplayString(dtp, 0, 0, "TTT                            ", f.charWidth('T')+f.charWidth('\u2026'), f);
        s = StringUtils.makeDisplayString("TTT                       \t", 1+f.charWidth('T')+f.charWidth('\u2026'), f);
        DEBUG.p("w: "+w+" s: '"+s+"'");
        DEBUG.p("dc: '"+dtp.mDrawnChars.toString()+"'");
        assertTrue(s.equals("T\u2026"));
        assertTrue(s.equals(dtp.mDrawnChars.toString()));
        assertTrue(w==f.getWidth(s));

        dtp.mDrawnChars = new StringBuilder();
        // Empty input draws nothing and reports width 0, even though an ellipsis would fit.
        w = StringUtils.drawDisplayString(dtp, 0, 0, "", f.charWidth('\u2026'), f);
        s = StringUtils.makeDisplayString("", f.charWidth('\u2026'), f);
        DEBUG.p("w: "+w+" s: '"+s+"'");
        DEBUG.p("dc: '"+dtp.mDrawnChars.toString()+"'");
        assertTrue(s.equals(""));
        assertTrue(s.equals(dtp.mDrawnChars.toString()));
        assertTrue(w==f.getWidth(s));
        assertTrue(w==0);
        
        dtp.mDrawnChars = new StringBuilder();
        // With room only for the ellipsis, "M" is expected to come out as a lone ellipsis.
        w = StringUtils.drawDisplayString(dtp, 0, 0, "M", f.charWidth('\u2026'), f);
        s = StringUtils.makeDisplayString("M", f.charWidth('\u2026'), f);
        DEBUG.p("w: "+w+" s: '"+s+"'");
        DEBUG.p("dc: '"+dtp.mDrawnChars.toString()+"'");
        assertTrue(s.equals(String.valueOf('\u2026')));
        assertTrue(s.equals(dtp.mDrawnChars.toString()));
        assertTrue(w==f.getWidth(s));

        
        dtp.mDrawnChars = new StringBuilder();
        // A substring starting at index 0 must behave like the whole-string call above.
        w = StringUtils.drawDisplaySubstring(dtp, 0, 0, "M", 0, f.charWidth('\u2026'), f);
        s = StringUtils.makeDisplayString("M", f.charWidth('\u2026'), f);
        DEBUG.p("w: "+w+" s: '"+s+"'");
        DEBUG.p("dc: '"+dtp.mDrawnChars.toString()+"'");
        assertTrue(s.equals(String.valueOf('\u2026')));
        assertTrue(s.equals(dtp.mDrawnChars.toString()));
        assertTrue(w==f.getWidth(s));


        dtp.mDrawnChars = new StringBuilder();
        // Start index 1 equals the length of "M", leaving nothing, so both calls yield the empty
        // string and width 0.
        w = StringUtils.drawDisplaySubstring(dtp, 0, 0, "M", 1, f.charWidth('\u2026'), f);
        s = StringUtils.makeDisplayString("", f.charWidth('\u2026'), f);
        DEBUG.p("w: "+w+" s: '"+s+"'");
        DEBUG.p("dc: '"+dtp.mDrawnChars.toString()+"'");
        assertTrue(s.equals(""));
        assertTrue(s.equals(dtp.mDrawnChars.toString()));
        assertTrue(w==f.getWidth(s));
        
        dtp.mDrawnChars = new StringBuilder();
        // Start index 5 skips "Twas " (four letters and a space), so the result must equal the
        // rest of the line made on its own.
        w = StringUtils.drawDisplaySubstring(dtp, 0, 0, "Twas brillig, and the slithy toves", 5, 1000, f);
        s = StringUtils.makeDisplayString("brillig, and the slithy toves", 1000, f);
        DEBUG.p("w: "+w+" s: '"+s+"'");
        DEBUG.p("dc: '"+dtp.mDrawnChars.toString()+"'");
        assertTrue(s.equals("brillig, and the slithy toves"));
        assertTrue(s.equals(dtp.mDrawnChars.toString()));
        assertTrue(w==f.getWidth(s));
    }
}
