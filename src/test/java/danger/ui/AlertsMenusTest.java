package danger.ui;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.system.LoginAlert;

import java.util.Arrays;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * Windows stacked on the screen, alerts, progress and tooltip windows, marquee alerts, menus and
 * the title bar, shown by an application and driven through the keyboard path.
 */
public class AlertsMenusTest extends TestCase {

	private UiTestApp mApp;

	protected void setUp() throws Exception {
		mApp = UiTestApp.start();
	}

	/**
	 * The most recent event the window got, or null before any.
	 */
	private Event lastEvent() {
		return mApp.getWindow().mEvents.isEmpty() ? null
				: (Event) mApp.getWindow().mEvents.lastElement();
	}

	/**
	 * Only the latest event is checked, so an event of another type arriving after the match hides
	 * it.
	 */
	private void waitForEvent(final int type) throws InterruptedException {
		UiTestApp.waitFor("event " + type, new UiTestApp.Condition() {
			public boolean holds() {
				Event e = lastEvent();
				return e != null && e.type == type;
			}
		});
	}

	/** U2: an alert is painted in front; its button's shortcut sends the button's event and closes it. */
	public void testAlertButtonShortcut() throws Exception {
		final AlertWindow alert = (AlertWindow) mApp.run(new Callable() {
			public Object call() {
				AlertWindow a = new AlertWindow("Note", "The disk is full.");
				// Button event type 5001 with data 7, and 'k' as its shortcut.
				a.addBottomFrameButton("OK", 5001, 7, null, 'k');
				a.setListener(mApp.getWindow());
				a.show();
				return a;
			}
		});
		UiTestApp.waitFor("alert painted", new UiTestApp.Condition() {
			public boolean holds() {
				// Inset 4 px to stay off the frame. More than 50 non-white pixels counts as
				// painted.
				return alert.isVisible() && UiTestApp.countOther(alert.getGlobalLeft() + 4,
						alert.getGlobalTop() + 4, alert.getGlobalRight() - 4, alert.getGlobalBottom() - 4,
						0xffffff) > 50;
			}
		});
		UiTestApp.type("k");
		waitForEvent(5001);
		assertEquals(7, lastEvent().data);
		UiTestApp.waitFor("alert gone", new UiTestApp.Condition() {
			public boolean holds() {
				return !alert.isVisible();
			}
		});
	}

	/** U2: a progress window comes in front with its bar and text painted, and goes on hide. */
	public void testProgressWindow() throws Exception {
		final ProgressWindow p = (ProgressWindow) mApp.run(new Callable() {
			public Object call() {
				ProgressWindow w = new ProgressWindow("Copying");
				w.show();
				w.setProgressText("3 of 9");
				return w;
			}
		});
		UiTestApp.waitFor("progress painted", new UiTestApp.Condition() {
			public boolean holds() {
				return mApp.getFrontWindow() == p && UiTestApp.countOther(p.getGlobalLeft() + 4,
						p.getGlobalTop() + 4, p.getGlobalRight() - 4, p.getGlobalBottom() - 4,
						0xffffff) > 50;
			}
		});
		// The progress text reads back through getSleepScreenMessageCharSequence.
		assertEquals("3 of 9", p.getSleepScreenMessageCharSequence().toString());
		mApp.run(new Callable() {
			public Object call() {
				p.stop();
				p.hide();
				return null;
			}
		});
		UiTestApp.waitFor("progress gone", new UiTestApp.Condition() {
			public boolean holds() {
				return mApp.getFrontWindow() == mApp.getWindow();
			}
		});
	}

	/** Pixels in the right half of the title bar drawn in black (the label colour). */
	private static int darkInTitleBar() {
		// Columns 160-320 of the 320-wide framebuffer, over the full title bar height.
		return UiTestApp.countDark(160, 0, 320, TitleBar.getMaxHeight());
	}

	/** U2/U12: a marquee alert's text is painted in the title bar's notifier; removed, it leaves. */
	public void testMarqueeAlert() throws Exception {
		// Baseline taken first, so text already in the bar does not count.
		final int before = darkInTitleBar();
		final MarqueeAlert m = new MarqueeAlert("New mail from Ann", 2);
		NotificationManager.marqueeAlertNotify(m);
		UiTestApp.waitFor("marquee text painted", new UiTestApp.Condition() {
			public boolean holds() {
				// The marquee must add more than 150 dark pixels over the baseline.
				return darkInTitleBar() > before + 150;
			}
		});
		NotificationManager.marqueeAlertRemove(m);
		// Checked at once: removal takes the alert off the notifier immediately.
		assertFalse(NotificationManager.getActiveNotifier().showingMarqueeAlert());
	}

