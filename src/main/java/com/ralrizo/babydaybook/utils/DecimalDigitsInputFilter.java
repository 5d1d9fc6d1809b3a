/*
 * Rejects any keystroke or paste that would leave the field text outside a digit pattern built
 * once from the two limits.
 */
package com.ralrizo.babydaybook.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Accepts numbers with at most the given digits before and after the decimal separator (dot or
 * comma); with no digits after, no separator is accepted.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern pattern;

    public DecimalDigitsInputFilter(int digitsBefore, int digitsAfter) {
        // Example: (3, 2) builds [0-9]{0,3}([.,][0-9]{0,2})?, which accepts "", "12", "12." and
        // "12,34" but not "1234" or "1.234". Because the whole text must match, partial input such
        // as "12." can still be typed.
        pattern = Pattern.compile("[0-9]{0," + digitsBefore + "}"
                + (digitsAfter > 0 ? "([.,][0-9]{0," + digitsAfter + "})?" : ""));
    }

    /**
     * Checks the text as it would be after the edit; null keeps the edit, "" rejects it.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        return pattern.matcher(result).matches() ? null : "";
    }
}
