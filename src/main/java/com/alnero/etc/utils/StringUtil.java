package com.alnero.etc.utils;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * Pads every single-digit part of a date-time with a zero, so "2017-7-1 8:39:09" becomes
     * "2017-07-01 08:39:09", the form PassMsgEntity.getLongDate parses.
     */
    public static String formatWithZero(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        return dateTime.replaceAll("(?<!\\d)(\\d)(?!\\d)", "0$1");
    }
}
