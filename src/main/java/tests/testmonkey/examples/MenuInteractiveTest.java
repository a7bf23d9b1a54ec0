package tests.testmonkey.examples;

import danger.app.Event;
import danger.ui.Container;
import danger.ui.LogTextBox;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Scrollbar;

import tests.junit.extensions.InteractiveTestCase;

/**
 * Shows a full-screen log box with a two-item menu, and adds one line for each item chosen.
 */
public class MenuInteractiveTest extends InteractiveTestCase {
    public void testMenuTest1() {
        // Build a string containing the explanatory test.
        StringBuilder sb = new StringBuilder();
        sb.append("This test should display the string:\n\"Hello, World!\"\n");
        sb.append("There should be a menu with two items.  Each time one of");
        sb.append(" those menu items is selected, an appropriate message is");
        sb.append(" added to the screen.");
        
        // Create the view that will be used for this test case.
        MyViewWithMenu view = new MyViewWithMenu();
        
        // execute the test.
        executeTest(sb.toString(), view);
    }
    
    private class MyViewWithMenu extends Container {
        private final static int MENU_ITEM_1 = 1;
        private final static int MENU_ITEM_2 = 2;
        
        private final LogTextBox messages;
        private final MenuItem menuItem1;
        private final MenuItem menuItem2;
        
        public MyViewWithMenu() {
            // Adjust the frame to occypy the screen.
            setFrame(getTestScreenBounds());
            
            // Add a scrollbar.
            Scrollbar scrollbar = new Scrollbar(true);
            // The scrollbar is 3 wide, full height, with its right edge at the view's right edge.
            scrollbar.setSize(3, getHeight());
            scrollbar.setRight(getWidth());
            scrollbar.show();
            
            // Add a text box.
            messages = new LogTextBox(1024 * 10);
            messages.setBlankAfterFinalNewline(false);
            messages.setHasBorder(false);
            messages.setAutoResize(false);
            messages.attachScrollbar(scrollbar);
            messages.setLineSpacing(0);
            messages.setGrowFromBottom(true);
            
            // attach the controls to the "window".
            addChild(messages);
            addChild(scrollbar);
            
            // Get sizes correct.
            messages.setSize(getWidth() - 3, getHeight());
            messages.show();
            
            // The first line has no leading newline; later appends start with "\n" so each message
            // is on its own line.
            messages.append("Hello, World!");
            
            // Define the menus.  For this test case, we simply create a two
            // items and populate them when the menu is selected.
            menuItem1 = new MenuItem("Menu Item 1", 1, MENU_ITEM_1, null, this);
            menuItem2 = new MenuItem("Menu Item 2", 2, MENU_ITEM_2, null, this);
        }
        
        public void adjustActionMenuState(Menu menu) {
            // The menu is cleared before the items are added, so repeated opening does not add
            // duplicate items.
            menu.removeAllItems();
            menu.addItem(menuItem1);
            menu.addItem(menuItem2);
        }
        
        /**
         * Menu selections arrive here with the event types given to the MenuItem constructors; all
         * other events return false.
         */
        public boolean receiveEvent(Event e) {
            switch(e.getType()){
            case MENU_ITEM_1:
                messages.append("\nMenu Item 1 selected");
                return true;
                
            case MENU_ITEM_2:
                messages.append("\nMenu Item 2 selected");
                return true;
                
            default:
                return false;
            }
        }
    }
}
