package danger.internal;

import danger.system.Hardware;
import danger.util.LocaleUtils;

/**
 *
    The Date class represents a moment in time as a Julian day
    and the seconds of that day, seen in a time zone.

Date.getXXXString() methods return the locale specific name the date information.
*/


public final class Date
{
    private final static int BASE_DANGER_REF_TIME_JD = 2451545;
    private final static int BASE_UNIX_REF_TIME_JD = 2440588;

    public final static int SECONDS_PER_MINUTE = 60;
    public final static int SECONDS_PER_HOUR = SECONDS_PER_MINUTE*60;
    public final static int SECONDS_PER_DAY = SECONDS_PER_HOUR*24;
    
    private
    int
        mJulianDays,
        mTime,
        mDay,
        mMonth,
        mYear;    
    
    private TimeZone mTimeZone;
    
    private final static int []
    MONTH_TOTALS =
    {
        0,
        0,
        31,
        59,
        90,
        120,
        151,
        181,
        212,
        243,
        273,
        304,
        334,
        365
    };
    
    
    private final static String []
    MONTH_STRINGS = LocaleUtils.getLongMonths();
    
    private final static String MONTH_SHORT_STRINGS[] = LocaleUtils.getShortMonths();
    
    private final static String DAY_STRINGS[] = LocaleUtils.getLongDays();
    private final static String DAY_SHORT_STRINGS[] = LocaleUtils.getShortDays();
    private final static String AMPM_STRINGS[] = LocaleUtils.getAMPM();
    private final static String ERA_STRINGS[] = LocaleUtils.getEras();
    
    private int mFirstDayOfWeek = LocaleUtils.getFirstDayOfWeek();
    private String []
    mLocaleMonthStrings = MONTH_STRINGS;
    
    private String mLocaleShortMonthStrings[] = MONTH_SHORT_STRINGS;
    private String mLocaleDayStrings[] = DAY_STRINGS;
    private String mLocaleShortDayStrings[] = DAY_SHORT_STRINGS;
    private String mLocaleAMPMStrings[] = AMPM_STRINGS;
    private String mLocaleEraStrings[] = ERA_STRINGS;
    
    
    
    //UNIX time of 01-01-2000
    private final static int DANGER_TO_UNIX_SECONDS = 946684800;
    
    
    /** Creates a new instance of Date */
    
    public Date()
    {
        mTimeZone = TimeZone.getDefault();
        setToday();
    }
    
    public Date(TimeZone timeZone)
    {
        mTimeZone = timeZone;
        setToday();
    }
    
    /**
     * 
        Constructs a Date with the given date (Year is absolute year e.g. 1999, month is (1-12),
        day is 1-31), time set to 00:00:00.
     */
    
    public Date(int year, int month, int day)
    {
        mTimeZone = TimeZone.getDefault();
        
        mYear = year;
        mDay = day;
        setMonth(month);
        
        mTime = 0;
        
    }
    
    
    /**
     * Constructs a new Date from the given UNIX time in GMT.
     * Converted to local time zone.
     */
    
    public Date(int unixSeconds)
    {
        mTimeZone = TimeZone.getDefault();
        setUnixTimeGMT(unixSeconds);
    }
    
    
    public Date(int unixSeconds, TimeZone timeZone)
    {
        mTimeZone = timeZone;
        setUnixTimeGMT(unixSeconds);
    }
    

    public Date(Date other)
    {
        set(other);
    }
    

    public void set(Date other)
    {
        mJulianDays = other.mJulianDays;
        mTime = other.mTime;
        mDay = other.mDay;
        mMonth = other.mMonth;
        mYear = other.mYear;
        mTimeZone = other.mTimeZone;
    }
    

    /**
        Set date (time set to 00:00:00)
     */
    public void set(int year, int month, int day)
    {
        mYear = year;
        mDay = day;
        setMonth(month);
        
        mTime = 0;
    }
    
    public void setTimeZone(TimeZone timeZone)
    {
        mTimeZone = timeZone;
    }
    
    public TimeZone getTimeZone()
    {
        return mTimeZone;
    }
    
