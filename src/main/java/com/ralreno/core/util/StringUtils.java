package com.ralreno.core.util;

import android.content.Context;

/**
 * String helpers shared by the app and the IM layer.
 */
public class StringUtils {

    /** True for null or "" (callers trim first where blanks count as empty). */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    /** null becomes "", anything else is returned as it is. */
    public static String repNull(String str) {
        return str == null ? "" : str;
    }

    /** Length of the text, 0 for null. */
    public static int length(String str) {
        return str == null ? 0 : str.length();
    }

    /** The search word as typed, without leading and trailing blanks. */
    public static String subString(String str) {
        return str == null ? null : str.trim();
    }

    /** A phone number without the spaces and dashes that contact books put in it. */
    public static String timePhoneNum(String mobile) {
        return mobile == null ? null : mobile.replaceAll("[\\s-]", "");
    }

    /** As timePhoneNum, and without the domestic country code (+86 / 0086). */
    public static String timePhoneNumWithNN(String mobile) {
        String m = timePhoneNum(mobile);
        if (m != null) {
            if (m.startsWith("+86")) {
                m = m.substring(3);
            } else if (m.startsWith("0086")) {
                m = m.substring(4);
            }
        }
        return m;
    }

    /** Index letter of a sort key: its first letter upper-cased, "#" when that is not A-Z. */
    public static String getAlpha(String str) {
        if (isNull(str)) {
            return "#";
        }
        char c = Character.toUpperCase(str.trim().isEmpty() ? '#' : str.trim().charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** Chat ids of people are phone numbers; any other id is a public account. */
    public static boolean isPublicAccount(String id) {
        return !isNull(id) && !id.matches("\\+?\\d+");
    }

    /** Drops the characters that XML (and so an XMPP stanza) cannot carry. */
    public static String checkXmlChar(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
                    || Character.isSurrogate(c) || (c >= 0xE000 && c <= 0xFFFD)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Id of the string resource with this name, 0 when there is none. */
    public static int getStringIdx(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
