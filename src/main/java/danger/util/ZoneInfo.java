package danger.util;

import java.util.Date;
import java.util.TimeZone;

/**
 *  A time zone known by its zone ID (such as "America/Los_Angeles"), whose offsets and daylight
 *  saving rules are those of the platform's zone database.
 */
public class ZoneInfo extends TimeZone {
	/**
	 * Every zone query below is handed to this platform zone; the constructor gives this object
	 * the same ID.
	 */
	private final TimeZone mRules;

	private ZoneInfo(TimeZone rules) {
		mRules = rules;
		setID(rules.getID());
	}

	/**
	 * Returns the zone for the given ID, or the GMT zone when the ID is not known, as
	 * {@code java.util.TimeZone.getTimeZone} does.
	 */
	public static ZoneInfo getTimeZone(String id) {
		return new ZoneInfo(TimeZone.getTimeZone(id));
	}

	public int getOffset(int era, int year, int month, int day, int dayOfWeek, int millis) {
		return mRules.getOffset(era, year, month, day, dayOfWeek, millis);
	}

	public int getOffset(long date) {
		return mRules.getOffset(date);
	}

	/**
	 * Changes the wrapped zone, so every later offset query on this object sees the new raw
	 * offset.
	 */
	public void setRawOffset(int offsetMillis) {
		mRules.setRawOffset(offsetMillis);
	}

	public int getRawOffset() {
		return mRules.getRawOffset();
	}

	public int getDSTSavings() {
		return mRules.getDSTSavings();
	}

	public boolean useDaylightTime() {
		return mRules.useDaylightTime();
	}

	public boolean inDaylightTime(Date date) {
		return mRules.inDaylightTime(date);
	}
}
