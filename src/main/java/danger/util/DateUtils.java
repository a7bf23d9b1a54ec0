package danger.util;

import danger.internal.Date;
import danger.system.Settings;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * DateUtils contains utility functions for parsing and converting
 * Danger dates (danger.internal.Date objects).
 *
 */
public final class DateUtils {
    private DateUtils() { }

    /**
     * Returns the clock format from the system settings.
     */

    public static int getClockFormat() {
        return Settings.getTimeFormat();
    }


    public final static long dangerSecToUnixMillis(final int dangerTimeSec) {
        // Converts from the Danger epoch by adding the fixed offset in seconds before scaling to
        // milliseconds.
        return (((long) dangerTimeSec) +  DANGER_TO_UNIX_SEC) * 1000L;
    }
    
    public final static int unixMillisToDangerSec(final long unixTimeMillis) {
        // Integer division truncates toward zero, so times before 1970 round toward the epoch.
        return (int)(unixTimeMillis / kMillisPerSecond - DANGER_TO_UNIX_SEC);
    }

    /**
     * Converts an rfc-822-format date string to a Danger date timestamp.
     */
    public final static int rfc822DateToTimeStamp(final String dateString)
    {
        return rfc822DateToTimeStamp(dateString, ' ');
    }
    
    /**
     * Converts an rfc-822-format date string to a Danger date timestamp.
     * The separator character is used to parse the date.
     */
    public final static int rfc822DateToTimeStamp(final String dateString, char separator)
    {
        Calendar dateRep = Calendar.getInstance();
        int day = 0;
        int month = 0;
        int year = 0;
        int hours = 0;
        int mins = 0;
        int secs = 0; // default if absent
        int offset = 0;
        long javaMillis;
        int leftPos = 0;
        int rightPos = 0;

        // make sure we have a string to parse
        if (StringUtils.isEmpty(dateString))
        {
            // 0 also means failure throughout this class, so a parse error cannot be told apart
            // from the epoch value.
            return 0;
        }

        // parse the date, in exception handling to protect against stray dates
        try
        {
            // first, skip over the day of week, if present
            leftPos = dateString.indexOf(',');
            if (-1 == leftPos)
            {
                leftPos = 0;
            }
            else
            {
                leftPos++;
            }

            // find the beginning of the date => beginnin of day
            leftPos = skipWhitespace(dateString, leftPos);

            // get the day
            rightPos = dateString.indexOf(separator, leftPos);
            // A missing separator makes indexOf return -1 and substring throw, which the catch
            // turns into 0.
            day = StringUtils.toInt(dateString.substring(leftPos, rightPos));

            // get the month
            leftPos = rightPos + 1;
            rightPos = leftPos + 3; // 3 letters to the month name
            month = monthStringToInt(dateString.substring(leftPos, rightPos));

            // get the year
            leftPos = rightPos + 1;
            rightPos = dateString.indexOf(separator, leftPos);
            year = normalizeYear(StringUtils.toInt(dateString.substring(leftPos, rightPos)));

            // get the hours
            leftPos = rightPos + 1;
            rightPos = leftPos + 2; // 2 digits to the hours
            hours = StringUtils.toInt(dateString.substring(leftPos, rightPos));

            // get the mins
            leftPos = rightPos + 1;
            rightPos = leftPos + 2; // 2 digits to the minutes
            mins = StringUtils.toInt(dateString.substring(leftPos, rightPos));

            // get the secs, if seconds present
            if (-1 == dateString.indexOf(':', leftPos))
            {
                secs = 0;
            }
            else
            {
                leftPos = rightPos + 1;
                rightPos = leftPos + 2; // 2 digits to the seconds
                secs = StringUtils.toInt(dateString.substring(leftPos, rightPos));
            }

            // get the offset from GMT
            leftPos = rightPos + 1;
            offset = rfc822TimeZoneToOffset(dateString.substring(leftPos));

            // fill in the calendar
            TimeZone gmt = TimeZone.getTimeZone("GMT");
            // The raw offset is set on the zone object that getTimeZone returns, so the date
            // fields are read in the sender's zone.
            gmt.setRawOffset(offset);
            dateRep.setTimeZone(gmt);
            dateRep.set(Calendar.YEAR, year);
            dateRep.set(Calendar.MONTH, month);
            dateRep.set(Calendar.DAY_OF_MONTH, day);
            dateRep.set(Calendar.HOUR_OF_DAY, hours);
            dateRep.set(Calendar.MINUTE, mins);
            dateRep.set(Calendar.SECOND, secs);
        }
        catch (Exception e)
        {
            return 0;
        }

        javaMillis = dateRep.getTime().getTime();
        // Seconds since 1970 are returned as is, with no Danger epoch shift, unlike
        // unixMillisToDangerSec.
        return (int)(javaMillis / kMillisPerSecond);
    }


