package tests.testmonkey.examples;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.ui.DialogWindow;
import danger.ui.StaticText;

import tests.junit.extensions.InteractiveTestCase;

/**
 * A test case which uses resources.  The command constants come from
 * {@link ExampleResourceTestCommands} and the resource identifiers from
 * {@link ExampleResourceTestResources}.
 */
public class ExampleResourceTest extends InteractiveTestCase
                         implements ExampleResourceTestCommands,
                                    ExampleResourceTestResources {
    /**
     * Kept in a field because MyListener reads strings from it when events arrive, after this
     * method has returned.
     */
    private ResourceDatabase rdb;
    
    /**
     * Tests that the test-case for the resource dialog box works.
     * This test case uses an embedded listener which source resides in an inner
     * class.  Arguably this is ugly, but it demonstrates an approach which can
     * be used where more than one view or menu is being tested for the same
     * resource dialog box.
     */
    public void testExampleResourceTest1() {
        rdb = getResources();
        
        // Retrieve the dialog, the description (for logging) and the text box
        // (so we can attach the listener).
        DialogWindow d = rdb.getDialog(ID_MY_DIALOG);
        // The cast assumes the dialog's ID_TEXT2 element is a StaticText; any other type throws
        // ClassCastException.
        StaticText st = (StaticText)d.getDescendantWithID(ID_TEXT2);
        
        // Attach the listener.
        d.setListenerForAllControls(new MyListener(st));
        
        // Execute the test.
        executeTest(rdb.getString(STR_DESCRIPTION), d);
    }
    
    /**
     * A test control listener.  It reads its strings from the enclosing
     * test's resource database.
     */
    private class MyListener extends Listener {
        private StaticText text;
        
        public MyListener(StaticText text) {
            this.text = text;
        }
        
        /**
         * Each colour event replaces the text with its resource string; any other event returns
         * false.
         */
        public boolean receiveEvent(Event e) {
            switch(e.getType()) {
            case EVENT_RED_PRESSED:
                text.setText(rdb.getString(STR_USER_CHOSE_RED));
                return true;
            case EVENT_GREEN_PRESSED:
                text.setText(rdb.getString(STR_USER_CHOSE_GREEN));
                return true;
            case EVENT_BLUE_PRESSED:
                text.setText(rdb.getString(STR_USER_CHOSE_BLUE));
                return true;
            default:
                return false;
            }
        }
    }
}
