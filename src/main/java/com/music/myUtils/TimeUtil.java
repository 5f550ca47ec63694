/*
 * Formats epoch milliseconds as a date string and a duration as minutes and seconds.
 */
package com.music.myUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtil {

    /**
     * 毫秒时间转字符串：withTime 为 true 时 "yyyy-MM-dd HH:mm:ss"，否则 "yyyy-MM-dd"
     */
    public static String getTime(boolean withTime, long millis) {
        String pattern = withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 毫秒时长转 "分:秒"，如 905000 -> "15:05"
     */
    public static String getMinAndSen(long millis) {
        long seconds = millis / 1000;
        // Minutes are not wrapped into hours: 3725000 ms is 3725 s, shown as "62:05".
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
