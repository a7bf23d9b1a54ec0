package danger.ui;

import danger.helpers.SpecialCharacterGrid;
import danger.helpers.SpecialCharacterHelper;
import danger.text.span.HTML;
import danger.text.span.Spanned;
import danger.text.span.StyleSpan;
import danger.util.ShortcutDictionary;

import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * Text shown (static and scrolling boxes, HTML spans) and text typed into fields through the
 * keyboard path, with the fields' input filters.
 */
public class TextViewsTest extends TestCase {

	private UiTestApp mApp;

	protected void setUp() throws Exception {
		mApp = UiTestApp.start();
	}

	/**
	 * Views are 280 wide at x 10, and focus is optional. v is returned so calls can be chained.
	 */
	private View add(final View v, final int top, final int height, final boolean focus) throws Exception {
		mApp.run(new Callable() {
			public Object call() {
				v.setPosition(10, top);
				v.setSize(280, height);
				mApp.getWindow().addChild(v);
				v.show();
				if (focus)
					mApp.getWindow().setFocusedChild(v);
				return null;
			}
		});
		return v;
	}

	/**
	 * Counts non-white pixels in the view's screen bounds. It depends on the window background
	 * being white.
	 */
	private static void waitForInk(final View v, final int min) throws InterruptedException {
		UiTestApp.waitFor("ink in " + v, new UiTestApp.Condition() {
			public boolean holds() {
				return UiTestApp.countOther(v.getGlobalLeft(), v.getGlobalTop(), v.getGlobalRight(),
						v.getGlobalBottom(), 0xffffff) > min;
			}
		});
	}

	/** U4: HTML becomes styled spans; a static text box shows them on screen. */
	public void testHtmlInStaticTextBox() throws Exception {
		Spanned s = HTML.fromHTML("<b>Bold</b> and plain");
		assertEquals("Bold and plain", s.toString());
		Object[] bold = s.getAllSpans(StyleSpan.class);
		assertEquals(1, bold.length);
		assertEquals(0, s.getSpanStart(bold[0]));
		// The span covers "Bold", from 0 to the exclusive end 4, once the tags are gone.
		assertEquals(4, s.getSpanEnd(bold[0]));

		StaticTextBox box = new StaticTextBox();
		box.setText(s);
		add(box, 10, 30, false);
		waitForInk(box, 20);
	}

	/** U4: named entities (the HTML 4 set) become their characters. */
	public void testHtmlEntities() {
		assertEquals("Tom & Jerry <3", HTML.fromHTML("Tom &amp; Jerry &lt;3").toString());
		assertEquals("caf\u00e9 \u2665 \u03a9", HTML.fromHTML("caf&eacute; &hearts; &Omega;").toString());
	}

	/** U4: a colour attribute left empty, or a lone '#', means no colour; the page still shows. */
	public void testHtmlEmptyColourAttribute() {
		// The text must come through whole, with neither colour attribute stopping the parse.
		assertEquals("red and blue", HTML.fromHTML(
				"<font color=\"\">red</font> and <font color=\"#\">blue</font>").toString());
	}

	/** U4: a scrolling text box longer than its height moves down a line on the down key. */
	public void testScrollingTextBoxScrollsOnKey() throws Exception {
		final ScrollingTextBox box = new ScrollingTextBox();
		StringBuffer b = new StringBuffer();
		// Thirty lines are far more than a 40-pixel-high box shows, so there is room to scroll.
		for (int i = 1; i <= 30; i++)
			b.append("line ").append(i).append('\n');
		box.setText(b.toString());
		add(box, 10, 40, true);
		waitForInk(box, 20);
		// A snapshot of the box's pixels, row by row at its own width, to compare against after
		// the key.
		final int[] before = UiTestApp.framebuffer().getRGB(box.getGlobalLeft(), box.getGlobalTop(),
				box.getWidth(), box.getHeight(), null, 0, box.getWidth());
		UiTestApp.key(UiTestApp.KEY_DOWN);
		UiTestApp.waitFor("the text moved", new UiTestApp.Condition() {
			public boolean holds() {
				int[] now = UiTestApp.framebuffer().getRGB(box.getGlobalLeft(), box.getGlobalTop(),
						box.getWidth(), box.getHeight(), null, 0, box.getWidth());
				return !java.util.Arrays.equals(before, now);
			}
		});
	}

