/*
 * Shows a dialog with the name and description of one statistic, titled by its abbreviation.
 * Companion.newInstance stores the StatisticMetadata as a parcelable in the arguments bundle, and
 * a lazy property reads it back on first use. Every getter and onCreateView therefore depend on
 * that bundle being set first. onCreateView inflates the layout and fills in the name. It hides
 * the description view when the text is null or blank, and wires the close view to dismiss. A
 * per-instance map caches views found by id and is emptied in onDestroyView.
 */
package com.ixbeto.teamstuff.teams.statistics;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.dialogs.BaseDialogFragment;
import com.ixbeto.teamstuff.model.data.StatisticMetadata;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

public final class StatisticDetailDialog extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState, TranslationManager lang) {

        // With a null inflater the view stays null, every binding step below is skipped and null
        // is returned.
        View view = (inflater != null) ? inflater.inflate(R.layout.dialog_team_stats_detail, viewGroup, false) : null;

        if (view != null) {
            TextView nameText = (TextView) view.findViewById(R.id.teamStatName);

            if (nameText != null) {
                nameText.setText(getStatisticMetadata().getName());
            }
        }

        if (view != null) {
            View descriptionText = view.findViewById(R.id.teamStatDescription);

            if (descriptionText != null) {
                CharSequence description = getStatisticMetadata().getDescription();
                // isBlank treats whitespace-only text as empty, so a description of "  " hides the
                // view just as null does.
                boolean hasDescription = description != null && !StringsKt.isBlank(description);
                ViewExtensionsKt.setVisibleOrGone(descriptionText, hasDescription);
            }
        }

        if (view != null) {
            TextView descriptionText = (TextView) view.findViewById(R.id.teamStatDescription);

            if (descriptionText != null) {
                // The text is set even when the view was just hidden, so a blank description is
                // stored but not shown.
                descriptionText.setText(getStatisticMetadata().getDescription());
            }
        }

        if (view != null) {
            TRTextView closeView = (TRTextView) view.findViewById(R.id.teamStatClose);

            if (closeView != null) {
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        dismiss();
                    }
                });
            }
        }

        return view;
    }

    @Override
    public CharSequence getTitle(TranslationManager lang) {
        // The header, enabled by shouldShowHeader, shows the abbreviation as its title and no
        // subtitle.
        return getStatisticMetadata().getAbbreviation();
    }

    @Override
    public CharSequence getSubtitle(TranslationManager lang) {
        return null;
    }

    @Override
    public boolean shouldShowHeader() {
        return true;
    }

    private final Lazy statisticMetadataLazy = LazyKt.lazy(new Function0<StatisticMetadata>() {
        @Override
        public StatisticMetadata invoke() {
            // Runs once, on first access, and reads the parcelable that newInstance stored under
            // the companion's key. A fragment created without an arguments bundle fails here on
            // its first getter call.
            return (StatisticMetadata) getArguments().getParcelable(companion.getExtraKey());
        }
    });

    /**
     * Lazily created map from view id to the View found under the current root view; it stays null
     * until findCachedView first runs.
     */
    private HashMap viewCache;

    @Override
    public View findCachedView(int resId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        // A lookup misses both for unseen ids and for ids cached with a null result, so absent
        // views are searched again on each call.
        View view = (View) viewCache.get(resId);

        if (view == null) {
            View rootView = getView();

            // Before the view exists or after it is destroyed, null is returned and nothing is
            // cached.
            if (rootView == null) {
                view = null;
            } else {
                view = rootView.findViewById(resId);
                viewCache.put(resId, view);
            }
        }

        return view;
    }

    public final StatisticMetadata getStatisticMetadata() {
        Lazy lazy = statisticMetadataLazy;
        KProperty property = $$delegatedProperties[0];


        // The Lazy instance computes the metadata once and keeps it, so later calls return the
        // same object.
        return (StatisticMetadata) lazy.getValue();
    }

    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(StatisticDetailDialog.class), "statisticMetadata", "getStatisticMetadata()Lcom/ixbeto/teamstuff/model/data/StatisticMetadata;"))};

    private static String EXTRA_STAT_KEY = "EXTRA_STAT";

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getExtraKey() {
            return StatisticDetailDialog.getExtraKey();
        }

        public final StatisticDetailDialog newInstance(StatisticMetadata statisticMetadata) {

            StatisticDetailDialog fragment = new StatisticDetailDialog();

            Bundle bundle = new Bundle();

            // The cast requires StatisticMetadata to be Parcelable, and the key is the same one
            // the lazy getter reads.
            bundle.putParcelable(getExtraKey(), (Parcelable) statisticMetadata);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    public static final String getExtraKey() {
        return EXTRA_STAT_KEY;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Emptied after the hierarchy is torn down, so a recreated view never receives views from
        // the destroyed one.
        clearViewCache();

    }

    public static final StatisticDetailDialog.Companion companion;

    static {
        // Single shared companion through which callers build instances and read the extra key.
        companion = new StatisticDetailDialog.Companion((DefaultConstructorMarker) null);
        EXTRA_STAT_KEY = "EXTRA_STAT";
    }
}
