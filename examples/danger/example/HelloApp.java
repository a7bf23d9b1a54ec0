package danger.example;

import danger.app.Application;
import danger.app.Event;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

/**
 * A small application: one screen window with a line of text, which shows the last key typed.
 * Start it with: java danger.system.DesktopDevice danger.example.HelloApp
 */
public class HelloApp extends Application {

	/**
	 * The text view is made in launch, not here, so getTextView returns null until launch has run.
	 */
	public HelloApp() {
	}

	public void launch() {
		mText = new StaticText("Hello! Type a key.");
		mText.setPosition(10, 10);
		mText.setSize(280, 30);
		mText.show();
		// mText is built before the window, since the window's key handler writes to it.
		mWindow = new HelloWindow();
		mWindow.addChild(mText);
		mWindow.show();
	}

	/** The line of text the window shows. */
	public StaticText getTextView() {
		return mText;
	}

	class HelloWindow extends ScreenWindow {

		HelloWindow() {
			super("Hello");
		}

		public boolean eventKeyDown(char key, Event event) {
			mText.setText("You typed: " + key);
			// Every key is reported as handled.
			return true;
		}
	}

	private ScreenWindow mWindow;
	private StaticText mText;
}
