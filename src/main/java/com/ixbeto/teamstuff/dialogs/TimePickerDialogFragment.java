/*
 * Shows the platform time picker starting at an hour and minute from the arguments, or at the
 * current time, and passes the chosen time on to a listener. The listener is either set through
 * setOnTimeSetListener or taken from the host activity in onAttach. onStart and onStop also report
 * to the monitoring agent's ApplicationStateMonitor.
 */
package com.ixbeto.teamstuff.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import java.util.Calendar;

@Instrumented public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener, TraceFieldInterface {
    private TimePickerDialog.OnTimeSetListener listener;

    public static TimePickerDialogFragment newInstance(Calendar calendar) {
        return newInstance(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public static TimePickerDialogFragment newInstance(int hour, int minute) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();

        Bundle args = new Bundle();

        args.putInt("HOUR", hour);
        args.putInt("MINUTE", minute);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A listener set before attachment wins; otherwise the activity is used when it implements
        // the interface, and a failed cast is only logged, leaving the listener null.
        if (listener == null) {
            try {
                listener = (TimePickerDialog.OnTimeSetListener) activity;
            }
            catch (ClassCastException e) {
                Log.e("TimePickerDialogFragment", e.getMessage());
            }
        }
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int hour, minute;

        if (getArguments() != null) {
            // Missing keys fall back to the current hour or minute; the clock mode follows the
            // device's 24-hour setting.
            hour = getArguments().getInt("HOUR", c.get(Calendar.HOUR_OF_DAY));
            minute = getArguments().getInt("MINUTE", c.get(Calendar.MINUTE));
        }
        else {
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }

        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Forwards the time only when a listener exists and the picker view is shown.
        if (listener != null && view.isShown()) {
            listener.onTimeSet(view, hourOfDay, minute);
        }
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        // Trace data is not used by this fragment.
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
