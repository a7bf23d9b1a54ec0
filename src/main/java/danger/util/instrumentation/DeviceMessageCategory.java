package danger.util.instrumentation;

public class DeviceMessageCategory {
	// To add more categories, you must increase NUM_CATEGORIES, the category name array, and add
	// a public integer category name with which you can refer to your category
	
	private static DeviceMessageCategory sMe;
	 
	/**
	 * Category values double as array indexes, so they must stay contiguous from 0 up to
	 * NUM_CATEGORIES - 1.
	 */
	public static final int kInstrumentationManager = 0; 
	public static final int kService = 1;
	public static final int kDataStore = 2;
	public static final int kStorable = 3;
	public static final int kDSJournal = 4;
	
	
	/** THIS MUST BE KEPT ACCURATE **/
	protected static final int NUM_CATEGORIES = 5;
	private String[] mCategoryNames = null;
	
	/**
	 * Every index below NUM_CATEGORIES must be filled here, or getCategoryName returns null for
	 * the gap.
	 */
	private DeviceMessageCategory() {
		mCategoryNames = new String[getNumCategories()];
		
		mCategoryNames[kInstrumentationManager] = "InstrumentationManager";
		mCategoryNames[kService] = "Service";
		mCategoryNames[kDataStore] = "DataStore";
		mCategoryNames[kStorable] = "Storable";
		mCategoryNames[kDSJournal] = "DSJournal";
	}
	
	public static String getCategoryName(int category) {
		// No range check: an out-of-range category throws ArrayIndexOutOfBoundsException.
		return getInstance().mCategoryNames[ category ];
	}
	
	public static int getNumCategories() {
		return NUM_CATEGORIES;
	}
	
	public synchronized static DeviceMessageCategory getInstance() {
		if (sMe == null) {
			sMe = new DeviceMessageCategory();
		}
		return sMe;
	}
}
