/*
 * Builds a BDAY line with a value=date parameter, writing the date as year-MM-DD.
 */
package danger.io.obex;

class BirthdayField extends VCardField
{
    public BirthdayField(int month, int day, int year)
        {
        StringBuilder s = new StringBuilder();
        mTag = kBirthdayTag;
        s.append(year);
        s.append('-');
        // One-digit months and days get a leading zero: month 3, day 7, year 1980 gives
        // 1980-03-07.
        if (month < 10)
            s.append('0');
        s.append(month);
        s.append('-');
        if (day < 10)
            s.append('0');
        s.append(day);
        addValue(s.toString());
        addParam("value", "date");
        }
}