    public int getTimeZoneOffset()
    {
        
        // The local seconds are counted from 1970-01-01 (Julian day 2440588), so this value can go
        // straight into TimeZone.getOffset as milliseconds.
        int jdays = (mJulianDays - BASE_UNIX_REF_TIME_JD);
        long seconds = mTime;
        
        seconds = jdays*(long)SECONDS_PER_DAY + seconds;
        
        int offsetSeconds = 0;
        
        if (null != mTimeZone)
        {
            offsetSeconds = mTimeZone.getOffset();
            
            // look up the offset again at the GMT time, in case daylight saving differs there
            int updatedOffsetSeconds = mTimeZone.getOffset((seconds - offsetSeconds) * 1000L);
            
            if (offsetSeconds != updatedOffsetSeconds)
            {
                offsetSeconds = updatedOffsetSeconds;
            }
        }
        
        return offsetSeconds;
    }


    
    /**
     * Set the Date and time from the current local time as returned by
     * the system.
     */
    public void setToday()
    {
        int dangerSeconds = Hardware.getDate();
        setDangerTimeGMT(dangerSeconds);
    }
    
    /**
     * Set the Date and time from the current local time as returned by
     * the system.
     * Converts to local timezone.
     */
    public void setToday(TimeZone timeZone)
    {
        mTimeZone = timeZone;
        setToday();
    }
    
    /**
     * Set the Date and time from the given daNGER time in GMT (as returned by
     * Hardware.getDate()), converted to the local time zone.
     */
    
    public void setDangerTimeGMT(int dangerSeconds)
    {
        long unixSeconds = dangerSeconds + DANGER_TO_UNIX_SECONDS;
        
        try
        {
            dangerSeconds += mTimeZone.getOffset(unixSeconds * 1000L);
        }
        catch (NullPointerException e)
        {
            // no time zone, keep GMT
        }
        
        // Integer division truncates toward zero, so a negative local time lands on the day after
        // its true day; mJulianDays must be set before convertToGregorian reads it.
        mJulianDays = BASE_DANGER_REF_TIME_JD + (dangerSeconds / SECONDS_PER_DAY);
        
        convertToGregorian();
        
        // setTime only moves mTime and mJulianDays, so it has to run after convertToGregorian has
        // filled in the day, month and year.
        setTime(dangerSeconds % SECONDS_PER_DAY);                
    }
    
    public int getDangerTimeGMT()
    {
        int julianSeconds = (mJulianDays - BASE_DANGER_REF_TIME_JD);
        int seconds = mTime;
        // This reverses setDangerTimeGMT by taking off the zone offset for this date. The int
        // product overflows for dates about 68 years or more from 2000.
        return julianSeconds*SECONDS_PER_DAY - getTimeZoneOffset() + seconds;        
    }
    
    public void setDangerTimeLocal(int danger_time)
    {
        mJulianDays = BASE_DANGER_REF_TIME_JD + (danger_time / SECONDS_PER_DAY);
        convertToGregorian();
        setTime(danger_time % SECONDS_PER_DAY);
    }
    
    public int getDangerTimeLocal()
    {
        int julianSeconds = (mJulianDays - BASE_DANGER_REF_TIME_JD);        
        return julianSeconds*SECONDS_PER_DAY + mTime;
    }
    
    
    /**
     * Set the Date and time from the given unix time. Adjusts to
     * the local time zone.
     */
    
    public void setUnixTimeGMT(int unixSeconds)
    {
        try
        {
            // A null time zone throws here and the catch keeps the value as GMT. For example,
            // unixSeconds 0 with offset -3600 becomes -3600, the last hour of Julian day 2440587.
            unixSeconds += mTimeZone.getOffset(((long)unixSeconds) * 1000L);
        }
        catch (NullPointerException e)
        {
            // no time zone, keep GMT
        }
        
        // This works like setDangerTimeGMT but starts from the Unix epoch.
        mJulianDays = BASE_UNIX_REF_TIME_JD + (unixSeconds / SECONDS_PER_DAY);
        
        convertToGregorian();
        
        setTime(unixSeconds % SECONDS_PER_DAY);        
    }
    
    
    static int getCurrentUnixTimeGMT()
    {        
        return Hardware.getDate() + DANGER_TO_UNIX_SECONDS;
    }
    
    
    /**
     * Get current date as UNIX time stamp.
     * Adjusts local time zone to GMT.
     */
    public int getUnixTimeGMT()
    {
        int julianSeconds = (mJulianDays - BASE_UNIX_REF_TIME_JD);
        int seconds = mTime;
        return julianSeconds*SECONDS_PER_DAY - getTimeZoneOffset()  + seconds;
    }
    
    
    /**
     * Set to local time and date from the given unix time stamp. No
     * time zone adjustment.
     */
    public void setUnixTimeLocal(int unixSeconds)
    {       
        mJulianDays = BASE_UNIX_REF_TIME_JD + (unixSeconds / SECONDS_PER_DAY);
        
        convertToGregorian();
        
        mTime = unixSeconds % SECONDS_PER_DAY;                
    }
    
