package danger.ui;

import danger.app.Event;
import danger.app.Timer;
import danger.lock.SystemLockManager;
import danger.system.NetworkStatus;
import danger.system.Settings;

/**
 * Status icons laid out right to left from the clock, after which the cluster shrinks to span just
 * its visible children.
 */
public class TitleBarCluster extends Container
{
	public TitleBarCluster() {
		super();

		initViews();
		setSize(Screen.getWidth(), TitleBar.getMaxHeight());
		setTransparent(true);
		/* do not accept focus */
		setAcceptFocus(false);
		NetworkStatus.getInstance().registerListener(this);
		Style.registerForChanges(this);
		// Timer that bounds repaints to one per DIRTY_TIMEOUT_MSEC.
		mDirtyTimer = new Timer(DIRTY_TIMEOUT_MSEC, false, this);
		mDirtyState = DS_CLEAN;
		mFont = Font.findBoldSystemFont();
		mOutlineFont = Font.findBoldOutlineSystemFont();
	}

	public void initViews()
	{
		/* add clock */
		mClock = new ClockView();
		mClock.setTransparent(true);
		addChild(mClock);

		/* add activity status */
		mActivityStatus = new ActivityStatusView(2, this);
		mActivityStatus.setTransparent(true);
		addChild(mActivityStatus);

		/* add memory card status */
		mMemoryCardStatus = new MemoryCardStatusView();
		mMemoryCardStatus.setTransparent(true);
		addChild(mMemoryCardStatus);

		/* add pending status */
		mPendingStatus = new PendingStatusView(0,
				2, this);
		mPendingStatus.setTransparent(true);
		addChild(mPendingStatus);

		/* add state status */
		mStateStatus = new PendingStatusView(1,
				1, this);
		mStateStatus.setTransparent(true);
		addChild(mStateStatus);

		/* add recording status */
		mRecordingStatus = new RecordingStatusView();
		mRecordingStatus.setTransparent(true);
		addChild(mRecordingStatus);

		/* add battery status */
		mBatteryStatus = new BatteryStatusView();
		mBatteryStatus.setTransparent(true);
		addChild(mBatteryStatus);

		/* add radio status */
		mRadioStatus = new RadioStatusView();
		mRadioStatus.setTransparent(true);
		mRadioStatus.notifyWhenSizeChanges(this);
		addChild(mRadioStatus);

		mPhoneCallDuration = new PhoneCallDurationView();
		mPhoneCallDuration.setTransparent(true);
		addChild(mPhoneCallDuration);

		/* add the CPU meter */
		mCPUStatus = new CPUStatusView();
		mCPUStatus.setTransparent(true);
		addChild(mCPUStatus);
	}


	/**
	 * The badge look applies in the chooser unless in key guard; key guard counts only when this
	 * cluster is not hosted inside the TitleBar.
	 */
	void updateInContext() {
		mInChooser = TitleBar.inChooser();
		mInKeyGuard = (SystemLockManager.inKeyGuard() && !(getParent() instanceof TitleBar));
		boolean showBadge = mInChooser && !mInKeyGuard;
		mInApp = !(mInChooser || mInKeyGuard);
		int badgeType = (showBadge || mInApp) ? 2 : 1;
		mActivityStatus.setLayout(badgeType);
		mPendingStatus.setLayout(badgeType);

		int clock = (showBadge) ? 65 : 64;
		int stats = (showBadge) ? 67 : 66;

		int clockColor = mStyle.getColor(clock);
		int statsColor = mStyle.getColor(stats);
		mClock.setStyleColor(Style.TEXT_COLOR, clockColor);
		mClock.setStyleColor(Style.TEXT_OUTLINE_COLOR, statsColor);
		mClock.setStyleFont(Style.LABEL_FONT, mOutlineFont);
		mClock.setInChooser(showBadge);
		mPendingStatus.setInChooser(showBadge);
		mStateStatus.setInChooser(showBadge);
		mRecordingStatus.setInChooser(showBadge);
		mActivityStatus.setInChooser(showBadge);
		mBatteryStatus.setInChooser(showBadge);
		/* special case for 160-pixel-high screens */
		if (Screen.getHeight() == 160) {
			// Fixed RGB battery colours for the two modes on 160-pixel-high screens.
			int color = (showBadge) ? 0xD9E1FF : 0x305080;
			mBatteryStatus.setStyleColor(Style.FOCUSED_FRAME_COLOR, color);
		}
		mMemoryCardStatus.setInChooser(showBadge);
		mRadioStatus.setInChooser(showBadge);
		mPhoneCallDuration.setStyleFont(Style.LABEL_FONT, mFont);
		mPhoneCallDuration.setStyleColor(Style.TEXT_COLOR, clockColor);
	}

