package tests.danger.ui.interactive;

import danger.ui.Container;
import danger.ui.Layout;
import danger.ui.StaticTextBox;
import danger.ui.View;

import tests.junit.extensions.InteractiveTestCase;

/**
 * These tests for StaticTextBox fill one of two roles: 
 * they test the underlying text display of StaticTextBox
 * (which is already tested in {@link StaticTextTest}), or 
 * they test the specific display of StaticTextBox.
 * Because of this duality the tests are a slightly redundant.
 * 
 */
public class StaticTextBoxTest extends InteractiveTestCase{

	/**
	 * Tests displaying text in a static text box. <br><br>
	 * 
	 *  This test should display the string:
	 *  "All happy families are like one another; each unhappy 
	 *  family is unhappy in its own way."
	 *  The text should wrap, and be enclosed in a box entitled
	 *  "Anna Karenina"
	 */
	public void test_BasicTextBox(){
		// The prompt is what the tester reads, so it has to match what generateTestView_BasicText
		// builds.
		executeTest("This test should display the string:\n" +
				"\"All happy families are like one another; each unhappy " +
				"family is unhappy in its own way.\"\n" +
				"The text should wrap, and be enclosed in a box " +
				"entitled \"Anna Karenina\"", 
				generateTestView_BasicText());
	}

	/**
	 * Generate a simple StaticTextBox displaying some text that needs
	 * to wrap in order to display.
	 */
	private View generateTestView_BasicText(){
		Container container = new Container();
		String text = "All happy families are like one another; " +
				"each unhappy family is unhappy in its own way.";

		StaticTextBox stb_text = new StaticTextBox("Anna Karenina");
		stb_text.setText(text);
		// At 200 by 100 the quotation cannot fit on one line, so the test shows wrapping inside
		// the box.
		stb_text.setSize(200, 100);

		// The box is shown before it is added, so it is visible as soon as the container is
		// displayed.
		stb_text.show();
		container.addChild(stb_text);

		return container;
	}

	/**
	 * Tests whether StaticTextBox can display text in a CharSequence.<br><br>
	 * 
	 * This test should display the string:
	 * "~`!@#$%^&*()_-+="
	 * ie, all the characters on the top row of the keyboard.
	 * 
	 * It should wrap to fit the smaller box.
	 */
	public void test_CharSequence(){
		executeTest("This test should display the string:\n" +
				"\"~`!@#$%^&*()_-+=\"\n" +
				"ie, all the characters on the top row of the keyboard. " +
				"It should wrap to fit the smaller box.", 
				generateTestView_CharSequence());
	}

	/**
	 * Generate a StaticTextBox.setText(CharSequence text) call
	 * 
	 * @return	View containing the top-row keyboard characters in a StaticTextBox
	 */
	private View generateTestView_CharSequence(){
		Container container = new Container();
		String test_text = "~`!@#$%^&*()_-+=";

		StaticTextBox stb_text = new StaticTextBox("Chars");
		// The cast selects the setText(CharSequence) overload rather than the String one.
		stb_text.setText((CharSequence)test_text);
		// A 100 by 60 box is narrower than the string, so the text has to wrap.
		stb_text.setSize(100, 60);

		stb_text.show();
		container.addChild(stb_text);

		return container;
	}
	
	/**
	 * Tests the case where the StaticTextBox should be empty because
	 * the text it's set to is either the empty string or null.
	 */
	public void test_EmptyText(){
		
		executeTest("This test should display two empty text boxes.", 
				generateTestView_EmptyText());
		
	}
	
	/**
	 * Returns a View containing two StaticTextBoxes. One is set with
	 * an empty string, the other is set with null.
	 * 
	 */
	private View generateTestView_EmptyText(){
		
		Container container = new Container();
		
		// One box gets an empty title and null text and the other gets a null title and empty
		// text, so each argument is tried with both null and empty input.
		StaticTextBox box1 = new StaticTextBox("");
		box1.setText(null);
		box1.show();

		StaticTextBox box2 = new StaticTextBox(null);
		box2.setText("");
		box2.show();

		container.addChild(box1);
		container.addChild(box2);
		
		// The gap is 10 pixels so the two empty boxes stay apart and both frames can be seen.
		Layout.positionBelow(box2, box1, 10);
		
		return container;
	}
	
}