	/** U2: a tooltip over the front window is shown, and a key takes it away. */
	public void testToolTip() throws Exception {
		final ToolTipWindow tip = (ToolTipWindow) mApp.run(new Callable() {
			public Object call() {
				// A null result fails the assert below.
				return ToolTipWindow.showToolTip("Saves the note", 20, 40, 2, mApp.getWindow());
			}
		});
		assertNotNull("tooltip shown over the active window", tip);
		UiTestApp.waitFor("tooltip visible", new UiTestApp.Condition() {
			public boolean holds() {
				return tip.isVisible();
			}
		});
		UiTestApp.key(UiTestApp.KEY_BACK);
		UiTestApp.waitFor("tooltip gone", new UiTestApp.Condition() {
			public boolean holds() {
				return !tip.isVisible();
			}
		});
	}

	/** U3: the menu key opens the window's action menu; the wheel picks the item under the cursor. */
	public void testActionMenu() throws Exception {
		final Menu menu = (Menu) mApp.run(new Callable() {
			public Object call() {
				Menu m = mApp.getWindow().getActionMenu();
				m.addItem(new MenuItem("Zap", 5002, 3, null, mApp.getWindow()));
				m.addItem(new MenuItem("Zip", 5003, 4, null, mApp.getWindow()));
				return m;
			}
		});
		UiTestApp.key(UiTestApp.KEY_MENU);
		// the menu's window is made before it is shown: keys go to it once it is the active one
		UiTestApp.waitFor("action menu open", new UiTestApp.Condition() {
			public boolean holds() {
				// mOpenWindow is set before the menu's window becomes active, so both must hold
				// before keys are sent.
				return menu.mOpenWindow != null && WindowManager.getActiveWindow() == menu.mOpenWindow;
			}
		});
		// Down moves from Zap to Zip, and the wheel picks it, giving event 5003.
		UiTestApp.key(UiTestApp.KEY_DOWN);
		UiTestApp.key(UiTestApp.KEY_WHEEL);
		waitForEvent(5003);
		assertFalse(mApp.getWindow().isActionMenuVisible());
	}

	/** U3: a menu item's shortcut reaches it with the menu closed. */
	public void testMenuShortcut() throws Exception {
		mApp.run(new Callable() {
			public Object call() {
				MenuItem mi = new MenuItem("Zap", 5004, 0, null, mApp.getWindow());
				mi.setShortcut('z');
				mApp.getWindow().getActionMenu().addItem(mi);
				return null;
			}
		});
		// The shortcut is typed as a chord with the menu key.
		UiTestApp.chord(UiTestApp.KEY_MENU, 'z');
		waitForEvent(5004);
	}

	/** U3: the wheel opens a focused popup menu in its menu window; down and the wheel pick the next item. */
	public void testPopupMenuPick() throws Exception {
		final PopupMenu popup = (PopupMenu) mApp.run(new Callable() {
			public Object call() {
				PopupMenu m = new PopupMenu("Colour");
				m.addItem(new MenuItem("Red", 5005, 0, null, mApp.getWindow()));
				m.addItem(new MenuItem("Green", 5005, 1, null, mApp.getWindow()));
				m.setPosition(10, 10);
				m.setSize(120, 16);
				mApp.getWindow().addChild(m);
				m.show();
				// Focused, so the wheel below reaches the popup.
				mApp.getWindow().setFocusedChild(m);
				return m;
			}
		});
		UiTestApp.key(UiTestApp.KEY_WHEEL);
		UiTestApp.waitFor("menu window in front", new UiTestApp.Condition() {
			public boolean holds() {
				return mApp.getFrontWindow() instanceof MenuWindow;
			}
		});
		UiTestApp.key(UiTestApp.KEY_DOWN);
		UiTestApp.key(UiTestApp.KEY_WHEEL);
		waitForEvent(5005);
		// Data 1 is Green's, and the popup's value follows the pick.
		assertEquals(1, lastEvent().data);
		assertEquals(1, popup.getValue());
		assertEquals(mApp.getWindow(), mApp.getFrontWindow());
	}

	/** U12: the title bar shows the front window's title: a new title changes the bar's pixels. */
	public void testTitleBarShowsTitle() throws Exception {
		final int h = TitleBar.getMaxHeight();
		// The whole title bar, row-major with a scan width of 320.
		final int[] before = UiTestApp.framebuffer().getRGB(0, 0, 320, h, null, 0, 320);
		mApp.run(new Callable() {
			public Object call() {
				// Wide letters, so that a new title changes well over 20 pixels.
				mApp.getWindow().setTitle("WWWW MMMM");
				return null;
			}
		});
		UiTestApp.waitFor("title painted", new UiTestApp.Condition() {
			public boolean holds() {
				int[] now = UiTestApp.framebuffer().getRGB(0, 0, 320, h, null, 0, 320);
				int n = 0;
				for (int i = 0; i < now.length; i++)
					if (now[i] != before[i])
						n++;
				return n > 20;
			}
		});
		// Sets the title back to "UI" so a later run of this test sees a change.
		mApp.run(new Callable() {
			public Object call() {
				mApp.getWindow().setTitle("UI");
				return null;
			}
		});
	}