    /**
     * Converts an rfc-822 timezone to milliseconds.
     */
    public final static int rfc822TimeZoneToOffset(final String timeZone)
    {
        int offset;
        int leftPos;
        int rightPos;
        int msecs;
        int hours;
        int mins;
        String tz = StringUtils.trimWhitespace(timeZone);

        if (tz.equals("GMT"))
        {
            offset = 0;
        }
        else if (tz.equals("UTC"))
        {
            offset = 0;
        }
        else if (tz.equals("Z"))
        {
            offset = 0;
        }
        else if (tz.equals("EST"))
        {
            offset = -5 * 60 * 60 * 1000;
        }
        else if (tz.equals("EDT"))
        {
            offset = -4 * 60 * 60 * 1000;
        }
        else if (tz.equals("CST"))
        {
            offset = -6 * 60 * 60 * 1000;
        }
        else if (tz.equals("CDT"))
        {
            offset = -5 * 60 * 60 * 1000;
        }
        else if (tz.equals("MST"))
        {
            offset = -7 * 60 * 60 * 1000;
        }
        else if (tz.equals("MDT"))
        {
            offset = -6 * 60 * 60 * 1000;
        }
        else if (tz.equals("PST"))
        {
            offset = -8 * 60 * 60 * 1000;
        }
        else if (tz.equals("PDT"))
        {
            offset = -7 * 60 * 60 * 1000;
        }
        else
        {
            // Numeric zones must be exactly ±HHMM; any other unknown text is treated as GMT.
            if (tz.length() != 5)
            {
                return 0;
            }

            if (tz.charAt(0) == '+')
            {
                offset = 1;
            }
            else
            {
                // Any first character other than '+' is taken as negative.
                offset = -1;
            }

            leftPos = 1;
            rightPos = leftPos + 2;
            hours = StringUtils.toInt(tz.substring(leftPos, rightPos));
            leftPos = rightPos;
            rightPos = leftPos + 2;
            mins = StringUtils.toInt(tz.substring(leftPos, rightPos));
            // Example: "+0530" gives 5*3600000 + 30*60000 = 19800000 ms.
            msecs = mins * 60 * 1000 + hours * 3600 * 1000;

            offset = offset * msecs;
        }

        return offset;
    }

    /**
     * Converts a w3c-format date string to a Danger date timestamp.
     */
    public final static int w3cDateToTimeStamp(final String dateString)
    {
        Calendar dateRep = Calendar.getInstance();
        int day = 0;
        int month = 0;
        int year = 0;
        int hours = 0;
        int mins = 0;
        int secs = 0;
        int offset = 0;
        long javaMillis;
        int currentPos = 0;
        int len = 0;

        // make sure we have a string to parse
        if (StringUtils.isEmpty(dateString))
        {
            return 0;
        }

        len = dateString.length();

        // parse the date, in exception handling to protect against stray dates
        try
        {
            // parse the year value, 4 digits
            currentPos = 4; // from 0
            // Expects a fixed layout: YYYY-MM-DDThh:mm[:ss]zone, with each field read by position.
            year = StringUtils.toInt(dateString.substring(0, currentPos));

            // parse month, 2 digits, and a dash
            if (len > currentPos)
            {
                currentPos += +3; // 1 for dash, 2 for digits
                month = StringUtils.toInt(dateString.substring(currentPos - 2, currentPos)) - 1; // months go from 0..11
            }

            // parse day, 2 digits and a dash
            if (len > currentPos)
            {
                currentPos += 3; // 1 for dash, 2 for digits
                day = StringUtils.toInt(dateString.substring(currentPos - 2, currentPos));
            }

            // parse time fields if we have them
            if (len > currentPos)
            {
                // the hours and minutes
                currentPos += 6;
                hours = StringUtils.toInt(dateString.substring(currentPos - 5, currentPos - 3));
                mins = StringUtils.toInt(dateString.substring(currentPos - 2, currentPos));

                // parse the seconds if present
                if (len > currentPos)
                {
                    if (dateString.charAt(currentPos) == ':')
                    {
                        currentPos += 3;
                        secs = StringUtils.toInt(dateString.substring(currentPos - 2, currentPos));
                    }
                }

                // parse the time zone offset
                offset = w3cTimeZoneToOffset(dateString);
            }

            // fill in the calendar
            TimeZone gmt = TimeZone.getTimeZone("GMT");
            gmt.setRawOffset(offset);
            dateRep.setTimeZone(gmt);
            dateRep.set(Calendar.YEAR, year);
            dateRep.set(Calendar.MONTH, month);
            dateRep.set(Calendar.DAY_OF_MONTH, day);
            dateRep.set(Calendar.HOUR_OF_DAY, hours);
            dateRep.set(Calendar.MINUTE, mins);
            dateRep.set(Calendar.SECOND, secs);
        }
        catch (Exception e)
        {
            return 0;
        }

        javaMillis = dateRep.getTime().getTime();
        return (int)(javaMillis / kMillisPerSecond);
    }


