package danger.util.instrumentation;

/**
 * Immutable record of one logged message; only the instrumentation package can create one.
 */
public class DeviceMessage {
	private int mCategory = 0;
	private int mLogLevel = InstrumentationManager.kLogLevelDebug;
	private String mText = null;
	private long mSystemTimeMillis;
	
	// This class is public so users can manipulate them easily, but users are not allowed
	// to construct them, only the instrumentation manager.
	protected DeviceMessage(int category, int logLevel, String text) {
		mText = text;
		// The timestamp is taken at construction, so it records when the manager accepted the
		// message, not when it is later read or delivered.
		mSystemTimeMillis = System.currentTimeMillis();
		mLogLevel = logLevel;
		mCategory = category;
	}
	
	public long getSystemTimeMillis() {
		return mSystemTimeMillis;
	}
	
	public String getText() {
		return mText;
	}
	
	public int getCategory() {
		return mCategory;
	}
	
	public int getLogLevel() {
		return mLogLevel;
	}
}