	/**
	 * mUpdating blocks re-entry, since moving and showing children fires onChildSizeChanged and
	 * onChildVisibilityChanged, which call update() again.
	 */
	void update() {
		if (mUpdating) {
			return;
		}
		/* if we're not currently on the screen, don't bother to calculate size */
		if ((!isVisibleOnScreen()) && (!(getParent() instanceof TitleBar))) {
			return;
		}

		mUpdating = true;
		try {
			updateInContext();
			/* Optional CPU meter */
			boolean cpuVisible = Settings.getBooleanValue("show_cpu_meter", false);
			mCPUStatus.setVisible(cpuVisible);
			if (cpuVisible) {
				mCPUStatus.setTop(TitleBar.TITLE_BAR_GAP);
				mCPUStatus.setRight(getWidth() - 4);
			}

			/* Clock is always rightmost item at top of screen */
			mClock.show();    // make sure it's visible
			// The clock is placed first because the top row is positioned relative to it.
			mClock.setTop(-1);
			if (cpuVisible) {
				Layout.positionToLeft(mClock, mCPUStatus, 1);
			}
			else {
				mClock.setRight(getWidth() - 3);
			}

			/* Activity count comes next to the left of the Clock */
			boolean mActivityVisible = mActivityStatus.bitmapCount() > 0;
			mActivityStatus.setVisible(mActivityVisible);
			if (mActivityVisible) {
				mActivityStatus.setTop(1);
				Layout.positionToLeft(mActivityStatus, mClock, 3);
			}

			/* Memory card comes to the left of activity count */
			if (mMemoryCardStatus.isVisible()) {
				mMemoryCardStatus.setTop(1);
				if (mActivityVisible) {
					Layout.positionToLeft(mMemoryCardStatus, mActivityStatus, 3);
				}
				else {
					Layout.positionToLeft(mMemoryCardStatus, mClock, 3);
				}
			}

			/* Battery is on the bottom rightmost */
			mBatteryStatus.show();    // make sure it's visible
			// The battery anchors the bottom row; every later bottom item copies its bottom edge.
			mBatteryStatus.setBottom(TitleBar.getMaxHeightNoGap() - 1);
			if (cpuVisible) {
				Layout.positionToLeft(mBatteryStatus, mCPUStatus, 1);
			}
			else {
				mBatteryStatus.setRight(getWidth() - 1);
			}

			/* RecordingStatus and RadioStatus are on the bottom to the left. */
			/* We show RadioStatus always. */
			mRadioStatus.show();    // make sure it's visible
			Layout.positionToLeft(mRadioStatus, mBatteryStatus, 1);
			mRadioStatus.setBottom(mBatteryStatus.getBottom());

			StatusView previous = mRadioStatus;

			/* Phone call goes to the left if visible */
			boolean phoneCallDurationVisible = mPhoneCallDuration.isVisible();
			if (phoneCallDurationVisible) {
				Layout.positionToLeft(mPhoneCallDuration, previous, 3);
				mPhoneCallDuration.setBottom(mBatteryStatus.getBottom());
				previous = mPhoneCallDuration;
			}

			/* Recording status comes left, if shown */
			boolean mRecordingVisible = mRecordingStatus.isVisible();
			mRecordingStatus.setVisible(mRecordingVisible);
			if (mRecordingVisible) {
				Layout.positionToLeft(mRecordingStatus, previous, 3);
				mRecordingStatus.setBottom(mBatteryStatus.getBottom());
				previous = mRecordingStatus;
			}

			/* States come in at the left of the recording status if visible */
			/* States only show if phonecall is not shown */
			boolean mStateVisible = (!phoneCallDurationVisible) && mStateStatus.bitmapCount() > 0;
			mStateStatus.setVisible(mStateVisible);
			if (mStateVisible) {
				Layout.positionToLeft(mStateStatus, previous, 3);
				mStateStatus.setBottom(mBatteryStatus.getBottom());
				previous = mStateStatus;
			}

			/* Pending status works like ActivityCount */
			boolean mPendingVisible = (!phoneCallDurationVisible) && mPendingStatus.bitmapCount() > 0;
			mPendingStatus.setVisible(mPendingVisible);
			if (mPendingVisible) {
				Layout.positionToLeft(mPendingStatus, previous, 2);
				mPendingStatus.setBottom(mBatteryStatus.getBottom());
			}

			/* Now adjust to the proper left, and set the new width */
			/* Previous width is the old right side */
			int previousWidth = getWidth();
			// New width spans from the leftmost visible child, e.g. width 240 with leftmost at 150
			// gives 91, and a child at 200 moves to 91 - 40 = 51.
			int newLeft = previousWidth - getLeftMostChild(true).getLeft() + 1;
			/*
			 * newLeft is the new width, now reposition all our visuals to
			 * reflect this change
			 */
			for (int i = 0; i < childCount(); i++) {
				View child = getChildAt(i);
				if (child.isVisible()) {
					child.setLeft(newLeft - (previousWidth - child.getLeft()));
				}
			}
			/* set our new width */
			setWidth(newLeft);
		}
		finally {
			mUpdating = false;
		}
	}

