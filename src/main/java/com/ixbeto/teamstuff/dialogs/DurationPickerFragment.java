/*
 * A dialog fragment for picking a duration as days, hours and minutes on three NumberPickers,
 * reported in seconds. The factories store the starting values and limits in the arguments.
 * onCreateDialog builds an AlertDialog whose body comes from createView. Its OK button passes a
 * request code and getSeconds to the listener. createView must run before getSeconds, because it
 * assigns the picker fields and minuteInterval. The listener comes from setListener or from the
 * host activity, as in the date picker.
 */
package com.ixbeto.teamstuff.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.util.DurationFormatter;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class DurationPickerFragment extends DialogFragment implements TraceFieldInterface {

    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private DurationSelectedListener listener;

    /**
     * The minute picker holds an index, not minutes. With an interval of 15, index 2 means 30
     * minutes.
     */
    private int minuteInterval;

    public static DurationPickerFragment newInstance(int maxDays, int seconds) {
        // Splits the seconds into days, hours and minutes. The minute step is 1 and the limits are
        // 23 hours and 59 minutes.
        DurationFormatter.Duration duration = DurationFormatter.fromSeconds(seconds);

        return newInstance(duration.days, duration.hours, duration.minutes, 1, maxDays, 23, 59);
    }

    public static DurationPickerFragment newInstance(int days, int hours, int minutes, int minuteInterval, int maxDays, int maxHours, int maxMinutes) {
        DurationPickerFragment datePickerFragment = new DurationPickerFragment();

        Bundle args = new Bundle();
        args.putInt("max_days", maxDays);
        args.putInt("days", days);
        args.putInt("hours", hours);
        args.putInt("mins", minutes);
        args.putInt("mins_interval", minuteInterval);
        // Despite their names, these two keys hold the maximum hours and maximum minutes. A value
        // of 0 or less hides that picker in createView.
        args.putInt("hours_enabled", maxHours);
        args.putInt("mins_enabled", maxMinutes);
        datePickerFragment.setArguments(args);

        return datePickerFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (listener == null) {
            try {
                listener = (DurationSelectedListener) activity;
            } catch (ClassCastException e) {
                Log.e("DurationPickerDialogDragment", e.getMessage());
            }
        }
    }

    public void setListener(DurationSelectedListener listener) {
        this.listener = listener;
    }

    private static String[] buildSteppedValues(int min, int max, int step, String suffix) {
        // The length counts whole steps plus the start value, and a partial last step is dropped.
        // For min 0, max 59 and step 15, (59/15)+1 = 4 entries: 0m, 15m, 30m, 45m. A step of 0
        // throws ArithmeticException.
        String[] values = new String[(((max - min) / step)+1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = i * step + min + suffix;
        }
        return values;
    }

    private static String[] buildValues(int min, int max, String suffix) {
        String[] values = new String[(max - min)+1];
        // Each value is written at the index equal to itself, which matches the picker's value
        // range because every call here passes min 0. For example, 0..3 with "d" gives 0d, 1d, 2d,
        // 3d.
        for (int i = min; i <= max; i++) {
            values[i] = i + suffix;
        }
        return values;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle args = getArguments();

        return new AlertDialog.Builder(getActivity())
                .setTitle((args != null) ? args.getString("title") : "Duration")
                .setView(createView(args))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(listener != null) {
                            // Without arguments the request code reported is -1. The seconds come
                            // from the picker values at the moment OK is clicked.
                            listener.onDurationSet((args != null ? args.getInt("reqCode") : -1), getSeconds());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public View createView(Bundle args) {
        if (args == null) {
            args = new Bundle();
        }

        View view = View.inflate(getActivity(), R.layout.duration_picker, null);
        dayPicker = (NumberPicker) view.findViewById(R.id.day_picker);
        hourPicker = (NumberPicker) view.findViewById(R.id.hour_picker);
        minutePicker = (NumberPicker) view.findViewById(R.id.minute_picker);

        // When keys are missing, the limits default to 28 days, 23 hours and 59 minutes.
        int maxDays = args.getInt("max_days", 28);
        int maxHours = args.getInt("hours_enabled", 23);
        int maxMinutes = args.getInt("mins_enabled", 59);

        if (maxDays > 0) {
            // One listener on all three pickers keeps the total from going beyond exactly maxDays
            // days.
            DayValueChangeListener dayValueChange = new DayValueChangeListener(maxDays);
            dayPicker.setOnValueChangedListener(dayValueChange);
            hourPicker.setOnValueChangedListener(dayValueChange);
            minutePicker.setOnValueChangedListener(dayValueChange);

            dayPicker.setMinValue(0);
            dayPicker.setMaxValue(maxDays);
            dayPicker.setValue(args.getInt("days", 0));
            dayPicker.setDisplayedValues(buildValues(0, maxDays, "d"));
        } else {
            dayPicker.setVisibility(View.GONE);
        }

        if (maxHours > 0) {
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(maxHours);
            hourPicker.setValue(args.getInt("hours", 0));
            hourPicker.setDisplayedValues(buildValues(0, maxHours, "h"));
        } else {
            hourPicker.setVisibility(View.GONE);
        }

        int defaultMinutes          = args.getInt("mins", 0);
        minuteInterval = args.getInt("mins_interval", 1);

        // Minutes go through stepped values, so the minute picker's value is an index that
        // getSeconds multiplies by minuteInterval.
        configurePicker(minutePicker, defaultMinutes, 0, maxMinutes, minuteInterval, "m");

        return view;
    }

    private void configurePicker(NumberPicker picker, int initialValue, int min, int max, int interval, String suffix) {
        if (max > 0) {
            String[] values = buildSteppedValues(min, max, interval, suffix);
            picker.setMinValue(0);
            picker.setMaxValue(values.length-1);
            // The start value is applied only if it is a whole multiple of the interval and in
            // range. For example, 30 with interval 15 selects index 2. A value of 20 with interval
            // 15 leaves the picker at its default.
            if (initialValue % interval == 0 && initialValue / interval < values.length) {
                picker.setValue(initialValue / interval);
            }
            picker.setDisplayedValues(values);
        } else {
            picker.setVisibility(View.GONE);
        }
    }

    public int getSeconds() {
         // For example, 1 day, 2 hours and minute index 3 at interval 15 gives 86400 + 7200 + 2700
         // = 96300 seconds.
         return (dayPicker.getValue() * 86400) +
                 (hourPicker.getValue() * 3600) +
                 (minutePicker.getValue() * minuteInterval * 60);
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

    public interface DurationSelectedListener {
        void onDurationSet(int reqCode,int seconds);
    }

    /**
     * Caps the duration at maxDays days with zero hours and minutes. Choosing the top day value
     * resets hours and minutes to 0. Raising hours or minutes above 0 while at the top day value
     * steps the day back by one. For example, with maxDays 28, picking 28 days gives 28d 0h 0m,
     * and then setting 5 hours gives 27d 5h.
     */
    private class DayValueChangeListener implements NumberPicker.OnValueChangeListener {
        public final int maxValue;

        private DayValueChangeListener(int maxValue) {
            this.maxValue = maxValue;
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            boolean isDayPicker = picker == dayPicker;
            // The day is read from the picker itself, so the hour and minute check sees the
            // current day even when the day picker did not fire the event.
            int days = dayPicker.getValue();

            if (isDayPicker && maxValue == newVal) {
                hourPicker.setValue(0);
                minutePicker.setValue(0);
            } else if (!isDayPicker && days == maxValue && newVal > 0) {
                dayPicker.setValue(days-1);
            }
        }
    }
}
