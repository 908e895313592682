/*
 * Shows a dialog where the user picks a time zone. A short list is built from the ids passed to
 * newInstance; the full list of device zones appears once a background loader has built and sorted
 * it. Rows in both lists are maps with name, id, gmt and offset keys. The adapters show name and
 * gmt, and a tap on either list passes the row's id to the listener, then dismisses. The loader
 * runs under the activity's loader manager with id 100 and is cancelled and destroyed on dismiss.
 */
package com.ixbeto.teamstuff.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.ViewSwitcher;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import android.support.v4.content.AsyncTaskLoader;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

@Instrumented
public class TimezonePickerDialogFragment extends DialogFragment implements
        LoaderManager.LoaderCallbacks<List<HashMap>>, TraceFieldInterface {

    /**
     * Holds the trace handed in by the New Relic agent through TraceFieldInterface.
     */
    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        _nr_trace = trace;
    }

    /**
     * The title becomes the location name in the dialog title, and the varargs ids become the
     * short list; calling with no ids gives an empty short list.
     */
    public static TimezonePickerDialogFragment newInstance(String title,
                                                           String...defaultTimezones) {
        TimezonePickerDialogFragment f = new TimezonePickerDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("default_timezones", defaultTimezones);
        args.putString("location_name", title);
        f.setArguments(args);
        return f;
    }

    /**
     * Map keys shown by both adapters, bound in order to the two text rows of the built-in
     * two-line list item.
     */
    private static final String[] FROM_KEYS = new String[] { "name", "gmt" };
    private static final int[] TO_IDS = new int[] { android.R.id.text1, android.R.id.text2 };

    private ViewSwitcher switcher;
    private ListView timezoneList;

    private TimezoneLoader loader;

    private List<String> defaultTimezones;

    private OnTimezoneSelectedListener listener;

    private TranslationManager strings;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A listener set before attachment is kept. Otherwise the activity is used; if it doesn't
        // implement the interface, the error is only logged and taps just dismiss.
        if (listener == null) {
            try {
                setListener((OnTimezoneSelectedListener) activity);
            } catch (ClassCastException e) {
                Log.e("TimezoneDialogFragment", e.getMessage());
            }
        }
    }

    public void setListener(OnTimezoneSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String locationName = null;
        // Arguments are read here, before buildTimezoneItems below, which depends on
        // defaultTimezones; without arguments that list stays null.
        if (getArguments() != null) {
            final String[] someDefaultTimezones = getArguments()
                    .getStringArray("default_timezones");
            if (someDefaultTimezones != null) {
                defaultTimezones = Arrays.asList(someDefaultTimezones);
            }
            locationName = getArguments().getString("location_name");
        }

        // addTimezone needs strings to build the gmt label, so it is set before the short list is
        // built.
        strings = TranslationManager.getInstance(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        List<HashMap> defaultMaps = buildTimezoneItems();

        View rootView = inflater.inflate(R.layout.timezone_picker_dialog, null);
        switcher = (ViewSwitcher) rootView.findViewById(R.id.switcher);
        ListView defaultList = (ListView) rootView.findViewById(R.id.default_timezones);
        timezoneList = (ListView) rootView.findViewById(R.id.timezones);

        SimpleAdapter adapter = new SimpleAdapter(getActivity(), (List) defaultMaps,
                android.R.layout.simple_list_item_2, FROM_KEYS, TO_IDS);
        defaultList.setAdapter(adapter);

        ListView.OnItemClickListener onItemClickListener = new ListView.OnItemClickListener() {
            @Override
            public void
            onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's id is the id first added under that display name, which need not be
                // the exact id passed in.
                if (listener != null) {
                    listener.onTimezoneSelected((String) ((HashMap) adapterView.getAdapter()
                            .getItem(position)).get("id"));
                }
                dismiss();
            }
        };

        defaultList.setOnItemClickListener(onItemClickListener);
        timezoneList.setOnItemClickListener(onItemClickListener);

        builder.setView(rootView);

        builder.setInverseBackgroundForced(true);
        // Both the builder and the created dialog are set not cancelable, and touches outside are
        // set not to cancel it.
        builder.setCancelable(false);

        builder.setTitle(locationName != null ? strings.getString(R.string.timezone_picker_title,
                locationName) : strings.getString(R.string.timezone_picker_title));
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // The loader's result arrives in onLoadFinished, which fills the full list and switches
        // the ViewSwitcher.
        getActivity().getSupportLoaderManager().initLoader(100, null, this);

        return dialog;
    }

    @Override
    public void dismiss() {
        // loader is set only in onCreateLoader, so cleanup is skipped if it was never created;
        // cancelling first stops a background load still running.
        if (loader != null) {
            loader.cancelLoad();
            getActivity().getSupportLoaderManager().destroyLoader(100);
        }

        super.dismiss();
    }

    private List<HashMap> buildTimezoneItems() {
        List<HashMap> items = null;

        if (defaultTimezones != null) {
            // Rows are keyed by display name, so ids that share a name collapse into one row
            // holding the first id seen; values come back in HashMap order, which is not sorted.
            final HashMap<String, HashMap> distinctDefaultTimezones = new HashMap<String, HashMap>();
            for (String timezoneId : defaultTimezones) {
                addTimezone(distinctDefaultTimezones, timezoneId);
            }
            items = new ArrayList<HashMap>(distinctDefaultTimezones.values());
        }

        return items;
    }

    private void addTimezone(HashMap<String, HashMap> distinctTimezoneNames, String timezoneId) {
        TimeZone timeZone = TimeZone.getTimeZone(timezoneId);
        if (!distinctTimezoneNames.containsKey(timeZone.getDisplayName())) {
            final HashMap timezone = new HashMap();
            timezone.put("name", timeZone.getDisplayName());
            timezone.put("id", timezoneId);

            // Raw offset is in milliseconds and leaves out daylight saving, so the gmt label shows
            // the standard offset.
            int rawOffset = timeZone.getRawOffset();

            int offset = Math.abs(rawOffset);

            StringBuilder gmt = new StringBuilder();

            gmt.append(strings.getString(R.string.gmt));

            if (rawOffset < 0) {
                gmt.append('-');
            }
            else {
                gmt.append('+');
            }
            // For a raw offset of -12600000: the sign is '-', hours are 12600000 / 3600000 = 3,
            // and minutes are 210 % 60 = 30, giving -3:30 after the gmt text. Minutes below 10 get
            // a leading zero, e.g. +5:05; hours are not padded.
            gmt.append(offset / 3600000);
            gmt.append(':');
            int minutes = offset / 60000;
            minutes = minutes % 60;
            if (minutes < 10) {
                gmt.append('0');
            }
            gmt.append(minutes);

            timezone.put("gmt", gmt.toString());
            // offset is stored as an Integer and not shown; the loader's comparator sorts the full
            // list by it.
            timezone.put("offset", rawOffset);

            distinctTimezoneNames.put(timeZone.getDisplayName(),
                    timezone);
        }
    }

    @Override
    public Loader<List<HashMap>> onCreateLoader(int id, Bundle args) {
        loader = new TimezoneLoader(getActivity());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<HashMap>> loader, List<HashMap> allTimeZones) {
        showTimezones(loader, allTimeZones);
    }

    @Override
    public void onLoaderReset(Loader<List<HashMap>> arg0) {
    }

    /**
     * Fills the full list and shows the switcher's second child; the null checks guard against a
     * dialog view that hasn't been built.
     */
    public void showTimezones(Loader<List<HashMap>> loader, List<HashMap> allTimeZones) {
        if (timezoneList != null) {
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), (List) allTimeZones,
                    android.R.layout.simple_list_item_2, FROM_KEYS, TO_IDS);
            timezoneList.setAdapter(adapter);
        }
        if (switcher != null) {
            switcher.setDisplayedChild(1);
        }
    }

    /**
     * Builds the full list off the main thread. Being static, it keeps its own TranslationManager
     * and its own copy of the row-building logic rather than using the fragment's.
     */
    public static class TimezoneLoader extends AsyncTaskLoader<List<HashMap>> {

        private TranslationManager strings;

        @Override
        public List<HashMap> loadInBackground() {
            return loadTimezones();
        }

        public TimezoneLoader(Context context) {
            super(context);
            strings = TranslationManager.getInstance(context);
        }

        @Override
        protected void onStartLoading() {
            // Forces a new background load every time loading starts, rebuilding the whole list
            // even if one was already delivered.
            forceLoad();
        }

        public List<HashMap> loadTimezones() {
            MapFieldComparator comparator = new MapFieldComparator("offset");

            // build list of all timezones sorted by GMT offset
            List<HashMap> allTimeZones = buildAllTimezones();
            // Sorted ascending by raw offset, from the most negative to the most positive. The
            // sort is stable, so rows with equal offsets keep their HashMap order.
            Collections.sort(allTimeZones, comparator);

            return allTimeZones;
        }

        private List<HashMap> buildAllTimezones() {
            final HashMap<String, HashMap> distinctTimezoneNames = new HashMap<String, HashMap>();

            final String[] timezoneIds = TimeZone.getAvailableIDs();
            // Every id on the device is visited, but only one row per display name is kept.
            for (String timezoneId : timezoneIds) {
                addTimezone(distinctTimezoneNames, timezoneId);
            }

            return new ArrayList<HashMap>(distinctTimezoneNames.values());
        }

        private void addTimezone(HashMap<String, HashMap> distinctTimezoneNames, String timezoneId) {
            TimeZone timeZone = TimeZone.getTimeZone(timezoneId);
            if (!distinctTimezoneNames.containsKey(timeZone.getDisplayName())) {
                final HashMap timezone = new HashMap();
                timezone.put("name", timeZone.getDisplayName());
                timezone.put("id", timezoneId);

                int rawOffset = timeZone.getRawOffset();

                int offset = Math.abs(rawOffset);

                StringBuilder gmt = new StringBuilder();

                gmt.append(strings.getString(R.string.gmt));

                if (rawOffset < 0) {
                    gmt.append('-');
                }
                else {
                    gmt.append('+');
                }
                gmt.append(offset / 3600000);
                gmt.append(':');
                int minutes = offset / 60000;
                minutes = minutes % 60;
                if (minutes < 10) {
                    gmt.append('0');
                }
                gmt.append(minutes);

                timezone.put("gmt", gmt.toString());
                timezone.put("offset", rawOffset);

                distinctTimezoneNames.put(timeZone.getDisplayName(),
                        timezone);
            }
        }
    }

    /**
     * Orders maps by the value under one key. Two comparable values use compareTo, and a
     * comparable value sorts before a missing or non-comparable one. Two missing or non-comparable
     * values count as equal.
     */
    private static class MapFieldComparator implements Comparator<HashMap> {

        private String key;

        public MapFieldComparator(String key) {
            this.key = key;
        }

        @Override
        public int compare(HashMap firstObj, HashMap secondObj) {
            return compareByKey(firstObj, secondObj);
        }

        @SuppressWarnings({ "rawtypes", "unchecked" })
        public int compareByKey(HashMap firstObj, HashMap secondObj) {
            Object item1 = firstObj.get(key);
            Object item2 = secondObj.get(key);

            int result = 0;

            if (!isComparable(item1)) {
                result = isComparable(item2) ? 1 : 0;
            }
            else {
                // For the offset key both values are Integers, so this compares the raw offsets
                // numerically.
                result = !isComparable(item2) ? -1 : ((Comparable) item1).compareTo(item2);
            }

            return result;
        }

        private boolean isComparable(Object item) {
            return item != null && item instanceof Comparable ? true : false;
        }
    }

    public interface OnTimezoneSelectedListener {
        void onTimezoneSelected(String timezoneId);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports the fragment's start and stop to the New Relic application state monitor, after
        // the normal lifecycle call.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();

        ApplicationStateMonitor.getInstance().activityStopped();
    }

}
