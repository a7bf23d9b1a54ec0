package tests.junit.extensions;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;
import danger.ui.Button;
import danger.ui.EditText;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import junit.framework.TestCase;

/**
 * A JUnit TestCase that runs a series of interactive screens.
 * 
 * JUnit semantics are maintained. For example, if you call {@link #fail()}
 * anywhere during the execution of your test script, the test case will fail.
 * 
 */
public class InteractiveTestCase extends TestCase {
	
	private ScreenWindow[] screens;
	private int currScreenNumber = 0;
	private ResultScreen resultScreen;
	
	private void nextScreen() {
		screens[currScreenNumber].hide();		
		currScreenNumber = ++currScreenNumber % screens.length;
		screens[currScreenNumber].show();		
	}
	
	private void prevScreen() {
		screens[currScreenNumber].hide();
		currScreenNumber = (0 == currScreenNumber) ? (screens.length-1) : (currScreenNumber-1);
		screens[currScreenNumber].show();
	}
	
	/**
	 *	 Returns the supplementary ScreenWindow used to display test results. 
	 */
	public ScreenWindow getTestScreenWindow() {
		return getResultScreen();
	}
	
	/**
	 * Returns the maximum bounds of the test screen.
	 */
	public Rect getTestScreenBounds() {
		return getResultScreen().getBounds();
	}
	
	private ResultScreen getResultScreen() {
		if (this.resultScreen == null) {
			this.resultScreen = new ResultScreen();
		}
		
		return this.resultScreen;
	}
	
	/**
	 * Runs a test specified by a View, displayed along with a test description.
	 * <p/>
	 * Waits until a result is specified by end-user, and calls fail with
	 * specified failure reason if the test fails.
	 * 
	 * @param description A short description of the test
	 * @param testView The View needed to run the test
	 */
	public void executeTest(String description, View testView) {
		screens = new ScreenWindow[3];
		
		DescriptionScreen descriptionScreen = new DescriptionScreen(description);
		TestExecutionScreen execScreen = new TestExecutionScreen(testView);
		
		screens[0] = descriptionScreen;
		screens[1] = execScreen;
		screens[2] = getResultScreen();
		
		screens[currScreenNumber].show();
		
		int testResult = resultScreen.waitForTestResult();
		
		resultScreen.hide();
		
		if (testResult == ResultScreen.TEST_FAIL) {
			fail(resultScreen.getReasonText());
		}
	} 
	
	/**
	 * Runs the specified test.
	 */
	public void runBare() throws Throwable {
		Application app = Application.getCurrentApp();
		// Bring our application to the foreground
		app.bringToForeground();
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// don't care
		}		
		
		// Hide the app's existing screen
		ScreenWindow sw = app.getFrontScreenWindow();
		sw.hide();
		
