/*
 * Shows lcdui screens from MIDlets on the booted desktop device and checks items, windows and
 * commands. Each test builds its screen inside LauncherTest.runInMIDlet. The first test hands its
 * Form out through sForm and checks item state from the test thread. It then polls with
 * LauncherTest.waitFor until the front ScreenWindow's action menu has items, fires the "Save" item
 * and waits for the CommandListener to record it in sCommands. Menus are found through
 * ConnectorTest.actionMenu, which returns the menu already among the window's children and does
 * not create one. The remaining tests assert inside the MIDlet's runnable.
 */
package javax.microedition.lcdui;

import danger.SystemStrings;
import danger.app.Registrar;
import danger.midlet.LauncherTest;
import danger.system.DesktopDevice;
import danger.system.Strings;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.WindowManager;

import java.util.Date;
import java.util.Vector;

import javax.microedition.io.ConnectorTest;

import junit.framework.TestCase;

/**
 * M2: a Form of items shown by a MIDlet through Display.setCurrent on the booted device; item
 * state, the window's title, and a Command delivered from the window's action menu.
 */
public class FormTest extends TestCase {

    /**
     * Set inside the MIDlet's runnable and read once runInMIDlet has returned.
     */
    static Form sForm;
    /**
     * A Vector, whose methods are synchronized, because the listener appends on the MIDlet's side
     * while the test thread polls its size; entries read "label@title".
     */
    static final Vector sCommands = new Vector();

    protected void setUp() throws Exception {
        DesktopDevice.boot();
    }

    public void testFormShownAndCommandDelivered() throws Exception {
        final Command save = new Command("Save", Command.SCREEN, 1);
        LauncherTest.runInMIDlet("form", new Runnable() {
            public void run() {
                Form f = new Form("Order");
                f.append(new StringItem("Name", "Ada"));
                // Maximum size 4 and NUMERIC: "1x" breaks the constraint and "12345" is one
                // character too long, and both must throw IllegalArgumentException.
                TextField qty = new TextField("Qty", "12", 4, TextField.NUMERIC);
                f.append(qty);
                ChoiceGroup size = new ChoiceGroup("Size", Choice.EXCLUSIVE,
                    new String[] { "S", "M", "L" }, null);
                // Selects "L"; the group is EXCLUSIVE, so later choosing index 0 must clear it.
                size.setSelectedIndex(2, true);
                f.append(size);
                // A non-interactive gauge with maximum 10 and value 4; setValue(20) below must be
                // clamped to 10.
                f.append(new Gauge("Done", false, 10, 4));
                // No date is ever set, so getDate must return null.
                f.append(new DateField("When", DateField.DATE));
                f.append(new Spacer(10, 4));
                // The Spacer and this ImageItem take indices 5 and 6, making the seven items
                // counted below.
                f.append(new ImageItem("Pic", Image.createImage(8, 8), Item.LAYOUT_CENTER, "pic"));
                f.addCommand(save);
                f.setCommandListener(new CommandListener() {
                    public void commandAction(Command c, Displayable d) {
                        // The Displayable is cast to Form to read its title, so the recorded entry
                        // shows which screen the command came from.
                        sCommands.addElement(c.getLabel() + "@" + ((Form) d).getTitle());
                    }
                });
                // The Display belongs to the MIDlet the running MIDletApplication currently holds.
                Display.getDisplay(((danger.midlet.MIDletApplication) danger.app.Application
                    .getCurrentApp()).getCurrentMIDlet()).setCurrent(f);
                sForm = f;
            }
        });
        final Form f = sForm;
        assertEquals(7, f.size());
        assertEquals("Ada", ((StringItem) f.get(0)).getText());
        TextField qty = (TextField) f.get(1);
        assertEquals("12", qty.getString());
        try {
            qty.setString("1x");
            fail("letters in a numeric field");
        } catch (IllegalArgumentException expected) {
        }
        try {
            qty.setString("12345");
            fail("more than the field's size");
        } catch (IllegalArgumentException expected) {
        }
        ChoiceGroup size = (ChoiceGroup) f.get(2);
        assertEquals(2, size.getSelectedIndex());
        size.setSelectedIndex(0, true);
        assertFalse(size.isSelected(2));
        Gauge g = (Gauge) f.get(3);
        g.setValue(20);
        assertEquals(10, g.getValue());
        assertNull(((DateField) f.get(4)).getDate());
        assertEquals(Item.LAYOUT_CENTER, f.get(6).getLayout());

        // The wait requires at least one menu item, so indexOfItem("Save") below finds the form's
        // command rather than -1.
        LauncherTest.waitFor("the form's window in front", new LauncherTest.Condition() {
            public boolean holds() {
                ScreenWindow w = WindowManager.getFrontScreenWindow(Registrar.getVisibleApp());
                return w != null && ConnectorTest.actionMenu(w) != null && ConnectorTest.actionMenu(w).itemCount() > 0;
            }
        });
        ScreenWindow w = WindowManager.getFrontScreenWindow(Registrar.getVisibleApp());
        // the window shows the form's title; its action menu holds the form's command
        assertEquals("Order", w.getTitle());
        Menu menu = ConnectorTest.actionMenu(w);
        MenuItem item = menu.getItem(menu.indexOfItem("Save"));
        // Delivery reaches the listener asynchronously, so the size of sCommands is polled rather
        // than read at once.
        item.sendEvent();
        LauncherTest.waitFor("the command", new LauncherTest.Condition() {
            public boolean holds() { return sCommands.size() == 1; }
        });
        assertEquals("Save@Order", sCommands.elementAt(0));
    }