    /**
     * Gets current date as UNIX time stamp without time zone recalculation
     */
    public int getUnixTimeLocal()
    {
        int julianSeconds = (mJulianDays - BASE_UNIX_REF_TIME_JD);
        int seconds = mTime;
        return julianSeconds * SECONDS_PER_DAY  + seconds;
    }
    
    
    /**
     * This method changes the month, day, AM/PM and era strings to the
     * given locale.
     *
     * @param locale the locale name, e.g. en_US
     */
    public void setLocale(String locale)
    {
        mLocaleMonthStrings = LocaleUtils.getLongMonths(locale);
        mLocaleShortMonthStrings = LocaleUtils.getShortMonths(locale);
        mLocaleDayStrings = LocaleUtils.getLongDays(locale);
        mLocaleShortDayStrings = LocaleUtils.getShortDays(locale);
        mLocaleAMPMStrings = LocaleUtils.getAMPM(locale);
                
        mLocaleEraStrings = LocaleUtils.getEras(locale);
        
    }
    
    
    /**
     * Returns (local) Daylight Saving Time status of the Date
     * @return {@code true} if the Date is in daylight saving time of its time zone
     */
    
    public boolean inDaylightTime()
    {
        if (mTimeZone == null)
            return false;
        
        if (!mTimeZone.useDaylightTime())
            return false;
        
        // This uses the GMT instant, so the daylight saving rule is checked at the moment the date
        // actually refers to.
        return mTimeZone.inDaylightTime(getUnixTimeGMT() * 1000L);
    }
    
    
    public boolean equals(Date other)
    {
        return (other.mJulianDays == this.mJulianDays &&
                other.mTime == this.mTime);
    }


    
    /**
     * Standard equals.  Returns true if both Dates have the same
     * value, regardless of locale and time zones.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        
        if (!(obj instanceof Date))
            return false;
        
        Date other = (Date) obj;
        
        return (other.mJulianDays == this.mJulianDays &&
                other.mTime == this.mTime);
    }       
    


    /**
     * Returns a hash code for this date.
     */
    @Override
    public int hashCode()
    {
        // The hash uses the same two fields as equals, so equal dates give equal hashes.
        int result = 17;
        result = 37 * result + mJulianDays;
        result = 37 * result + mTime;
        return result;
    }


    public int compareTo(Date other)
    {
        // Ordering and equality look only at mJulianDays and mTime. Two dates in different time
        // zones with the same wall time compare as equal.
        if (this.mJulianDays > other.mJulianDays)
        {
            return 1;
        }
        
        if (this.mJulianDays < other.mJulianDays)
        {
            return -1;
        }
        
        if (this.mTime > other.mTime)
        {
            return 1;
        }
        
        if (this.mTime < other.mTime)
        {
            return -1;
        }
        

        return 0;
    }

    /**
     * Get seconds value for this Date.
     */
    public int getSeconds() 
    {
        return mTime%SECONDS_PER_MINUTE;
    }
    
    
    /**
     * Get minutes value for this Date.
     */
    public int getMinutes()
    {
        return (mTime%3600)/SECONDS_PER_MINUTE;
    }
    
    /**
     * Get hours value for this Date.
     */
    public int getHours()
    {
        return (mTime/3600);
    }
    
    
    /**
     * Get day value for this Date.
     */
    public int getDay()
    {
        return mDay;
    }
    
    
    /**
     * Get month value for this Date.
     */
    public int getMonth()
    {
        return mMonth;
    }
    
    
    /**
     * Get year value for this Date.
     */
    public int getYear()
    {
        return mYear;
    }
    
    /**
     * Get time value for this Date (in seconds).
     */
    public int getTime()
    {
        return mTime;
    }
    