	@Override
	public boolean receiveEvent(Event event) {
		switch (event.type) {
		case -33968:
		case -33967:
		/* Fall through */
		case -53:
			update();
			return true;
		// Squelch period over; if something dirtied the cluster meanwhile, repaint once now.
		case -26:
			boolean shouldinvalidate = (mDirtyState == DS_SQUELCHING_AND_DIRTY);
			mDirtyState = DS_CLEAN;
			if (shouldinvalidate) {
				setDirty();
			}
			return true;
		case -3:
			// Data 1 shows the call duration, anything else hides it.
			int visibility = event.data;
			mPhoneCallDuration.setVisible(visibility == 1);
			update();
			return true;
		default:
			break;
		}
		return super.receiveEvent(event);
	}

	@Override
	public void paint(Pen p) {
		boolean inChooser = TitleBar.inChooser();
		boolean inKeyGuard = SystemLockManager.inKeyGuard();
		/*
		 * if we've changed contexts, update to the correct context again
		 */
		if ((inChooser != mInChooser) || (inKeyGuard != mInKeyGuard)) {
			update();
		}
		paintChildren(p);
	}

	void dumpConnectionStates() {
		mRadioStatus.dumpConnectionStates();
	}

	@Override
	protected void onChildSizeChanged(View view, int width, int height) {
		update();
	}

	@Override
	protected void onChildVisibilityChanged(View view, boolean visible) {
		update();
	}

	/**
	 * Coalesces repaints: the first call invalidates and starts the timer, later calls only mark
	 * dirty until it fires; full-screen apps suppress the invalidate except in key guard.
	 */
	void setDirty() {
		if(mDirtyState == DS_CLEAN) {
			Window w = Screen.getActiveAppWindow();
			if ((w == null) || !w.isFullScreen() || mInKeyGuard) {
				invalidate();
			}
			mDirtyState = DS_SQUELCHING_AND_CLEAN;
			mDirtyTimer.start();
		}
		else {
			mDirtyState = DS_SQUELCHING_AND_DIRTY;
		}
	}

	private int mDirtyState;
	private Timer mDirtyTimer;
	private static final int DIRTY_TIMEOUT_MSEC = 200;
	private static final int DS_CLEAN = 0;
	private static final int DS_SQUELCHING_AND_CLEAN = 1;
	private static final int DS_SQUELCHING_AND_DIRTY = 2;
	private ClockView mClock;
	private BatteryStatusView mBatteryStatus;
	private RadioStatusView mRadioStatus;
	private PendingStatusView mPendingStatus;
	private PendingStatusView mStateStatus;
	private ActivityStatusView mActivityStatus;
	private PhoneCallDurationView mPhoneCallDuration;
	private MemoryCardStatusView mMemoryCardStatus;
	private RecordingStatusView mRecordingStatus;
	private CPUStatusView mCPUStatus;

	private boolean mInChooser = true;
	private boolean mInKeyGuard = true;
	private boolean mInApp = true;
	private boolean mUpdating = false;
	private Font mFont;
	private Font mOutlineFont;
}
