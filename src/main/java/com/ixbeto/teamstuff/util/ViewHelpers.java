/*
 * Static helpers for Android views: sizing a ListView to its rows, setting enabled state down a
 * view tree, swapping one TextWatcher tracked in a TextView's tag, keeping padding across
 * background changes, and building icon tabs. The tab setup binds two TabLayouts to one ViewPager
 * and gives each tab its own FontIconView, then marks the selected tab's icon in both bars.
 */
package com.ixbeto.teamstuff.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.FontIconView;

public class ViewHelpers {
    /**
     * Hides the black line (R.id.black_line) of the given layout, if it has one.
     *
     * @param root the root of the layout
     */
    public static void hideBlackLine(View root) {
        if (root == null) return;
        View blackLine = root.findViewById(R.id.black_line);
        if (blackLine != null) blackLine.setVisibility(View.GONE);
    }

    /**
     * Resizes the listview to the height of all its list items.
     *
     * @param listView the list view
     */
    public static void fitListHeightToContent(ListView listView) {
        // Passing the full item count means the halving branch in fitListHeightToItems is never
        // reached, so every row counts at full height.
        if (listView.getAdapter() != null) {
            fitListHeightToItems(listView, listView.getAdapter().getCount());
        }
    }

    /**
     * Resizes the listview to only fit in the specified number of items.
     * If numItems is 1, it displays only one item and the second one visible only as half etc.
     * Nothing is changed if numItems is not positive.
     *
     * @param listView the list view
     */
    public static void fitListHeightToItems(ListView listView, int numItems) {
        // The cast throws ClassCastException if the adapter is not a BaseAdapter, and that happens
        // before the null check.
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        if (listAdapter == null || numItems <= 0) {
            return;
        }
        // get listview height
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
            // whatever the list's width.
            listItem.measure(0, 0);
            // The row at index numItems adds half its height and ends the loop; for example,
            // numItems 1 with 40px rows gives 40 + 20 = 60. If numItems is at least the count,
            // every row is added in full.
            if (i == numItems) {
                totalHeight += listItem.getMeasuredHeight() / 2;
                break;
            } else {
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        // Change list dimensions
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Divider space always counts count - 1 gaps of the whole adapter; for example, 5 rows
        // with numItems 1 and a 2px divider give 60 + 8 = 68.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.requestLayout();
    }

    public static int dpToPx(int dp) {
        // Uses the system display density rather than a Context's, and the cast truncates: 16dp at
        // 2.0 gives 32px, and 3dp at 1.5 gives 4.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void setEnabledRecursive(boolean enabled, ViewGroup parent) {
        View child;
        // Only the descendants change; parent's own enabled state is left as is, and nested groups
        // are handled depth-first through recursion.
        for (int i = 0; i < parent.getChildCount(); i++) {
            child = parent.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setEnabledRecursive(enabled, (ViewGroup) child);
            }
        }
    }

    public static void replaceTextWatcher(TextView textView, TextWatcher textWatcher) {
        // Removing first keeps at most one watcher installed through these helpers, and the tag is
        // how the previous one is found.
        removeTextWatcher(textView);
        textView.addTextChangedListener(textWatcher);
        // Storing the watcher as the view's tag overwrites any other tag the TextView held.
        textView.setTag(textWatcher);
    }

    public static void removeTextWatcher(TextView textView) {
        // The tag is only used when it is a TextWatcher, and it stays set after the watcher is
        // removed.
        if (textView.getTag() != null && textView.getTag() instanceof TextWatcher) {
            textView.removeTextChangedListener((TextWatcher) textView.getTag());
        }
    }

    public static void setBackgroundKeepPadding(View view, int resourceId) {
        // Padding is read before setBackgroundResource because a background drawable's own padding
        // can replace the view's padding.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(resourceId);
        view.setPadding(left, top, right, bottom);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // The cast requires MarginLayoutParams, and setLayoutParams is called again so that the
        // new margins trigger a layout pass.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    public static void setupTabIcons(final Context context,
                                     final ViewPager viewPager,
                                     final TabLayout normalControl,
                                     final TabLayout preActiveControl,
                                     final int[] icons) {
        // Both bars are bound to the same pager, so they get the same tabs and follow the same
        // page.
        normalControl.setupWithViewPager(viewPager);
        preActiveControl.setupWithViewPager(viewPager);

        for (int i = 0; i < normalControl.getTabCount(); i++) {
            // icons is indexed by tab position, so it needs one entry for each tab.
            if (normalControl.getTabAt(i) != null && preActiveControl.getTabAt(i) != null) {
                normalControl.getTabAt(i).setCustomView(createIcon(context, icons[i]));
                View child = createIcon(context, icons[i]);
                ViewExtensionsKt.setVisibleOrInvisible(child, false);
                preActiveControl.getTabAt(i).setCustomView(child);
            }
        }
        // When no tab is selected (-1), the first tab is marked instead.
        int selectedIndex = normalControl.getSelectedTabPosition() != -1 ? normalControl.getSelectedTabPosition() : 0;
        if (normalControl.getTabAt(selectedIndex) != null && preActiveControl.getTabAt(selectedIndex) != null) {
            // getCustomView is not null-checked here, because the loop above sets a custom view on
            // every tab that exists in both bars.
            normalControl.getTabAt(selectedIndex).getCustomView().setSelected(true);
            preActiveControl.getTabAt(selectedIndex).getCustomView().setSelected(true);
        }
    }

    public static void setupTabIconsWithSizes(final Context context,
                                              final ViewPager viewPager,
                                              final TabLayout normalControl,
                                              final TabLayout preActiveControl,
                                              final int[] icons,
                                              final float[] sizes) {
        normalControl.setupWithViewPager(viewPager);
        preActiveControl.setupWithViewPager(viewPager);

        for (int i = 0; i < normalControl.getTabCount(); i++) {
            if (normalControl.getTabAt(i) != null && preActiveControl.getTabAt(i) != null) {
                normalControl.getTabAt(i).setCustomView(createIcon(context, icons[i]));
                // Only the preActiveControl icons use sizes; normalControl icons keep createIcon's
                // 24. Like icons, sizes needs one entry for each tab.
                View child = createIconWithSize(context, icons[i], sizes[i]);
                ViewExtensionsKt.setVisibleOrInvisible(child, false);
                preActiveControl.getTabAt(i).setCustomView(child);
            }
        }
        int selectedIndex = normalControl.getSelectedTabPosition() != -1 ? normalControl.getSelectedTabPosition() : 0;
        if (normalControl.getTabAt(selectedIndex) != null && preActiveControl.getTabAt(selectedIndex) != null) {
            normalControl.getTabAt(selectedIndex).getCustomView().setSelected(true);
            preActiveControl.getTabAt(selectedIndex).getCustomView().setSelected(true);
        }
    }

    public static View createIcon(final Context context, int icon) {
        // 24 is the size given to every icon built without an explicit size.
        return createIconWithSize(context, icon, 24);
    }

    public static View createIconWithSize(final Context context, int icon, float size) {
        FontIconView child = new FontIconView(context);
        child.setText(icon);
        child.setGravity(Gravity.CENTER);
        child.setTextSize(size);
        child.setTextColor(context.getResources().getColorStateList(R.color.icon_link_selector));
        // Both the top and bottom padding use list_halfwidth_padding, with no horizontal padding.
        child.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.list_halfwidth_padding), 0,
                context.getResources().getDimensionPixelSize(R.dimen.list_halfwidth_padding));
        return child;
    }
}
