package tests.testmonkey.examples;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.Layout;
import danger.ui.StaticText;
import danger.ui.View;

import tests.junit.extensions.InteractiveTestCase;

/**
 * These tests show some examples of how to use the various {@link #executeTest}
 * methods to perform interactive testing.
 */
public class ExampleInteractiveTest extends InteractiveTestCase {
    
    /**
     * Demonstrates how to build a very simple tet, using a pre-generated
     * {@link View}.
     */
    public void testInteractiveTest1() {
        // The string tells the tester what to expect; the view is what is shown for checking.
        executeTest("This test should display the string:\n\"Hello, World!\"", generateTestView1());
    }
    
    /**
     * Demonstrates that a view can receive events.  The {@link View} passed
     * into {@link #executeTest} sets itself up as the target of its button's
     * events in its constructor.
     */
    public void testInteractiveTest2() {
        // Build a StringBuilder containing the explanatory string.  The execute
        // test methods take a single string, so in the interest of readability
        // we break it into several lines.
        StringBuilder sb = new StringBuilder();
        sb.append("This test should display the string:\n\"Hello Again!\"\n" +
        "There should also be a button labeled \"Hey, a button!\"\n" +
        "When the button is pressed, the text \"Toggled Text\" " +
        "will appear or dissapear");
        
        // Create the view that will be used for this test case.
        TestView2 view = new TestView2();
        
        // Execute the test.
        executeTest(sb.toString(), view);
    }
    
    /**
     * Generates a simple view containing static text.
     */
    private View generateTestView1() {
        Container c = new Container();
        StaticText s = new StaticText();
        s.setText("Hello, World!"); 
        // Sizes the text to its string before it is added to the container.
        s.calcSizeToFit();
        s.show();
        c.addChild(s);
        return c;
    }
    
    /**
     * A {@link View} which contains a button and static text.  When
     * the button is pressed, the text is toggled (visible or hidden),
     * depending on its current state.
     */
    private class TestView2 extends Container {
        /**
         * Event type the button sends; receiveEvent switches on it.
         */
        private static final int BUTTON_PRESSED = 1;
        
        private StaticText st2;
        
        public TestView2() {
            // Static text 1 - visible and not toggled- stays the same
            StaticText st1 = new StaticText();
            st1.setText("Hello Again!");
            st1.calcSizeToFit();
            st1.show();
            
            // This is the button used to toggle the second piece of static text.
            Button button = new Button("Hey, a button!");
            button.calcSize();
            // Button presses are delivered to this view's receiveEvent with type BUTTON_PRESSED.
            button.setEvent(this, BUTTON_PRESSED);
            button.enable();
            button.show();
            
            // This is the piece of static text which gets hidden and shown
            // as the button is pressed.
            st2 = new StaticText();
            st2.setText("Toggled Text");
            st2.calcSizeToFit();
            st2.show();
            
            addChild(st1);
            addChild(button);
            addChild(st2);
            
            // The button is the only control here, so it takes focus.
            setFocusedChild(button);
            
            // Stacks the views vertically: st1, then the button, then st2, each separated by a gap
            // of 1.
            Layout.positionBelow(button, st1, 1);
            Layout.positionBelow(st2,    button, 1);
        }
        
        /**
         * Returns true only for BUTTON_PRESSED; every other event is reported as not handled.
         */
        public boolean receiveEvent(Event e) {
            switch(e.getType()){
            case BUTTON_PRESSED:
                // st2 starts out shown, so the first press hides it and each later press flips it
                // back.
                if(st2.isVisible()) st2.hide();
                else                st2.show();
                return true;
            default:
                return false;
            }
        }
    }
}