    /**
     * Set the seconds value of this Date.
     */
    public void setSeconds(int sec)
    {
        setTime(sec + (mTime - getSeconds()));
    }
    
    /**
     * Add the number of seconds to this Date.
     */
    public void addSeconds(int sec)
    {
        setTime(mTime + sec);
    }
    
    /**
     * Set the minutes value of this Date.
     */
    public void setMinutes(int min)
    {
        setTime((min*SECONDS_PER_MINUTE) + (mTime - getMinutes()*SECONDS_PER_MINUTE));
    }
    
    /**
     * Add the number of minutes to this Date.
     */
    public void addMinutes(int min)
    {
        setTime(mTime + (min*SECONDS_PER_MINUTE));
    }
    
    
    /**
     * Set the hours value of this Date.
     */
    public void setHours(int hrs)
    {
        setTime((hrs*SECONDS_PER_HOUR) + (mTime - getHours()*SECONDS_PER_HOUR));
    }
    
    /**
     * Add the number of hours to this Date.
     */
    public void addHours(int hrs)
    {
        setTime(mTime + (hrs*SECONDS_PER_HOUR));
    }
    
    
    /**
     * Set the day of month value (1st of month = 1) of this Date.
     */
    public void setDay(int day)
    {
        // This moves by the day difference on the Julian count, so a day outside the month rolls
        // into the next or previous month. For example, day 32 in January gives February 1.
        mJulianDays += (day-mDay);
        convertToGregorian();
    }
    
    
    /**
     * Add the nunber of days to this Date.
     */
    public void addDays(int day)
    {
        mJulianDays += day;
        convertToGregorian();
    }
    
    
    /**
     * Set the month value (January = 1) of this Date.
     */
    public void setMonth(int month)
    {
        // Month 0 means December of the previous year and -1 means November. The year goes back by
        // month/12 + 1, so 0 gives 12 with year - 1, and -12 gives 12 with year - 2.
        if (month < 1)
        {
            // months back from December of the previous year
            month = -month;
            mMonth = 12 - (month % 12);
            mYear -= ((month / 12) +1);
        }
        else if (month > 12)
        {
            // The month is shifted to a 0-based value before the modulo. For example, 13 becomes
            // January of year + 1 and 24 becomes December of year + 1.
            --month;
            mMonth = (month % 12) + 1;
            mYear += (month / 12);
        }
        else
        {
            mMonth = month;
        }
        // The day is clamped to the length of the new month before the Julian day is recomputed.
        // For example, January 31 plus one month gives February 28, or February 29 in a leap year.
        adjustDays();
        mJulianDays = convertToJulianDays();
    }
    
    
    /**
     * Add the number of months to this Date.
     */
    public void addMonths(int mon)
    {
        // This uses the same wrap rules as setMonth, applied to the current month plus mon.
        int tempMonth = mMonth + mon;
        if (tempMonth < 1)
        {
            // months back from December of the previous year
            tempMonth = -tempMonth;
            mMonth = 12 - (tempMonth % 12);
            mYear -= ((tempMonth / 12) + 1);
        }
        else if (tempMonth > 12)
        {
            --tempMonth;
            mMonth = (tempMonth % 12) + 1;
            mYear += (tempMonth / 12);
        }
        else
        {
            mMonth = tempMonth;
        }
        adjustDays();
        mJulianDays = convertToJulianDays();
    }
    
    
    /**
     * Set the year value of this Date (Note: year is absolute
     * e.g. 1999).
     */
    public void setYear(int year)
    {
        mYear = year;
        adjustDays();
        mJulianDays = convertToJulianDays();
    }
    
    /**
     * Add the number of years to this Date.
     */
    public void addYears(int year)
    {
        mYear += year;
        adjustDays();
        mJulianDays = convertToJulianDays();
    }
    
    /**
     * Set the time value of this Date.
     */
    public void setTime(int hour, int min, int sec)
    {
        setTime((hour * SECONDS_PER_HOUR) +
                (min*SECONDS_PER_MINUTE) +
                sec);
    }
    

