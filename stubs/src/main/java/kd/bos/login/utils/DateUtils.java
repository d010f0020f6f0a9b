package kd.bos.login.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Stand-in for the platform's login date utility: formats a date as yyyy-MM-dd. */
public class DateUtils {
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
