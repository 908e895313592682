/*
 * Lets the user pick the weekday the calendar starts on, from Preferences.startOfWeekOptions,
 * shown as a single-choice list. The starting choice comes from an intent extra that holds a day
 * value. When the adapter is first built, StartOfWeekIndexFinder turns that value into a list
 * position. Tapping a row moves the adapter's selection and redraws the list. The complete action
 * stores the selected option's day value, clears the member-settings HTTP cache and closes the
 * screen.
 */
package com.ixbeto.teamstuff.settings.schedule;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.ui.LinearListView;
import com.ixbeto.teamstuff.ui.paging.ItemSource;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ChangeCalendarStartOfWeekActivity extends TeamstuffMenuActivity {

    /**
     * Exposes the extra key so a caller can pass the current start-of-week day value when
     * launching this screen.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Map from view id to view, created on first lookup and filled by _$_findCachedViewById.
     */
    private HashMap viewCache;

    /**
     * Both values are computed on first access and then reused, so the preselected day is read
     * from the intent only once, when the adapter is first requested.
     */
    private final Lazy preselectedItem$delegate = LazyKt.lazy(new PreselectedItemLambda());
    private final Lazy adapter$delegate = LazyKt.lazy(new AdapterLambda());

    private static String selectedDayExtraKey = "EXTRA_SELECTED_DAY";

    @Override
    public void onCreate(Bundle bundle) {
        // Assigned before the superclass onCreate, so any use of it there already sees false.
        menuAvailable = false;
        super.onCreate(bundle);
        setTitle(lang.getString(R.string.calendar_start_of_week, new Object[0]));
        // The layout must be set before the list view lookup below, or the lookup finds no view.
        setContentView(R.layout.activity_change_calendar_start_of_week);
        ((LinearListView) _$_findCachedViewById(R.id.listView)).setAdapter(getAdapter());
    }

    private final int getPreselectedItem() {
        // This is a day value from the intent, not a list position; AdapterLambda converts it.
        return ((Number) this.preselectedItem$delegate.getValue()).intValue();
    }

    public final DayOfWeekPickerAdapter getAdapter() {
        return (DayOfWeekPickerAdapter) this.adapter$delegate.getValue();
    }

    /**
     * selectedItem is a position in Preferences.startOfWeekOptions. The pair's
     * first element is the day value that gets stored.
     */
    private final void saveSelectedDay(int selectedItem) {
        Preferences prefs = this.prefs;
        ArrayList<Pair<Integer, Integer>> options = Preferences.startOfWeekOptions;
        // Example: if position 2 is selected, the value stored is startOfWeekOptions.get(2).first.
        prefs.setDefaultStartOfWeek(options.get(selectedItem).first);
        // Drops HTTP cache entries tagged as member settings before closing.
        HttpCacheService.clearByTag(this, HttpCacheService.CACHE_TAG_MEMBER_SETTINGS);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar supportActionBar = getSupportActionBar();
        getMenuInflater().inflate(R.menu.form_action_menu, menu);
        if (supportActionBar != null) {
            // Shows the home icon, the up arrow and the title together; returning true lets the
            // menu appear.
            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.action_complete:
                // The complete action saves whatever the adapter currently holds; every other
                // item, including home/up, goes to the base class.
                handled = TeamstuffUtilsKt.runThenTrue(new SaveSelectedDayLambda());
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    /**
     * Looks up a view by id once and remembers it. A null result is stored too, but a stored null
     * cannot be told apart from a miss, so the next call searches again.
     */
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    private final class PreselectedItemLambda extends Lambda<Integer> implements Function0<Integer> {
        PreselectedItemLambda() {
            super(0);
        }

        @Override
        public Integer invoke() {
            // Falls back to day value 1 when the intent has no extra; if no option has 1 as its
            // first element, the list starts at position 0.
            return getIntent().getIntExtra(Companion.getSelectedDayKey(), 1);
        }
    }

    private final class AdapterLambda extends Lambda<DayOfWeekPickerAdapter> implements Function0<DayOfWeekPickerAdapter> {
        AdapterLambda() {
            super(0);
        }

        @Override
        public DayOfWeekPickerAdapter invoke() {
            // Matches the day value against each option's first element. Example: with options
            // [(1,a),(2,b)] and extra 2, position 1 is preselected.
            int index = StartOfWeekIndexFinder.INSTANCE.indexOfValue(getPreselectedItem(),
                    Preferences.startOfWeekOptions);
            return new DayOfWeekPickerAdapter(index);
        }
    }

    private final class SaveSelectedDayLambda extends Lambda<Unit> implements Function0<Unit> {
        SaveSelectedDayLambda() {
            super(0);
        }

        @Override
        public Unit invoke() {
            // Reads the adapter's position when the menu action fires, so the last tap before
            // saving is the one stored.
            saveSelectedDay(getAdapter().getSelectedItem());
            return Unit.INSTANCE;
        }
    }

    /**
     * Single-choice adapter over Preferences.startOfWeekOptions. selectedItem is a list position,
     * and each row's label id is the pair's second element.
     */
    public final class DayOfWeekPickerAdapter extends BaseAdapter implements ItemSource<Integer> {
        private int selectedItem;

        public DayOfWeekPickerAdapter(int selectedItem) {
            this.selectedItem = selectedItem;
        }

        public final int getSelectedItem() {
            return this.selectedItem;
        }

        public final void setSelectedItem(int selectedItem) {
            this.selectedItem = selectedItem;
        }

        @Override
        public Object getItem(int position) {
            // Returns the label id, not the stored day value.
            return getValueAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public int getCount() {
            // Counts the same static list that getValueAt and saveSelectedDay index, so positions
            // line up across all three.
            return Preferences.startOfWeekOptions.size();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                // A recycled row is reused when given; otherwise the checkable item layout is
                // inflated unattached, because the list attaches the returned view.
                view = LayoutInflater.from(parent != null ? parent.getContext() : null).inflate(R.layout.item_language_checkable, parent, false);
            }
            // Selected state, background and text color are set again on each bind, since a
            // recycled view may still carry another row's state.
            view.setSelected(this.selectedItem == position);
            view.setBackgroundResource(DayOfWeekStyler.INSTANCE.getBackgroundResource(this.selectedItem, position));
            ((TextView) view.findViewById(R.id.name)).setTextColor(DayOfWeekStyler.INSTANCE.getTextColor(ChangeCalendarStartOfWeekActivity.this, this.selectedItem, position));
            TextView textView = (TextView) view.findViewById(R.id.name);
            textView.setText(TranslationManager.getInstance(ChangeCalendarStartOfWeekActivity.this).getString(getValueAt(position).intValue(), new Object[0]));
            // The listener captures this row's position; rebinding a recycled view replaces it
            // with a listener for the new position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    setSelectedItem(position);
                    // Redraws every row so the previous selection loses its highlight.
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        public Integer getValueAt(int position) {
            ArrayList<Pair<Integer, Integer>> options = Preferences.startOfWeekOptions;
            // The second element is the label id; saveSelectedDay stores the first element
            // instead.
            return options.get(position).second;
        }

        @Override
        public int getSelectedCount() {
            // Exactly one item is chosen in this picker.
            return 1;
        }

        @Override
        public List<Integer> getItems() {
            // One-element list holding the selected row's label id, not its day value.
            return kotlin.collections.CollectionsKt.mutableListOf(new Integer[]{getValueAt(this.selectedItem)});
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getSelectedDayKey() {
            // Static, so the same key string serves both for putting and for reading the extra.
            return ChangeCalendarStartOfWeekActivity.selectedDayExtraKey;
        }
    }
}