	/** U1/U12: a titled system screen window takes the title bar; hidden, the title bar goes back
	 * to the application's window, which is its front window again and shows a new title. */
	public void testTitleBarBackAfterSystemScreenWindow() throws Exception {
		final ScreenWindow sys = (ScreenWindow) mApp.run(new Callable() {
			public Object call() {
				ScreenWindow w = new ScreenWindow("System");
				WindowManager.makeSystem(w);
				w.show();
				return w;
			}
		});
		UiTestApp.waitFor("system window in front", new UiTestApp.Condition() {
			public boolean holds() {
				return WindowManager.getActiveWindow() == sys;
			}
		});
		mApp.run(new Callable() {
			public Object call() {
				sys.hide();
				return null;
			}
		});
		UiTestApp.waitFor("the application's window in front", new UiTestApp.Condition() {
			public boolean holds() {
				return mApp.getFrontWindow() == mApp.getWindow();
			}
		});
		// Reused to check that the title bar follows the application's window again.
		testTitleBarShowsTitle();
	}

	/** U1: a view removed from a container with an ID offset leaves the window's IDs; the window's
	 * own view under the same ID stays found. */
	public void testRemoveChildOfOffsetContainer() throws Exception {
		final View own = new View();
		final View inner = new View();
		final Container box = new Container();
		mApp.run(new Callable() {
			public Object call() {
				UiTestApp.UiWindow w = mApp.getWindow();
				// The maximum ID must cover offset 10 plus ID 2, which is 12.
				w.setMaxChildID(20);
				w.addChild(own, 2);
				w.addChild(box);
				// The offset is set before inner is added, so inner is known to the window as 12.
				box.setIDOffset(10);
				box.addChild(inner, 2);
				box.removeChild(inner);
				return null;
			}
		});
		// Removal drops 12, while 2 still finds the window's own view.
		assertNull(mApp.getWindow().getDescendantWithID(12));
		assertSame(own, mApp.getWindow().getDescendantWithID(2));
	}