    /** A BACK Command with an empty label is listed in the action menu under the system's label. */
    public void testEmptyBackCommandGetsSystemLabel() throws Exception {
        LauncherTest.runInMIDlet("backform", new Runnable() {
            public void run() {
                Form f = new Form("Empty");
                // An empty label on a BACK command leaves the menu title to the system.
                f.addCommand(new Command("", Command.BACK, 1));
                Display.getDisplay(((danger.midlet.MIDletApplication) danger.app.Application
                    .getCurrentApp()).getCurrentMIDlet()).setCurrent(f);
            }
        });
        LauncherTest.waitFor("the form's window in front", new LauncherTest.Condition() {
            public boolean holds() {
                ScreenWindow w = WindowManager.getFrontScreenWindow(Registrar.getVisibleApp());
                // Requiring the title "Empty" keeps a window left in front by an earlier test from
                // passing the wait.
                return w != null && "Empty".equals(w.getTitle()) && ConnectorTest.actionMenu(w) != null
                    && ConnectorTest.actionMenu(w).itemCount() > 0;
            }
        });
        Menu menu = ConnectorTest.actionMenu(WindowManager.getFrontScreenWindow(Registrar.getVisibleApp()));
        // The title must match both the system string for BACK and the literal "Back".
        assertEquals(Strings.get(SystemStrings.ID_COMMAND_BACK), menu.getItem(0).getTitle());
        assertEquals("Back", menu.getItem(0).getTitle());
    }

    /** An alert set over a showing alert is shown, and dismissed returns to the first one's screen. */
    public void testAlertOverAlert() throws Exception {
        LauncherTest.runInMIDlet("alerts", new Runnable() {
            public void run() {
                Display d = Display.getDisplay(((danger.midlet.MIDletApplication) danger.app.Application
                    .getCurrentApp()).getCurrentMIDlet());
                Form f = new Form("Home");
                d.setCurrent(f);
                // Alert "One" keeps its default timeout; "Two" has FOREVER so it is still current
                // when checked.
                d.setCurrent(new Alert("One", "first", null, AlertType.INFO));
                Alert two = new Alert("Two", "second", null, AlertType.INFO);
                two.setTimeout(Alert.FOREVER);
                d.setCurrent(two);
                assertSame(two, d.getCurrent());
                two.dismiss();
                // Dismissing "Two" returns to the Form, not to the alert it was shown over.
                assertSame(f, d.getCurrent());
            }
        });
    }

    /** Elements appended after deleteAll on a multiple choice start unselected. */
    public void testMultipleChoiceDeleteAllClearsSelections() throws Exception {
        LauncherTest.runInMIDlet("choices", new Runnable() {
            public void run() {
                ChoiceGroup c = new ChoiceGroup("Toppings", Choice.MULTIPLE,
                    new String[] { "Ham", "Egg" }, null);
                // Selects "Egg"; after deleteAll and two appends, index 1 is "Corn", which must
                // start unselected.
                c.setSelectedIndex(1, true);
                c.deleteAll();
                c.append("Leek", null);
                c.append("Corn", null);
                assertFalse(c.isSelected(1));
            }
        });
    }

    /** An element inserted into a shown multiple choice shifts the selections after it. */
    public void testInsertIntoShownMultipleChoice() throws Exception {
        LauncherTest.runInMIDlet("insert", new Runnable() {
            public void run() {
                ChoiceGroup c = new ChoiceGroup("Toppings", Choice.MULTIPLE,
                    new String[] { "Ham", "Egg", "Leek" }, null);
                c.setSelectedIndex(2, true);
                Form f = new Form("Pizza");
                f.append(c);
                Display.getDisplay(((danger.midlet.MIDletApplication) danger.app.Application
                    .getCurrentApp()).getCurrentMIDlet()).setCurrent(f);
                // Inserting at 0 moves "Leek" from index 2 to 3, so its selection must move with
                // it and the new element start unselected.
                c.insert(0, "Corn", null);
                assertTrue(c.isSelected(3));
                assertFalse(c.isSelected(0));
            }
        });
    }
}
