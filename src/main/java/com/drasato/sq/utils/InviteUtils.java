package com.drasato.sq.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Keyword helpers for the invite-code lookup and the search suggestions. */
public class InviteUtils {

    private static final String SPECIAL = "\\$()*+.[]?^{}|";

    /** Escapes the regular-expression special characters of a keyword with a backslash. */
    public static String convert(String keyword) {
        if (CommonUtils.isEmpty(keyword)) {
            return keyword;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : keyword.toCharArray()) {
            if (SPECIAL.indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** The text with every match of keyword, already escaped by {@link #convert}, in the given colour. */
    public static CharSequence highlightKeyword(int color, String text, String keyword) {
        SpannableString s = new SpannableString(text);
        if (CommonUtils.isEmpty(keyword)) {
            return s;
        }
        Matcher m = Pattern.compile(keyword).matcher(s);
        while (m.find()) {
            s.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
