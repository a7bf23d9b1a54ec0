package danger.ui;

import danger.app.Event;
import danger.internal.Date;

import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * Pickers, lists and controls in the front window, driven by keys through the keyboard path.
 */
public class ListsControlsTest extends TestCase {

	private UiTestApp mApp;

	protected void setUp() throws Exception {
		mApp = UiTestApp.start();
	}

	private void add(final View v, final int height) throws Exception {
		mApp.run(new Callable() {
			public Object call() {
				v.setPosition(10, 10);
				v.setSize(200, height);
				mApp.getWindow().addChild(v);
				v.show();
				mApp.getWindow().setFocusedChild(v);
				return null;
			}
		});
	}

	private void waitForEvent(final int type) throws InterruptedException {
		UiTestApp.waitFor("event " + type, new UiTestApp.Condition() {
			public boolean holds() {
				java.util.Vector ev = mApp.getWindow().mEvents;
				return !ev.isEmpty() && ((Event) ev.lastElement()).type == type;
			}
		});
	}

	/** U6: digits typed into a number editor become its value once typing pauses. */
	public void testNumberEditorTypedDigits() throws Exception {
		final NumberEditor ed = new NumberEditor(5, 0, 99);
		ed.setEvent(mApp.getWindow(), 5010);
		add(ed, 20);
		UiTestApp.type("42");
		// the commit's event, not getValue, which itself commits what is typed so far
		waitForEvent(5010);
		assertEquals(42, ed.getValue());
	}

	/** U6: a digit typed into the date editor's month field sets the month. */
	public void testDateTimeEditorTypedMonth() throws Exception {
		final DateTimeEditor ed = new DateTimeEditor(new Date(2006, 3, 15), "M/d/yyyy");
		add(ed, 20);
		UiTestApp.type("9");
		UiTestApp.waitFor("month 9", new UiTestApp.Condition() {
			public boolean holds() {
				return ed.getDate().getMonth() == 9;
			}
		});
		assertEquals(15, ed.getDate().getDay());
		assertEquals(2006, ed.getDate().getYear());
	}

	/** U6: a date picker is built at its icon's size and painted in the window. */
	public void testDatePickerPainted() throws Exception {
		final DatePicker p = (DatePicker) mApp.run(new Callable() {
			public Object call() {
				DatePicker d = new DatePicker(new Date(2006, 3, 15));
				d.setPosition(10, 10);
				mApp.getWindow().addChild(d);
				d.show();
				return d;
			}
		});
		UiTestApp.waitFor("date picker painted", new UiTestApp.Condition() {
			public boolean holds() {
				return p.getWidth() > 0 && UiTestApp.countOther(p.getGlobalLeft(), p.getGlobalTop(),
						p.getGlobalRight(), p.getGlobalBottom(), 0xffffff) > 20;
			}
		});
	}

	/** U7: typing picks the list item by collation (accent and case blind); return selects it. */
	public void testListViewTypeAheadAndSelect() throws Exception {
		// items made on the application's thread: they send their events through it
		final ListView list = (ListView) mApp.run(new Callable() {
			public Object call() {
				ListView l = new ListView();
				l.addItem("apple", mApp.getWindow(), 6001, 0, null);
				l.addItem("\u00c9clair", mApp.getWindow(), 6001, 1, null);
				l.addItem("Cherry", mApp.getWindow(), 6001, 2, null);
				l.addItem("citrus", mApp.getWindow(), 6001, 3, null);
				return l;
			}
		});
		add(list, 80);
		UiTestApp.type("e");
		UiTestApp.waitFor("the accented item", new UiTestApp.Condition() {
			public boolean holds() {
				return list.getSelectedItem().getTitle().equals("\u00c9clair");
			}
		});
		// backspace starts a new prefix: "c" then "ci" passes Cherry for citrus
		UiTestApp.type("\bci");
		UiTestApp.waitFor("the longer prefix", new UiTestApp.Condition() {
			public boolean holds() {
				return list.getSelectedItem().getTitle().equals("citrus");
			}
		});
		UiTestApp.type("\r");
		waitForEvent(6001);
		assertEquals(3, ((Event) mApp.getWindow().mEvents.lastElement()).data);
	}

