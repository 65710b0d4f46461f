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
        String pattern = "yyyy" + quote(dateSep) + "MM" + quote(dateSep) + "dd HH" + quote(timeSep) + "mm" + quote(timeSep) + "ss";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * Quotes text as a literal for SimpleDateFormat; empty text gives an empty string. Text made
     * only of quotes stays unwrapped, as "''''" would read as two literal quotes, not one.
     */
    private static String quote(String text) {
        return text.replace("'", "").isEmpty() ? text.replace("'", "''") : "'" + text.replace("'", "''") + "'";
    }
}
