package com.ralreno.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current time as text.
 */
public class DateUtil {

    /** Now as "yyyyMMddHHmmss". */
    public static String getDateTimeString() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** Now as "yyyy" d "MM" d "dd HH" t "mm" t "ss", e.g. ("-", ":") gives "2014-05-06 07:08:09". */
    public static String getFullDateTimeString(String dateSep, String timeSep) {
        String pattern = "yyyy'" + dateSep + "'MM'" + dateSep + "'dd HH'" + timeSep + "'mm'" + timeSep + "'ss";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