    public void setTime(int sec)
    {
        if (sec < 0)
        {
            // sec is negative, so (sec + 1 - 86400) / 86400 rounds toward zero and gives at least
            // one day back. For example, -10 gives -1, -86400 gives -1 and -86401 gives -2.
            setDay(getDay() + ((sec + 1 - SECONDS_PER_DAY) / SECONDS_PER_DAY));
            // For a negative sec this gives mTime in 0..86399. For example, sec -10 moves back one
            // day and gives 86390. When sec is a whole number of days, such as -86400, this goes
            // back one day and mTime becomes 0.
            mTime = ((sec % SECONDS_PER_DAY) + SECONDS_PER_DAY) % SECONDS_PER_DAY;
        }
        else if (sec < SECONDS_PER_DAY)
        {
            mTime = sec;
        }
        else
        {
            // The day is moved through setDay, so mDay, mMonth and mYear follow the new Julian
            // day.
            setDay(getDay() + (sec / SECONDS_PER_DAY));
            mTime = (sec % SECONDS_PER_DAY);
        }
    }
    
    /**
     * True if the Date is on a leap year.
     */
    public boolean isLeapYear()
    {
        return ((mYear % 4 == 0) && (mYear % 100 != 0)) || (mYear%400 == 0);
    }
    
    
    /**
     * Gets the string representation of the seconds.
     */

    public String getSecondsString()
    {
        int tempSecond = getSeconds();
        String secString = "";
        if (tempSecond < 10)
        {
            secString += "0";
        }
        return secString + String.valueOf(tempSecond);
    }
    
    
    /**
     * Gets the string representation of the minutes.
     */
    public String getMinutesString()
    {
        int minutes  = getMinutes();
        String minuteString = "";
        if (minutes < 10)
        {
            minuteString += "0";
        }
        return minuteString + String.valueOf(minutes);
    }
    
    /**
     * Hour 0 shows as 12 and hours 13 to 23 show as 1 to 11. Hour 12 stays 12.
     */
    public String get12HourString()
    {
        int hours = getHours();
        if(hours > 12)
            hours -= 12;
        else if(hours < 1)
            hours = 12;

        return String.valueOf(hours);
    }
    
    /**
     * Gets the string representing the AM or PM.
     */
    public String getAMPMString()
    {
        if( getHours() < 12 )
            return mLocaleAMPMStrings[0];
        else
            return mLocaleAMPMStrings[1];
        
    }
    
    public String getEraString()
    {
        
        // Index 1 of the era strings is used for years after 0, and index 0 for year 0 and
        // earlier.
        if (this.getYear() > 0)
            return mLocaleEraStrings[1];
        else
            return mLocaleEraStrings[0];
        
    }
    
    /**
     * Gets the string representing the month.
     */
    public String getMonthString()
    {
        return mLocaleMonthStrings[mMonth-1];
        
    }
    
    
    /**
     * Gets the string representing the given month in the default locale.
     */
    public static String getMonthString(int month)
    {
        return MONTH_STRINGS[month - 1];
    }


    /**
     * Gets the string representing the abbreviated month.
     */
    public String getShortMonthString()
    {
        
            return mLocaleShortMonthStrings[mMonth-1];
    }

    
    /**
     * Gets the string representing the abbreviated given month in the default locale.
     */
    public static String getShortMonthString(int month)
    {
        return MONTH_SHORT_STRINGS[month - 1];
    }
    /**
     * Gets the string representing the day.
     */
    public String getDayString()
    {
        int tempDay = getDayOfWeek();
        // week starts on Monday
        if (mFirstDayOfWeek == 2)
        {
             // getDayOfWeek already counts from Monday here, and adding 1 turns it back into a
             // Sunday-based index into the day names.
             tempDay = (tempDay + 1) % 7;
        }
        return mLocaleDayStrings[tempDay];
    }
    
    
    /**
     * Gets the string representing the given day in the default locale.
     */
    public static String getDayString(int day)
        {
          if (LocaleUtils.getFirstDayOfWeek() == 2)
        {
             day = (day + 1) % 7;
        }
        return DAY_STRINGS[day];
    }
    
    
    /**
     * Gets the string representing the abbreviated day.
     */
     public String getShortDayString()
    {
        int tempDay = getDayOfWeek();
        if (mFirstDayOfWeek == 2)
        {
             tempDay = (tempDay + 1) % 7;
        }
        return mLocaleShortDayStrings[tempDay];
    }
    
    
    /**
     * Gets the string representing the abbreviated given day in the default locale.
     */
    public static String  getShortDayString(int day)
    {
            
            
        if (LocaleUtils.getFirstDayOfWeek() == 2)
        {
             day = (day + 1) % 7;
        }
          return DAY_SHORT_STRINGS[day];
    }
    
