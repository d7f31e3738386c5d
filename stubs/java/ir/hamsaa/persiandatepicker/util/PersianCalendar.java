// Stand-in for the Persian date picker library's PersianCalendar (ir.hamsaa.persiandatepicker.util): a Jalali
// date over a Gregorian one, converted by day count with the 33-year leap rule.
package ir.hamsaa.persiandatepicker.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The library's PersianCalendar extends GregorianCalendar. This one only wraps a Calendar, so none
 * of Calendar's methods can be called on it.
 */
public class PersianCalendar {

    private static final long DAY_MILLIS = 86400000L;
    // 1 Farvardin of year y falls on day EPOCH + 365 * y + (8 * y + 21) / 33 counted from 1970-01-01.
    private static final long EPOCH = -492633;

    private final Calendar mCalendar = new GregorianCalendar();
    private int mYear;
    private int mMonth;
    private int mDay;

    public PersianCalendar() {
        Calendar utc = utc();
        utc.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        long day = utc.getTimeInMillis() / DAY_MILLIS;
        mYear = (int) ((day - EPOCH) * 33 / 12053);
        while (yearStart(mYear + 1) <= day) {
            mYear++;
        }
        while (yearStart(mYear) > day) {
            mYear--;
        }
        int dayOfYear = (int) (day - yearStart(mYear));
        mMonth = dayOfYear < 186 ? dayOfYear / 31 + 1 : (dayOfYear - 6) / 30 + 1;
        mDay = dayOfYear - daysBeforeMonth(mMonth) + 1;
    }

    /** Month is 1-based; the time of day is kept. */
    public void setPersianDate(int year, int month, int day) {
        Calendar utc = utc();
        utc.setTimeInMillis((yearStart(year) + daysBeforeMonth(month) + day - 1) * DAY_MILLIS);
        mCalendar.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public static int getMonthLength(int year, int month) {
        return month < 12 ? daysBeforeMonth(month + 1) - daysBeforeMonth(month)
                : (int) (yearStart(year + 1) - yearStart(year)) - daysBeforeMonth(12);
    }

    public Date getTime() {
        return mCalendar.getTime();
    }

    public int getPersianYear() {
        return mYear;
    }

    public int getPersianMonth() {
        return mMonth;
    }

    public int getPersianDay() {
        return mDay;
    }

    public String getPersianShortDateTime() {
        return String.format(Locale.US, "%d/%02d/%02d %02d:%02d:%02d", mYear, mMonth, mDay,
                mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.SECOND));
    }

    private static long yearStart(int year) {
        return EPOCH + 365L * year + (8 * year + 21) / 33;
    }

    private static int daysBeforeMonth(int month) {
        return (month - 1) * 30 + Math.min(month - 1, 6);
    }

    private static Calendar utc() {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        return utc;
    }
}
