package com.ixbeto.teamstuff.ui.text;

import android.text.InputFilter;
import android.text.Spanned;

public final class InputRangeFilter implements InputFilter {

    private int min;
    private int max;

    public InputRangeFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Parses the text as it would read after the edit, so "5" with "1" typed before it is
            // checked as 15.
            int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException ignored) {
        }
        // An empty string drops the insertion. Out-of-range, overflowing or non-numeric input,
        // such as a lone "-", is dropped this way.
        return "";
    }

    // The bounds may be given in either order.
    private boolean isInRange(int first, int second, int value) {
        return second > first ? value >= first && value <= second : value >= second && value <= first;
    }
}
