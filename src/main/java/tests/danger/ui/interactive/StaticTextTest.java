package tests.danger.ui.interactive;

import danger.app.Event;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.StaticText;
import danger.ui.View;

import tests.junit.extensions.InteractiveTestCase;

/**
 * The tests here verify the behavior of the underlying StaticText widget 
 * embodied in StaticTextBox
 * 
 * Note, tests in this file should take little to no user input. 
 * They should not test actions that span multiple windows and
 * other such behavior which is reserved for EventMonkeyTest
 * 
 */
public class StaticTextTest extends InteractiveTestCase{

	/**
	 * Integration test for constructing a StaticText with a String
	 */
	public void test_StaticText_BasicText(){
		executeTest("This test should display the string:\n" +
				"\"Hello, World!\"", 
				generateTestView_BasicText());
	}

	/**
	 * Generate a simple StaticText constructed with a String
	 * 
	 * @return	View containing the String "Hello, World!" in a StaticText
	 */
	private View generateTestView_BasicText(){
		Container container = new Container();

		StaticText st_test = new StaticText("Hello, World!");
		st_test.show();
		container.addChild(st_test);

		return container;
	}

	/**
	 * Tests the case where StaticText's text holder has not been
	 * set, and where its been explicitly set as the empty string.
	 */
	public void test_StaticText_EmptyText(){
		executeTest("This test should display an empty string (ie, nothing)", 
				generateTestView_EmptyText());
	}

	/**
	 * Generate two Statictexts with no text
	 * 
	 * @return	View containing two Statictext
	 */
	private View generateTestView_EmptyText(){
		int pos = 1;
		Container container = new Container();

		// One widget is built with no text and then given an empty string; the other is built with
		// null text. Both should show nothing.
		StaticText st_empty = new StaticText();
		st_empty.setText("");
		// The size is worked out only after the text is set, so it reflects the empty string.
		st_empty.calcSizeToFit();
		st_empty.show();
		container.addChild(st_empty);

		StaticText st_null = new StaticText(null);
		st_null.show();
		container.addChild(st_null);

		// Placing the null widget below the empty one keeps them from sitting on top of each
		// other.
		Layout.positionBelow(st_null, st_empty, pos);

		return container;
	}

	/**
	 * Integration test for basic setText(CharSequence text)
	 */
	public void test_StaticText_CharSequence(){
		executeTest("This test should display the string:\n" +
				"\"~`!@#$%^&*()_-+=\"\n" +
				"ie, all the characters on the top row of the keyboard", 
				generateTestView_CharSequence());
	}

	/**
	 * Generate a StaticText.setText(CharSequence text) call
	 * 
	 * @return	View containing the top-row keyboard characters in a StaticText
	 */
	private View generateTestView_CharSequence(){
		Container container = new Container();
		String str = "~`!@#$%^&*()_-+=";

		StaticText st_char = new StaticText();
		// The cast selects the setText(CharSequence) overload rather than the String one.
		st_char.setText((CharSequence)str);
		st_char.calcSizeToFit();

		st_char.show();
		container.addChild(st_char);

		return container;
	}

	/**
	 * Integration test with setText(CharSequence text) and long text
	 */
	public void test_StaticText_CharSeqLong(){
		StringBuilder buffer = new StringBuilder();
		buffer.append("This test should display two lines of text that are ");
		buffer.append("long enough to be truncated. The first should be ");
		buffer.append("italicized and truncated at the end, with no ellipsis (...)");
		buffer.append("The second should be normal font (not bold) and should ");
		buffer.append("only display as an ellipsis. ");

		View container = generateTestView_CharSeqLong();

		executeTest(buffer.toString(), container);
	}

	/**
	 * Generate a truncated StaticText that contains a truncated string
	 * inside a CharSequence
	 * 
	 * @return	View containing a few StaticText with truncated strings in them
	 */
	private View generateTestView_CharSeqLong(){
		Container container = new Container();
		StringBuilder buffer = new StringBuilder();
		int pos = 5;

		buffer.append("It was the best of times, it was the worst of times, ");
		buffer.append("it was the age of wisdom, it was the age of foolishness. ");

		// The StringBuilder is passed in as a CharSequence, with no toString call.
		StaticText st_long = new StaticText(buffer, 
				Font.findSystemFont(2));
		st_long.show();
		container.addChild(st_long);

		StaticText st_pos = new StaticText();
		// The second argument, 4, is passed with the text; the prompt expects this widget to show
		// only an ellipsis.
		st_pos.setText(buffer, 4);
		// The size is worked out after setText so it matches the text that was set.
		st_pos.calcSizeToFit();

		st_pos.show();
		container.addChild(st_pos);

		Layout.positionBelow(st_pos, st_long, pos);

		return container;
	}

	/**
	 * Tests using two StaticText widgets with different fonts
	 */
	public void test_StaticText_TextDifFont(){
		executeTest("This test should display the string \n" +
				"\"Hello, World!\"\n in bold italic, " + 
				"and the string \n\"Goodbye!\"\n in the regular font.", 
				generateTestView_TextDifFont());
	}

	/**
	 * Generate two StaticText widgets above each other, with different fonts
	 * 
	 * @return	View containing two StaticText, one bold, one not
	 */
	private View generateTestView_TextDifFont(){
		Container container = new Container();
		int pos = 1;

		StaticText st_bold = new StaticText("Hello, World!", 
				Font.findSystemFont(6));
		st_bold.show();
		container.addChild(st_bold);

		StaticText st_regular = new StaticText();
		st_regular.setText("Goodbye!");
		st_regular.calcSizeToFit();
		st_regular.show();
		container.addChild(st_regular);

		Layout.positionBelow(st_regular, st_bold, pos);

		return container;
	}

