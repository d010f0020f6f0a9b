/*
 * Formats a Date as text with a pattern supplied by the caller.
 */
package kd.sihc.soebs.business.common.constants;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 *
 */
public class SOEBSDateUtils {

    /**
     * 按格式将日期转为字符串
     *
     * @param date    日期
     * @param pattern 格式，如 yyyy.MM
     * @return 格式化后的字符串
     */
    public static String getFormatTimeByDate(Date date, String pattern) {
        // A new SimpleDateFormat is built on each call, so no formatter state is shared between
        // calls or threads.
        return new SimpleDateFormat(pattern).format(date);
    }
}
