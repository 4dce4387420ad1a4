package com.alnero.etc.utils;

/**
 * Turns a number written in digits into Chinese numerals, e.g. "1" into "一" for "一类车".
 */
public class TransNumberUtil {
    private static final String NUMS = "零一二三四五六七八九";

    /**
     * Handles 0 to 99 ("10" gives "十", "12" gives "十二", "20" gives "二十"); any other text is
     * returned unchanged.
     */
    public static String transform(String number) {
        if (number == null || !number.matches("\\d{1,2}")) {
            return number;
        }
        int n = Integer.parseInt(number);
        if (n < 10) {
            return String.valueOf(NUMS.charAt(n));
        }
        String tens = n / 10 == 1 ? "十" : NUMS.charAt(n / 10) + "十";
        return n % 10 == 0 ? tens : tens + NUMS.charAt(n % 10);
    }
}
