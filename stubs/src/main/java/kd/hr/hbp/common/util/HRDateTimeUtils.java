package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

/** Stand-in for the platform's date helper; hands on to java.text and java.util.Calendar. */
public class HRDateTimeUtils {
    private static final String DAY = "yyyy-MM-dd";

    public static Date getNowDate() {
        return new Date();
    }

    /** The platform's end of time, 2999-12-31. */
    public static Date getSysMaxDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2999, Calendar.DECEMBER, 31);
        return c.getTime();
    }

    public static String format(Date date) {
        return format(date, DAY);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, text != null && text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : DAY);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    public static Date localDate2Date(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date addDay(Date date, long days) {
        return add(date, Calendar.DAY_OF_MONTH, (int) days);
    }

    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }

    public static boolean isAfterNow(Date date) {
        return date != null && date.after(new Date());
    }

    public static boolean isBeforeOrEqualNow(Date date) {
        return date != null && !date.after(new Date());
    }

    /** True when a is on an earlier day than b. */
    public static boolean dayBefore(Date a, Date b) {
        return format(a).compareTo(format(b)) < 0;
    }

    public static boolean dayEquals(Date a, Date b) {
        return a != null && b != null && format(a).equals(format(b));
    }
}
