/*
 * Two widget checks that need no sign-in or backend, so they run without the TestApp rule:
 * InputRangeFilter on an EditText, and the percentages PaymentProgressBar gives its inner
 * ProgressBar.
 */
package com.ixbeto.teamstuff.ui;

import android.text.InputFilter;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.ixbeto.teamstuff.ui.text.InputRangeFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Rules of the custom widgets that screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /** The range is checked on the text as it reads after the edit, wherever the cursor is. */
    @Test
    public void rangeFilterChecksTheEditedText() {
        EditText answer = new EditText(RuntimeEnvironment.getApplication());
        answer.setFilters(new InputFilter[]{new InputRangeFilter(1, 20)});
        answer.setText("5");
        answer.getText().insert(0, "1");
        assertEquals("15", answer.getText().toString());
        // Inserting 1 before 5 reads 15, inside 1 to 20, and is kept. Inserting 3 before 15 would
        // read 315, above 20, so the text stays 15.
        answer.getText().insert(0, "3");
        assertEquals("15", answer.getText().toString());
    }

    /** Paid and pending amounts show as percentages of the total. */
    @Test
    public void paymentBarShowsPercentages() {
        PaymentProgressBar bar = new PaymentProgressBar(RuntimeEnvironment.getApplication());
        bar.setPaymentStatus(PaymentProgressBar.PaymentStatus.values()[0]);
        bar.setProgress(30, 60, 120, new PaymentProgressBar.ValueFormatter() {
            @Override
            public CharSequence format(double value) {
                return String.valueOf(value);
            }
        });
        ProgressBar progress = (ProgressBar) bar.getChildAt(2);
        // 30 and 60 out of 120 give 25 and 50. The inner bar is the view's third child, and the
        // formatter only turns the values into text.
        assertEquals(25, progress.getProgress());
        assertEquals(50, progress.getSecondaryProgress());
    }
}