	/** A view that fills itself with one colour. */
	private static class Patch extends View {
		public void paint(Pen p) {
			p.setColor(0x00c000);
			p.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	private static boolean green(int x, int y) {
		// Alpha is masked off before comparing.
		return (UiTestApp.framebuffer().getRGB(x, y) & 0xffffff) == 0x00c000;
	}

	/** U1: a screen window's view is painted; a dialog shown over it is painted on top and comes
	 * in front; hidden, the window under it is painted again. */
	public void testWindowsStackedAndRepainted() throws Exception {
		final View patch = new Patch();
		final DialogWindow dialog = (DialogWindow) mApp.run(new Callable() {
			public Object call() {
				patch.setPosition(0, 0);
				patch.setSize(320, 200);
				mApp.getWindow().addChild(patch);
				patch.show();
				DialogWindow d = new DialogWindow("Stacked");
				d.setSize(160, 80);
				d.centerOnScreen();
				return d;
			}
		});
		// The centre of the 320x200 patch. The 160x80 dialog centred on the screen should cover
		// it; the wait below checks this.
		final int x = patch.getGlobalLeft() + 160;
		final int y = patch.getGlobalTop() + 100;
		UiTestApp.waitFor("the window's view painted", new UiTestApp.Condition() {
			public boolean holds() {
				return green(x, y);
			}
		});
		mApp.run(new Callable() {
			public Object call() {
				dialog.show();
				return null;
			}
		});
		UiTestApp.waitFor("the dialog in front, painted over the view", new UiTestApp.Condition() {
			public boolean holds() {
				// The point must be inside the dialog before "not green" counts as the dialog
				// painting over it.
				return mApp.getFrontWindow() == dialog && dialog.getGlobalLeft() < x && x < dialog.getGlobalRight()
						&& dialog.getGlobalTop() < y && y < dialog.getGlobalBottom() && !green(x, y);
			}
		});
		mApp.run(new Callable() {
			public Object call() {
				dialog.hide();
				return null;
			}
		});
		UiTestApp.waitFor("the window painted again", new UiTestApp.Condition() {
			public boolean holds() {
				return mApp.getFrontWindow() == mApp.getWindow() && green(x, y);
			}
		});
	}

	/** U13: a key goes through EventManager.processEvent to the front window's focused view; with
	 * an alert in front the alert takes it, and the view gets keys again once it has gone. */
	public void testKeyToFocusedViewOrAlertInFront() throws Exception {
		final TextField field = new TextField();
		mApp.run(new Callable() {
			public Object call() {
				field.setPosition(10, 20);
				field.setSize(200, 20);
				mApp.getWindow().addChild(field);
				field.show();
				mApp.getWindow().setFocusedChild(field);
				return null;
			}
		});
		UiTestApp.type("a");
		UiTestApp.waitFor("the key in the field", new UiTestApp.Condition() {
			public boolean holds() {
				// The field's toString gives its text.
				return field.toString().equals("a");
			}
		});
		final AlertWindow alert = (AlertWindow) mApp.run(new Callable() {
			public Object call() {
				AlertWindow a = new AlertWindow("Note", "Busy");
				a.addBottomFrameButton("Bye", 5010, 0, null, 'b');
				a.setListener(mApp.getWindow());
				a.show();
				return a;
			}
		});
		UiTestApp.waitFor("the alert in front", new UiTestApp.Condition() {
			public boolean holds() {
				return mApp.getFrontWindow() == alert;
			}
		});
		// 'b' is the alert's shortcut. It closes the alert and never reaches the field, which
		// stays "a" until "c".
		UiTestApp.type("b");
		waitForEvent(5010);
		UiTestApp.waitFor("the alert gone", new UiTestApp.Condition() {
			public boolean holds() {
				return mApp.getFrontWindow() == mApp.getWindow();
			}
		});
		UiTestApp.type("c");
		UiTestApp.waitFor("the next key in the field", new UiTestApp.Condition() {
			public boolean holds() {
				return field.toString().equals("ac");
			}
		});
	}

	/** Dark (label) pixels inside a frame button, off its frame. */
	private static int labelPixels(Button b) {
		// Inset 4 px to skip the button frame.
		return UiTestApp.countDark(b.getGlobalLeft() + 4, b.getGlobalTop() + 4, b.getGlobalRight() - 4, b.getGlobalBottom() - 4);
	}

	private static int[] pixels(View v) {
		return UiTestApp.framebuffer().getRGB(v.getGlobalLeft(), v.getGlobalTop(), v.getWidth(),
				v.getHeight(), null, 0, v.getWidth());
	}

	/** N1/U2: the sign-in alert from its resource: user name and password typed, down to Sign In
	 * and Return send both fields to the listener; the caret's blinks leave its bottom buttons painted. */
	public void testLoginAlertSignInByKeys() throws Exception {
		final TextInputAlertWindow a = (TextInputAlertWindow) mApp.run(new Callable() {
			public Object call() {
				return LoginAlert.createAndShow(mApp.getWindow(), "Sign in", false, null, 5020);
			}
		});
		UiTestApp.waitFor("alert in front", new UiTestApp.Condition() {
			public boolean holds() {
				// Waits until the second bottom button is on screen as well.
				return mApp.getFrontWindow() == a && a.mButtons[1].isOnScreen();
			}
		});
		UiTestApp.type("alice");
		// Down moves from the user name field to the password field.
		UiTestApp.key(UiTestApp.KEY_DOWN);
		UiTestApp.type("pw");
		final View password = a.getTextFieldWithID(2);
		UiTestApp.waitFor("Sign In enabled and painted", new UiTestApp.Condition() {
			public boolean holds() {
				return a.mButtons[0].isEnabled() && labelPixels(a.mButtons[0]) > 20;
			}
		});
		// Snapshot taken after Sign In is painted. A caret blink changes the password field's
		// pixels, and both buttons must still be painted afterwards.
		final int[] before = pixels(password);
		UiTestApp.waitFor("the caret blinked", new UiTestApp.Condition() {
			public boolean holds() {
				return !Arrays.equals(before, pixels(password));
			}
		});
		assertTrue("Sign In painted", labelPixels(a.mButtons[0]) > 20);
		assertTrue("Cancel painted", labelPixels(a.mButtons[1]) > 20);
		// Down moves to Sign In, and Return presses it, sending event 5020.
		UiTestApp.key(UiTestApp.KEY_DOWN);
		UiTestApp.type("\r");
		waitForEvent(5020);
		IPCMessage m = (IPCMessage) lastEvent().argument;
		// The user name field is ID 3, and the password field is ID 2.
		assertEquals("alice", TextInputAlertWindow.getTextFieldValue(m, 3));
		assertEquals("pw", TextInputAlertWindow.getTextFieldValue(m, 2));
		assertFalse(a.isVisible());
	}
}
