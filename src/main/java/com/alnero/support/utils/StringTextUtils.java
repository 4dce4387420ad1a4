/*
 * Wraps a string in a SpannableString whose full length gets one foreground color, one absolute
 * text size in dp, and StyleSpan style 0, which is Typeface.NORMAL. formatTextString fixes these
 * to grey #666666 and 12dp, while formatTextStringForDialog takes the color and size from the
 * caller.
 */
package com.alnero.support.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * 
 * SpannableString进行格式化文字显示颜色，大小， 粗体，斜体等
 * 
 */
public class StringTextUtils {
    public static SpannableString formatTextString(String str) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#666666")), 0,
                spannableString.length(), Spanned.SPAN_POINT_MARK);
        // The true flag makes the size count in density-independent pixels, so 12 is drawn as 12dp
        // and not as 12 raw pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0,
                spannableString.length(), Spanned.SPAN_POINT_MARK);
        spannableString.setSpan(new StyleSpan(0), 0, spannableString.length(),
                Spanned.SPAN_POINT_MARK);
        return spannableString;
    }

    /**
     * color is a packed ARGB int, such as one from Color.parseColor, not a resource id; size is in
     * dp, as in the method above.
     */
    public static SpannableString formatTextStringForDialog(String str, int color,
            int size) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(
                new ForegroundColorSpan(color), 0,
                spannableString.length(), Spanned.SPAN_POINT_MARK);
        spannableString.setSpan(new AbsoluteSizeSpan(size, true), 0,
                spannableString.length(), Spanned.SPAN_POINT_MARK);
        spannableString.setSpan(new StyleSpan(0), 0, spannableString.length(),
                Spanned.SPAN_POINT_MARK);
        return spannableString;
    }
}