	/**
	 * Tests limits the font size of the StaticText
	 */
	public void test_StaticText_MaxFontSize(){
		executeTest("This test should display the string:\n" +
				"\"Hello, World!\"\n" +
				"in a smaller font size.", 
				generateTestView_MaxFontSize());
	}

	/**
	 * Generate a StaticText with a limited font size
	 * 
	 * @return	View containing one string
	 */
	private View generateTestView_MaxFontSize(){
		Container container = new Container();
		String str = "Hello, World!";

		StaticText st_small = new StaticText();
		// The font limit is set before the text and before calcSizeToFit, so the computed size
		// uses the smaller font.
		st_small.setMaxFontSize(7);
		st_small.setText(str);
		st_small.calcSizeToFit();

		st_small.show();
		container.addChild(st_small);

		return container;
	}

	/**
	 * Tests displaying StaticText and setting it in focus.
	 */
	public void test_StaticText_Focusable(){
		executeTest("This test should display the string: \n" + 
				"\"I'm in focus!\".\n" +
				"It should be in focus.", 
				generateTestView_Focusable());
	}

	/**
	 * Generate a StaticText with the ability to focus on
	 * 
	 * @return	View containing the String "I'm in focus!" in a StaticText
	 */
	private View generateTestView_Focusable(){
		Container container = new Container();

		StaticText st_focus = new StaticText();
		st_focus.setText("I'm in focus!");
		st_focus.calcSizeToFit();
		// Focus has to be allowed here, or setFocusedChild on the container below would have no
		// widget that can take it.
		st_focus.setAcceptFocus(true);

		st_focus.show();
		container.addChild(st_focus);
		container.setFocusedChild(st_focus);

		return container;
	}

	/**
	 * Tests the action events associated with StaticText.
	 */
	public void test_StaticText_Actionable(){
		executeTest("This test should display two strings: \n" + 
				"\"Click me! (scroll wheel)\" and " +
				"\"Hit Return! (return key)\".\n" + 
				"If you click on \"Click me!\", " +
				"it should print \"Scroll wheel clicked\". " +
				"If you press Return on \"Hit Return!\", " +
				"it should print \"Return pressed\".\n" +
				"If one string displays, the other should become hidden." +
				"Neither should respond to any other key/button presses.", 
				new ActionableView());
	}

	/**
	 * A view to verify StaticText action events
	 * 
	 * This view displays two StaticText. 
	 * Pressing one displays its confirmation StaticText and hides the other's.
	 */
	private class ActionableView extends Container{

		/**
		 * These event types are passed to setEvent and compared in receiveEvent, so the two must
		 * stay in step.
		 */
		private static final int RETURN_PRESSED = 1;
		private static final int WHEEL_CLICKED = 2;

		private StaticText stReturn;
		private StaticText stClick;

		public ActionableView(){
			StaticText st_click = new StaticTextClick();
			st_click.setText("Click me! (scroll wheel)");
			st_click.calcSizeToFit();
			st_click.setEvent(this, WHEEL_CLICKED);
			st_click.setAcceptFocus(true);
			st_click.show();

			stClick = new StaticText();
			stClick.setText("Scroll wheel clicked.");
			stClick.calcSizeToFit();
			stClick.hide();

			StaticText st_return = new StaticTextReturn();
			st_return.setText("Hit Return! (return key)");
			st_return.calcSizeToFit();
			st_return.setEvent(this, RETURN_PRESSED);
			st_return.setAcceptFocus(true);
			st_return.show();

			stReturn = new StaticText();
			stReturn.setText("Return pressed.");
			stReturn.calcSizeToFit();
			stReturn.hide();

			addChild(st_click);
			addChild(stClick);
			addChild(st_return);
			addChild(stReturn);

			// The click widget starts with focus, so a key press goes to it first.
			setFocusedChild(st_click);

			// The views are positioned only after all four are children of this container.
			Layout.positionBelow(stClick, 	st_click, 	1);
			Layout.positionBelow(st_return, stClick, 	10);
			Layout.positionBelow(stReturn, 	st_return, 	1);

		}

		/**
		 * Switch between displaying the two messages depending
		 * on what button was pressed
		 */
		@Override
		public boolean receiveEvent(Event evt){

			// Each case hides the other message before showing its own, so at most one
			// confirmation is visible at a time.
			switch(evt.getType()){
			case RETURN_PRESSED:	
				if(stClick.isVisible())
					stClick.hide();
				stReturn.show();

				return true;
			case WHEEL_CLICKED:	
				if(stReturn.isVisible())
					stReturn.hide();
				stClick.show();

				return true;
			default:
				// Returning false leaves any other event type unhandled.
				return false;
			}

		}

	}

	/**
	 * A class which can detect "Return" key ups but not scroll wheel ups.
	 * 
	 */
	private class StaticTextReturn extends StaticText{

		/**
		 * Always returning true takes every wheel-up, so this widget never fires its event from
		 * the wheel.
		 */
		@Override
		public boolean eventWidgetUp(int wheelButton, Event evt){
			return true;
		}

		@Override
		public boolean eventKeyUp(char key, Event evt){ 
			return super.eventKeyUp(key, evt);
		}

	}

	/**
	 * A class which can detect scroll wheel ups but not "Return" key ups.
	 * 
	 */
	private class StaticTextClick extends StaticText{

		/**
		 * Only the wheel-up goes on to StaticText; key-ups are taken here and go no further.
		 */
		@Override
		public boolean eventWidgetUp(int wheelButton, Event evt){
			return super.eventWidgetUp(wheelButton, evt);
		}

		/**
		 * Always returning true takes every key-up, so Return never fires this widget's event.
		 */
		@Override
		public boolean eventKeyUp(char key, Event evt){ 
			return true;
		}

	}

}