		// Run the JUnit test
	    setUp();
	    try {
	        runTest();
	    }
	    finally {
	        tearDown();
	        
			// Re-show the app's hidden screen
			sw.show();
	    }
	}
	
	/**
	 * Returns the {@link ResourceDatabase} of the current application.
	 */
	public ResourceDatabase getResources() {
		return Application.getCurrentApp().getResources();
	}
	
	/**
	 * Base class for screens used to display descriptions and actual
	 * test contents.
	 */
	private class TestScreenWindow extends ScreenWindow {
		public TestScreenWindow() {
			super();
		}
		
		public boolean blocksChooser() {
			return true;
		}
		public boolean eventWidgetUp(int button, Event event) {
			switch (button) {
				case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:					
					nextScreen();
					return true;						
				case EventType.DEVICE_BUTTON_LEFT_SHOULDER: 					
					prevScreen();
					return true;
				default:
					return super.eventWidgetUp(button, event);
			}
		}
	}
	
	/**
	 * Wrapper for View being displayed for test execution. 
	 */
	private class TestExecutionScreen extends TestScreenWindow {
		
		private final View actualView;
		private Hashtable<String, Method> viewMethods;
		
		private void cacheMethods(View view) {
			viewMethods = new Hashtable<String, Method>();
			for (Method m : view.getClass().getMethods()) {
				viewMethods.put(m.getName(), m);
			}
		}
		
		public TestExecutionScreen(View view) {
			super();
			
			actualView = view;
			cacheMethods(actualView);
			
			setTitle("Test Screen");
			setSubTitle(InteractiveTestCase.this.getName());
			
			actualView.setFrame(getBounds());
			addChild(actualView);
			setFocusedChild(actualView);
			
			actualView.enable();
			actualView.show();
		}
		
		public void adjustActionMenuState(Menu menu) {
			Object[] params = new Object[1];
			Method m = viewMethods.get("adjustActionMenuState");
			if (m != null) {
				params[0] = menu;
				
				try {
					m.invoke(actualView, params);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}	
			}
		}
	}
	
	/**
	 * UI element used to display description of the test to execute.
	 */
	private class DescriptionScreen extends TestScreenWindow {				
		public DescriptionScreen(String description) {
			super();

			Rect bounds = getBounds();

			setTitle("Test Description");
			setSubTitle(InteractiveTestCase.this.getName());
			
			ScrollView scrollView = new ScrollView(bounds);
			addChild(scrollView);
			
			StaticTextBox instructions = new StaticTextBox();
			StringBuilder sb = new StringBuilder();
			sb.append("");
			sb.append(" to rotate through the screens for the test description, the actual test, ");
			sb.append("and the test results screen.");
			instructions.setText(sb.toString());
			instructions.setWidth(bounds.getWidth());
			instructions.setAutoResize(true);
			instructions.show();
			scrollView.addChild(instructions);
			
			StaticTextBox desc = new StaticTextBox();
			desc.setText(description);
			desc.setWidth(bounds.getWidth());
			desc.setAutoResize(true);
			desc.show();
			scrollView.addChild(desc);
			
			Layout.positionBelow(desc, instructions, 1);
			
			setFocusedChild(scrollView);
			scrollView.show();
		}
	}		
	
	/**
	 * UI element used to obtain pass/fail result from end-user once
	 * test has finished.
	 */
	private class ResultScreen extends TestScreenWindow {
		public static final int TEST_PASS = 1;
		public static final int TEST_FAIL = 2;
		public static final int TEST_COMMIT = 3;
		
		private int result;
		private EditText failureReason;
		private Button commitButton;
		private StaticText warning;
		private ScrollView scrollView;
		
		public ResultScreen() {
			super();
			
			setTitle("Result Screen");
			setSubTitle(InteractiveTestCase.this.getName());
			
			// 'Did the test pass or fail?'
			StaticText text = new StaticText();
			text.setText("Did this test pass or fail?");
			text.calcSizeToFit();
			
			//
			// 'pass' button
			//
			Button passButton = new Button("Pass");
			passButton.setEvent(this, TEST_PASS);
			passButton.calcSize();
			//
			// 'fail' button
			//
			
			Button failButton = new Button("Fail");
			failButton.setEvent(this, TEST_FAIL);
			failButton.calcSize();
			
			failureReason = new EditText("Reason for failure", true, true);
			failureReason.setWidth(getWidth());
			int lines = 5;
			failureReason.setHeight(failureReason.getHeightForLines(lines));
			
			commitButton = new Button("Commit");
			commitButton.setEvent(this, TEST_COMMIT);
			commitButton.calcSize();
			
			warning = new StaticText();
			warning.setText("Please specify a failure reason");
			warning.setStyleColor(6, 0xFF0000);
			warning.calcSizeToFit();
			
			//
			// Add everything to the screen
			//
			scrollView = new ScrollView(getBounds());
			scrollView.addChild(text);			
			Layout.positionBelow(passButton, text, 1);
			scrollView.addChild(passButton);
			Layout.positionToRight(failButton, passButton, 1);
			Layout.positionBelow(failButton, text, 1);
			scrollView.addChild(failButton);						
			scrollView.addChild(failureReason);
			Layout.positionBelow(failureReason, passButton, 1);
			scrollView.addChild(commitButton);			
			Layout.positionBelow(commitButton, failureReason, 1);
			Layout.alignRight(commitButton, scrollView /* parent */);
			scrollView.addChild(warning);
			Layout.positionBelow(warning, failureReason, 1);
			addChild(scrollView);
			
			text.enable();
			scrollView.enable();			
			passButton.enable();
			failButton.enable();

			// Don't show failureReason yet
			text.show();
			passButton.show();
			failButton.show();
			scrollView.show();
			setFocusedChild(scrollView);
			scrollView.setFocusedChild(passButton);
		}
		
		private synchronized int waitForTestResult() {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
			
			return this.result;
		}
		
		private synchronized void setTestResult(int result) {
			this.result = result;
			notify();
		}
		
		private String getReasonText() {
			return failureReason.getText().trim();
		}
		
		public boolean receiveEvent(Event e) {
			switch (e.getType()) {
				case TEST_PASS:					
					setTestResult(TEST_PASS);
					return true;
					
				case TEST_FAIL:
					failureReason.clear();
					failureReason.show();
					commitButton.show();
					scrollView.setFocusedChild(failureReason);
					return true;
					
				case TEST_COMMIT:
					String text = getReasonText();
					if ((text == null) || ("".equals(text))) {
						// Show warning text
						warning.show();
					} else {
						setTestResult(TEST_FAIL);						
					}
					return false;
					
				default:
					return false;
			}
		}
	}
}