   public String getShortYearString() 
    {
            // Only the last two digits are kept, so 1999 gives "99". Negative years keep the sign
            // only when they have one digit, for example "-5".
            String edittedString = "" + mYear;
            int length = edittedString.length();
            
            if (length > 2) 
            {
                    edittedString = edittedString.substring(length-2);
            }

            return edittedString;
    }
    

    private void adjustDays()
    {
        // MONTH_TOTALS[m] is the number of days before month m in a common year, and entry 0 pads
        // the table for 1-based months. The difference of next and current gives the month length,
        // for example index 3 minus index 2 gives 28.
        int maxDay = (MONTH_TOTALS[mMonth+1] - MONTH_TOTALS[mMonth]);
        
        if (mMonth == 2 && isLeapYear())
        {
            ++maxDay;
        }
        
        while (mDay > maxDay)
        {
            --mDay;
        }

    }
    
    
    /**
     * This is the integer Julian-day-to-Gregorian conversion. It relies on Java int division and
     * only works for positive day numbers. For example, 2451545 gives 2000-01-01.
     */
    private void convertToGregorian()
    {

        int j = mJulianDays + 68569;
        int y = 4*j/146097;
        j = j - (146097*y + 3)/4;
        int year = 4000*(j+1)/1461001;
        j = j - 1461*year/4 + 31;
        int m = 80*j/2447;
        mDay = j - 2447*m/80;
        j = m/11;
        mMonth = (m+2) - (12*j);
        mYear = 100*(y-49) + year + j;
    
        
    }

    
    /**
     * January and February count as months 13 and 14 of the previous year, so leap days fall at
     * the end of that year. For example, 2000-01-01 gives 2451545.
     */
    private int convertToJulianDays()
    {
        int m = mMonth;
        
        int y = mYear;        
        
        if (m < 3)
        {
            m += 12;
            y--;
        }
        
        return
        mDay +
        (153*m - 457)/5 +
        365*y +
        y/4 - y/100 +
        y/400 + 1721119;
    }
    
    /**
     * Get the day of the week, counted from the locale's first day of the week.
     */
    
    public int getDayOfWeek()
    {
        // week starts on Sunday
        if (mFirstDayOfWeek == 1)
        {
            // Julian day modulo 7 gives 0 for Monday, so adding 1 gives 0 for Sunday. For example,
            // 2451545, a Saturday, gives 6.
            return  ((mJulianDays + 1) % 7);
        }
        else
        {
            return (mJulianDays % 7);   
        }
    }
    
    
    /**
     * Get the day of the week, starting with Sunday.
     */
    public int getDayOfWeekFromSunday()
    {
        // making all the calc in int for consistency
        int sundayFactor = 1;
        return (((mJulianDays + sundayFactor) % 7));
    }
    
    
    /**
     * Get the total days between two dates.
     */
    
    public int getDaysBetween(Date oldDate)
    {
        return mJulianDays - oldDate.mJulianDays;
    }
    
    
    /**
     * Returns the maximum number of days in the month of the supplied date.
     */
    public int getDaysInMonth()
    {
        int maxDay = (MONTH_TOTALS[mMonth+1] - MONTH_TOTALS[mMonth]);
        
        if (mMonth == 2 && isLeapYear())
        {
            ++maxDay;
        }
        
        return maxDay;
        
    }
    
    
    /**
     * Returns the most days the month can have in any year, counting
     * February as 29 days.
     */
    
    public int getMaxDaysInMonth()
    {
        int maxDay = (MONTH_TOTALS[mMonth+1] - MONTH_TOTALS[mMonth]);
        
        if (mMonth == 2)
        {
            ++maxDay;
        }
        
        return maxDay;
        
    }
    
    
    /**
     * Return the ordinal day of the month - i.e. the first, second, third, fourth... of the month (1-5).
     */
    public int getOrdinalDayOfMonth()
    {
        // This is the week of the month that holds the day, from 1 to 5. For example, days 1 to 7
        // give 1 and day 8 gives 2.
        return (mDay % 7 != 0) ? mDay/7 + 1: mDay/7;
        
    }
}
