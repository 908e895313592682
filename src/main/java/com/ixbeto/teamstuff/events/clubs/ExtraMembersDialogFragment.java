/*
 * Dialog that lets the user set adult and child guest counts with two number steppers and hands
 * the result to a GuestCountListener. Companion.newInstance stores the starting counts in the
 * argument bundle and attaches the listener. getAdults and getChildren read those counts from the
 * arguments on first use, defaulting to 0. onCreateView seeds each stepper from these counts. Save
 * reports the steppers' values to the listener, if one is set, and closes the dialog, while cancel
 * only closes it. A map caches view lookups by id and is emptied when the view is destroyed.
 */
package com.ixbeto.teamstuff.events.clubs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.dialogs.BaseDialogFragment;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.view.NumberStepper;

import java.util.HashMap;

public final class ExtraMembersDialogFragment extends BaseDialogFragment {

    @Override
    public CharSequence getTitle(TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        return (CharSequence) lang.getString(R.string.bring_extra_people_title, new Object[0]);
    }

    /**
     * Always returns null, so this dialog has no subtitle.
     */
    @Override
    public CharSequence getSubtitle(TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        return (CharSequence) null;
    }

    /**
     * Property metadata for the two lazy counts, indexed 0 for adults and 1 for children by the
     * getters below.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ExtraMembersDialogFragment.class), "adults", "getAdults()I")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ExtraMembersDialogFragment.class), "children", "getChildren()I"))};
    public static final Companion Companion = new Companion(null);

    /**
     * Companion.newInstance for Kotlin callers, which see the Companion class before this field.
     */
    public static ExtraMembersDialogFragment newInstance(int adults, int children, GuestCountListener listener) {
        return Companion.newInstance(adults, children, listener);
    }
    /**
     * Bundle key for the starting adult count; newInstance writes it and AdultsProvider reads it.
     */
    private static String adultsExtraKey = "EXTRA_ADULTS";
    private static String childrenExtraKey = "EXTRA_CHILDREN";
    /**
     * Held only in this field, not in the bundle; the save click reads it at click time, so a
     * listener set after creation still gets the counts.
     */
    private GuestCountListener listener;
    /**
     * Id-to-View map backing findCachedView, created on first lookup.
     */
    private HashMap _$_findViewCache;
    /**
     * Runs AdultsProvider once, on the first getAdults call, so arguments must be in place before
     * then; newInstance sets them first.
     */
    private final Lazy adults$delegate = LazyKt.lazy((Function0) new AdultsProvider());

    public ExtraMembersDialogFragment() {
    }

    public final void setListener(GuestCountListener listener) {
        this.listener = listener;
    }

    public final GuestCountListener getListener() {
        return this.listener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        // With a null inflater the view is null, every lookup below is skipped, and null is
        // returned.
        final View view = inflater != null ? inflater.inflate(R.layout.dialog_event_extra_members, container, false) : null;
        final NumberStepper adultStepper = view != null ? (NumberStepper)view.findViewById(R.id.adultStepper) : null;
        if (adultStepper != null) {
            // Forces the lazy read; for example, newInstance(2, 1, l) starts this stepper at 2.
            adultStepper.setCurrentValue(this.getAdults());
        }

        final NumberStepper childStepper = view != null ? (NumberStepper)view.findViewById(R.id.childStepper) : null;
        if (childStepper != null) {
            childStepper.setCurrentValue(this.getChildren());
        }

        final TRTextView save = view != null ? (TRTextView)view.findViewById(R.id.save) : null;
        if (save != null) {
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    GuestCountListener listener = ExtraMembersDialogFragment.this.getListener();
                    if (listener != null) {
                        // Takes the steppers' values at click time, so the user's edits are sent
                        // rather than the starting counts.
                        int adults = ((NumberStepper) view.findViewById(R.id.adultStepper)).getCurrentValue();
                        listener.onCountsSaved(adults, ((NumberStepper) view.findViewById(R.id.childStepper)).getCurrentValue());
                    }
                    // Closes even with no listener, in which case the counts are dropped.
                    ExtraMembersDialogFragment.this.dismiss();
                }
            });
        }

        final TRTextView cancel = view != null ? (TRTextView)view.findViewById(R.id.cancel) : null;
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Closes without calling the listener, so the caller keeps its previous
                    // counts.
                    ExtraMembersDialogFragment.this.dismiss();
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the cache so it holds no views from the destroyed hierarchy; findCachedView
        // refills it from the next view.
        clearViewCache();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getAdultsExtraKey() {
            return ExtraMembersDialogFragment.adultsExtraKey;
        }

        public final String getChildrenExtraKey() {
            return ExtraMembersDialogFragment.childrenExtraKey;
        }

        public final ExtraMembersDialogFragment newInstance(int adults, int children, GuestCountListener listener) {
            ExtraMembersDialogFragment extraMembersDialogFragment = new ExtraMembersDialogFragment();
            // Capacity two, one slot for each count.
            Bundle bundle = new Bundle(2);
            bundle.putInt(ExtraMembersDialogFragment.Companion.getAdultsExtraKey(), adults);
            bundle.putInt(ExtraMembersDialogFragment.Companion.getChildrenExtraKey(), children);
            extraMembersDialogFragment.setArguments(bundle);
            // Attached straight to the instance, since a listener cannot go in the bundle.
            extraMembersDialogFragment.setListener(listener);
            return extraMembersDialogFragment;
        }
    }

    // Reads the adult count from the fragment arguments on first access.
    private final class AdultsProvider extends Lambda implements Function0 {
        AdultsProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            // Calls getArguments without a null check, so arguments must be set; if they lack the
            // key, the count is 0.
            return getArguments().getInt(ExtraMembersDialogFragment.Companion.getAdultsExtraKey(), 0);
        }
    }

    // Reads the child count from the fragment arguments on first access.
    private final class ChildrenProvider extends Lambda implements Function0 {
        ChildrenProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            return getArguments().getInt(ExtraMembersDialogFragment.Companion.getChildrenExtraKey(), 0);
        }
    }


    public final int getAdults() {
        Lazy lazy = this.adults$delegate;

        KProperty kProperty = delegatedProperties[0];
        // The lazy value is the boxed Integer from AdultsProvider, unboxed here through Number.
        return ((Number)lazy.getValue()).intValue();
    }

    /**
     * Set up with the other instance fields at construction, but ChildrenProvider runs only on the
     * first getChildren call.
     */
    private final Lazy children$delegate = LazyKt.lazy((Function0) new ChildrenProvider());

    public final int getChildren() {
        Lazy lazy = this.children$delegate;

        KProperty kProperty = delegatedProperties[1];
        return ((Number)lazy.getValue()).intValue();
    }


    @Override
    public View findCachedView(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(i);
        // On a miss, the lookup goes to the current root view; with no view it returns null and
        // stores nothing.
        if (view == null) {
            view = this.getView();
            if (view == null) {
                return null;
            }
            view = view.findViewById(i);
            // Stores even a null result, but because get then returns null, that id is searched
            // again next time.
            this._$_findViewCache.put(i, view);
        }

        return view;
    }


    @Override
    public void clearViewCache() {
        // The map is null if no lookup has happened yet, so there is nothing to clear.
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }


}