	private void typeInto(final EditText field, String keys, final String expected) throws Exception {
		UiTestApp.type(keys);
		UiTestApp.waitFor("'" + expected + "' typed", new UiTestApp.Condition() {
			public boolean holds() {
				// Polled, since the keys are handled on the application's thread.
				return field.toString().equals(expected);
			}
		});
	}

	/** U5: keys typed into the focused text field edit its text, and it is painted. */
	public void testTypeIntoTextField() throws Exception {
		TextField f = new TextField();
		add(f, 10, 20, true);
		typeInto(f, "hi there", "hi there");
		waitForInk(f, 20);
	}

	/** U5: a number field's filter drops the letters typed. */
	public void testNumberFieldFilter() throws Exception {
		NumberField f = new NumberField();
		add(f, 10, 20, true);
		typeInto(f, "1a2b3", "123");
	}

	/** U5: without formatting, a phone number field keeps only what can be dialed. */
	public void testPhoneNumberFieldFilter() throws Exception {
		PhoneNumberTextField f = new PhoneNumberTextField();
		f.setEnablePhoneNumberFormatting(false);
		add(f, 10, 20, true);
		// With formatting off, the letter and the dash are dropped. Digits and '#' stay.
		typeInto(f, "5a5-5#", "555#");
	}

	/** U5: auto-text user rules, once removed and saved, stay removed after a reload. */
	public void testAutoTextUserRulesRemoved() throws Exception {
		mApp.run(new Callable() {
			public Object call() {
				ShortcutDictionary d = ShortcutDictionary.getInstance();
				d.put("u5x", "five");
				// Saved once with the rule present, so the removal must also hold for what is
				// stored.
				d.save();
				d.removeUserRules();
				d.save();
				ShortcutDictionary.reload();
				assertNull(d.get("u5x"));
				return null;
			}
		});
	}

	/** U5: a password field keeps what is typed but does not show it, nor hand it out as a selection. */
	public void testPasswordField() throws Exception {
		PasswordTextField f = new PasswordTextField();
		add(f, 10, 20, true);
		typeInto(f, "secret", "secret");
		assertFalse(f.canGrabSelection());
	}

	/**
	 * Presses menu with c, then waits until a window of the given class is in front.
	 */
	private void chord(char c, final Class front) throws Exception {
		UiTestApp.chord(UiTestApp.KEY_MENU, c);
		UiTestApp.waitFor(front.getName() + " in front", new UiTestApp.Condition() {
			public boolean holds() {
				return front.isInstance(mApp.getFrontWindow());
			}
		});
	}

	/** U5: menu+space in a text field opens the special character picker; 1 types its first favorite;
	 * menu+a there opens the full grid, whose cells keep their characters through a repaint of a
	 * strip of it (as the title bar's clock makes). */
	public void testSpecialCharacterPicker() throws Exception {
		TextField f = new TextField();
		add(f, 10, 20, true);
		chord(' ', SpecialCharacterHelper.class);
		// "1" types the picker's first favourite, expected here as the euro sign.
		typeInto(f, "1", "\u20ac");
		// Waits for the picker to close before opening it again.
		UiTestApp.waitFor("picker closed", new UiTestApp.Condition() {
			public boolean holds() {
				return mApp.getFrontWindow() == mApp.getWindow();
			}
		});
		chord(' ', SpecialCharacterHelper.class);
		chord('a', SpecialCharacterGrid.class);
		final Window grid = mApp.getFrontWindow();
		mApp.run(new Callable() {
			public Object call() {
				// Repaints only a 1-pixel strip along the top.
				grid.invalidate(0, 0, grid.getWidth(), 1);
				return null;
			}
		});
		// A fixed wait: no condition shows when that repaint has finished.
		Thread.sleep(500);
		int l = grid.getGlobalLeft(), t = grid.getGlobalTop();
		// More than 200 non-white pixels inside the grid's area mean the cells still show their
		// characters.
		assertTrue("characters in the grid", UiTestApp.countOther(l + 10, t + 30, l + 290, t + 220, 0xffffff) > 200);
	}
}