    /**
     * Converts the timezone at the end of a w3c date string to milliseconds.
     */
    public final static int w3cTimeZoneToOffset(final String dateText)
    {
        int offset;
        int sign = 1;
        int pos = dateText.length() - 1;
        int msecs;
        int hours;
        int mins;

        // if we find 'Z' at the end, there is no change to GMT
        if (dateText.charAt(pos) == 'Z')
        {
            return 0;
        }

        // Expects ±hh:mm as the last six characters; e.g. "-07:00" gives -25200000 ms.
        pos -= 5;
        if (dateText.charAt(pos) == '+')
        {
            sign = 1;
        }
        else if (dateText.charAt(pos) == '-')
        {
            sign = -1;
        }
        else
        {
            return 0;
        }

        pos++;
        hours = StringUtils.toInt(dateText.substring(pos, pos + 2));
        pos += 3;
        mins = StringUtils.toInt(dateText.substring(pos, pos + 2));
        msecs = mins * 60 * 1000 + hours * 3600 * 1000;

        return sign * msecs;
    }

    /**
        Converts a Java date to a Danger date.
        @param jdate A Java date
        @return A corresponding Danger date
        @see #dangerDateToJavaDate
    **/
    public static Date javaDateToDangerDate(java.util.Date jdate)
    {
        // convert from milliseconds to seconds
        int dangerTimeSec = (int)(jdate.getTime() / kMillisPerSecond);
        return new Date(dangerTimeSec);
    }

    /**
        Converts a Danger date to a Java date..., preserving the GMT value.
        @param ddate A Danger date
        @return A corresponding Java date
        @see #javaDateToDangerDate
    **/
    public static java.util.Date dangerDateToJavaDate(Date ddate)
    {
        java.util.Date result = new java.util.Date();
        long unixMillis = dangerSecToUnixMillis(ddate.getDangerTimeGMT());
        result.setTime(unixMillis);
        return result;
    }

    /**
     * Returns the month index for the given month string.
     */
    private final static int monthStringToInt(final String monthStr)
    {
        if (monthStr.equalsIgnoreCase("Jan"))
        {
            return 0;
        }
        if (monthStr.equalsIgnoreCase("Feb"))
        {
            return 1;
        }
        if (monthStr.equalsIgnoreCase("Mar"))
        {
            return 2;
        }
        if (monthStr.equalsIgnoreCase("Apr"))
        {
            return 3;
        }
        if (monthStr.equalsIgnoreCase("May"))
        {
            return 4;
        }
        if (monthStr.equalsIgnoreCase("Jun"))
        {
            return 5;
        }
        if (monthStr.equalsIgnoreCase("Jul"))
        {
            return 6;
        }
        if (monthStr.equalsIgnoreCase("Aug"))
        {
            return 7;
        }
        if (monthStr.equalsIgnoreCase("Sep"))
        {
            return 8;
        }
        if (monthStr.equalsIgnoreCase("Oct"))
        {
            return 9;
        }
        if (monthStr.equalsIgnoreCase("Nov"))
        {
            return 10;
        }
        if (monthStr.equalsIgnoreCase("Dec"))
        {
            return 11;
        }

        // An unknown month name silently maps to January.
        return 0;
    }

    /**
     * Makes the given year value into something that is in the range
     * of the years that danger timestamps work in.  Two-digit years
     * above 38 become 19xx, the others 20xx.  Values above 99 are
     * assumed to be normal and are capped at 2037.
     *
     */
    private static final int normalizeYear(int year)
    {
        // Four-digit years are capped at 2037 so the seconds fit in a signed int timestamp.
        if (year > 99)
        {
            if (year > 2037)
            {
                year = 2037;
            }

            return year;
        }

        // Two-digit pivot: 39..99 become 1939..1999, and 0..38 become 2000..2038.
        if (year > 38)
        {
            year += 1900;
        }
        else
        {
            year += 2000;
        }

        return year;
    }

    private static final int skipWhitespace(final String dateCode, int field)
    {
        int pos;
        int len;

        pos = field;
        len = dateCode.length();

        // find the beginning of the field
        while ((pos < len) && Character.isWhitespace(dateCode.charAt(pos)))
        {
            pos++;
        }

        return pos;
    }

/*
 * Danger Timestamps are seconds from 1/1/2000 (GMT).
 * DANGER_TO_UNIX_SEC is the number of seconds between Jan 1, 1970 00:00:00 GMT
 * and Jan 1, 2000 00:00:00 GMT.
 * Danger Timestamp = Unix Seconds - DANGER_TO_UNIX_SEC.
 */
    private static final long DANGER_TO_UNIX_SEC = 946684800;
    
    /**
     * None of these constants is used in the code shown.
     */
    private static final int kMillisPerSecond = 1000;
    private static final int kMillisPerMinute = 1000 * 60;
    private static final int kMillisPerHour = 1000 * 60 * 60;
}