	/** U8: the wheel checks a focused check box, and picks the focused button of a radio group. */
	public void testCheckBoxAndRadioGroup() throws Exception {
		final CheckBox box = new CheckBox("Ring");
		add(box, 16);
		assertEquals(0, box.getValue());
		UiTestApp.key(UiTestApp.KEY_WHEEL);
		UiTestApp.waitFor("checked", new UiTestApp.Condition() {
			public boolean holds() {
				return box.getValue() == 1;
			}
		});

		final RadioGroup group = new RadioGroup("Size", new String[] { "Small", "Large" }, 0);
		add(group, 60);
		UiTestApp.key(UiTestApp.KEY_DOWN);
		UiTestApp.key(UiTestApp.KEY_WHEEL);
		UiTestApp.waitFor("second button", new UiTestApp.Condition() {
			public boolean holds() {
				return group.getValue() == 1;
			}
		});
	}

	/** U8: new labels for a check box group replace its boxes rather than adding to them. */
	public void testCheckBoxGroupRelabelled() throws Exception {
		final CheckBoxGroup group = new CheckBoxGroup("Veg", new String[] { "Cabbage", "Potato" });
		add(group, 60);
		mApp.run(new Callable() {
			public Object call() {
				group.setCheckBoxLabels(null, new String[] { "Onion" }, new int[] { 1 }, null, 0, false);
				return null;
			}
		});
		assertEquals(1, group.childCount());
		assertEquals(1, group.getItemValue(0));
	}

	/** U7: focus that leaves a group and comes back returns to the child it left. */
	public void testGroupFocusReturnsToLastChild() throws Exception {
		final Container group = new Container();
		group.setAcceptFocus(true);
		final Button first = new Button("First");
		final Button second = new Button("Second");
		first.setPosition(0, 0);
		second.setPosition(0, 25);
		group.addChild(first);
		group.addChild(second);
		first.show();
		second.show();
		add(group, 50);
		final Button other = new Button("Other");
		Object focused = mApp.run(new Callable() {
			public Object call() {
				other.setPosition(10, 70);
				mApp.getWindow().addChild(other);
				other.show();
				group.setFocusedChild(second);
				mApp.getWindow().setFocusedChild(other);
				mApp.getWindow().setFocusedChild(group);
				return group.getFocusedChild();
			}
		});
		assertSame(second, focused);
	}

	/** U8: the wheel on a focused button sends its event. */
	public void testButtonSendsEvent() throws Exception {
		Button b = new Button("Send");
		b.setEvent(mApp.getWindow(), 6002, 9, null);
		add(b, 20);
		UiTestApp.key(UiTestApp.KEY_WHEEL);
		waitForEvent(6002);
	}

	/** U7: a list handed an empty item vector while a later item was selected has no selection. */
	public void testListViewSetItemsEmptyClearsSelection() throws Exception {
		Object sel = mApp.run(new Callable() {
			public Object call() {
				ListView l = new ListView();
				l.addItem("one", mApp.getWindow(), 6003, 0, null);
				l.addItem("two", mApp.getWindow(), 6003, 1, null);
				l.addItem("three", mApp.getWindow(), 6003, 2, null);
				l.setSelection(2);
				l.setItems(new java.util.Vector());
				return l.getSelectedItem();
			}
		});
		assertNull(sel);
	}

	/** U7: a table sized before any row is added has no rows or columns; a row added later counts. */
	public void testTableAutoSizeBeforeRows() throws Exception {
		Object counts = mApp.run(new Callable() {
			public Object call() {
				Table t = new Table();
				t.autoSize();
				String before = t.getRows() + "x" + t.getColumns();
				java.util.Vector row = new java.util.Vector();
				row.addElement(new TableCell(t));
				row.addElement(new TableCell(t));
				t.addRow(row);
				t.autoSize();
				return before + " " + t.getRows() + "x" + t.getColumns();
			}
		});
		assertEquals("0x0 1x2", counts);
	}

	/** U8: removing a tab before the selected one keeps that tab selected and shown. */
	public void testTabbedContainerRemoveEarlierTabKeepsSelection() throws Exception {
		final Tab[] tabs = new Tab[4];
		final TabbedContainer tc = (TabbedContainer) mApp.run(new Callable() {
			public Object call() {
				TabbedContainer c = new TabbedContainer();
				c.setSize(200, 120);
				for (int i = 0; i < tabs.length; i++)
					tabs[i] = c.addTab("ABCD".substring(i, i + 1));
				return c;
			}
		});
		add(tc, 120);
		mApp.run(new Callable() {
			public Object call() {
				tc.selectTab(2);
				tc.removeTabAtIndex(0);
				return null;
			}
		});
		assertSame(tabs[2], tc.getSelectedTab());
		assertEquals(1, tc.getSelectedTabIndex());
		assertTrue(tabs[2].isVisible());
		assertFalse(tabs[3].isVisible());
	}
}
