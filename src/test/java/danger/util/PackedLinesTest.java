package danger.util;

import danger.io.TestApp;
import danger.ui.Font;
import danger.ui.WrappedText;

import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * T2: the string and packed-integer utilities as WrappedText uses them: its line table is a
 * PackedIntVector (start, packed descent/visible length, packed flags/bottom, paragraph start),
 * its lines are cut with StringUtils.substring; sizes and ordinals made from the system strings.
 */
public class PackedLinesTest extends TestCase {

	public void testWrapIntoLines() throws Exception {
		// views are made on an application's thread
		TestApp.get().run(new Callable() {
			public Object call() {
				wrap();
				return null;
			}
		});
	}

	private void wrap() {
		Font font = Font.findFont(Font.SYSTEM_FONT);
		String text = "alpha beta gamma delta epsilon\nsecond paragraph here";
		// The 2-pixel margin lets "alpha beta gamma" fit on the first line, so the rest of the
		// paragraph wraps.
		int width = font.getWidth("alpha beta gamma") + 2;
		WrappedText w = new WrappedText("t2", text, font, width, 20) {
		};

		int lines = w.getLineCount();
		assertTrue("wrapped: " + lines, lines >= 4);
		StringBuffer joined = new StringBuffer();
		int second = text.indexOf("second");
		int lastBottom = 0;
		for (int i = 0; i < lines; i++) {
			String line = w.getLine(i);
			joined.append(line);
			// The text of each line is as long as its start and end offsets say.
			assertEquals(line, w.getLineEnd(i) - w.getLineStart(i), line.length());
			// Trimmed, because a trailing space may go past the width.
			assertTrue(line, font.getWidth(line.trim()) <= width);
			// the packed columns read back what was stored
			assertEquals(w.getLineStart(i) < second ? 0 : second, w.getLineParagraphStart(i));
			// Line bottoms must rise strictly from one line to the next.
			assertTrue(w.getLineBottom(i) > lastBottom);
			lastBottom = w.getLineBottom(i);
		}
		// Joined, the lines give back the whole text, so no character, the newline included, is
		// lost.
		assertEquals(text, joined.toString());
		// The offset where the second paragraph starts maps to the line that starts there.
		assertEquals(second, w.getLineStart(w.getLineForOffset(second)));
	}

	/** T2: a size with a tenth of a kilobyte, and ordinals (read through the current app). */
	public void testSizeAndOrdinalStrings() throws Exception {
		assertEquals("1.5 KB 22nd 12th", TestApp.get().run(new Callable() {
			public Object call() {
				// 1536 = 1.5 · 1024. 22 takes "nd", but 12, a teen, takes "th".
				return StringUtils.makeSizeString(1536) + " " + StringUtils.getOrdinalNumberString(22)
						+ " " + StringUtils.getOrdinalNumberString(12);
			}
		}));
	}
}
