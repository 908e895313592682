/*
 * A dialog fragment that shows the platform date picker. The factory methods store the start year,
 * month, day, a request code and an optional minimum date in the arguments. onCreateDialog reads
 * them and falls back to today's date for any missing value. onDateSet passes the chosen date and
 * the request code to a DateSelectedListener. That listener comes from setListener, or else from
 * the host activity in onAttach. onStart and onStop report to the New Relic application state
 * monitor.
 */
package com.ixbeto.teamstuff.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import java.util.Calendar;
import java.util.Date;

@Instrumented
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener, TraceFieldInterface {

    private DateSelectedListener listener;
    /**
     * Read from the arguments in onCreateDialog and sent back with each selection, so one listener
     * can tell several pickers apart.
     */
    private int requestCode;

    /*
     * Static factory methods creating the fragment with its date arguments
     */
    public static DatePickerFragment newInstance(int reqCode, Calendar startingDate) {
        // Calendar.MONTH is zero-based. That month is stored unchanged, and the zero-based month
        // is also what onDateSelected receives.
        return newInstance(reqCode, startingDate.get(Calendar.YEAR),
                startingDate.get(Calendar.MONTH),
                startingDate.get(Calendar.DAY_OF_MONTH));
    }

    public static DatePickerFragment newInstance(int reqCode, Calendar startingDate, Date minDate) {
        return newInstance(reqCode, startingDate.get(Calendar.YEAR),
                startingDate.get(Calendar.MONTH),
                startingDate.get(Calendar.DAY_OF_MONTH),
                minDate);
    }

    public static DatePickerFragment newInstance(int reqCode, int year, int month, int day) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();

        Bundle args = new Bundle();
        args.putInt("YEAR", year);
        args.putInt("MONTH", month);
        args.putInt("DAY", day);
        args.putInt("REQUEST_CODE", reqCode);
        datePickerFragment.setArguments(args);

        return datePickerFragment;
    }

    public static DatePickerFragment newInstance(int reqCode, int year, int month, int day, Date minDate) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();

        Bundle args = new Bundle();
        args.putInt("YEAR", year);
        args.putInt("MONTH", month);
        args.putInt("DAY", day);
        // Stored as a Serializable. onCreateDialog turns it into a millisecond minimum for the
        // picker.
        args.putSerializable("MIN_DATE", minDate);
        args.putInt("REQUEST_CODE", reqCode);
        datePickerFragment.setArguments(args);

        return datePickerFragment;
    }


    @SuppressLint("LongLogTag")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener given through setListener before attach is kept. The activity is used only
        // when none was set.
        if (listener == null) {
            try {
                // If the activity does not implement DateSelectedListener, the cast fails and is
                // logged. The listener stays null and selections are then dropped.
                listener = (DateSelectedListener) activity;
            } catch (ClassCastException e) {
                Log.e("DatePickerDialogDragment", e.getMessage());
            }
        }
    }

    public void setListener(DateSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the request code is 0.
        requestCode = getArguments() == null ? 0 : getArguments().getInt("REQUEST_CODE");
        final Calendar c = Calendar.getInstance();

        Bundle savedInstance;

        if (getArguments() == null) {
            // An empty bundle lets the getInt defaults below supply the current date.
            savedInstance = new Bundle();
        } else {
            savedInstance = getArguments();
        }

        int year = savedInstance.getInt("YEAR", c.get(Calendar.YEAR));
        int month = savedInstance.getInt("MONTH", c.get(Calendar.MONTH));
        int day = savedInstance.getInt("DAY", c.get(Calendar.DAY_OF_MONTH));

        // Missing for the factories that take no minDate, which yields null and no lower limit.
        Date minDate = (Date)savedInstance.getSerializable("MIN_DATE");

        DatePickerDialog datePickerDialog =
                new DatePickerDialog(getActivity(), this, year, month, day);

        if (minDate != null) {
            datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
        }

        // Return the DatePickerDialog
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        if (listener != null) {
            // The date is passed on only while the picker view is shown; otherwise the selection
            // is dropped.
            if (datePicker.isShown())  {
                listener.onDateSelected(requestCode, year, month, day);
            }
        }
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        // Trace data is not used by this fragment.
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    public interface DateSelectedListener {
        void onDateSelected(int reqCode, int year, int month, int day);
    }
}
