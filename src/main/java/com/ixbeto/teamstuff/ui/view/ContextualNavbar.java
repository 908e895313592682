/*
 * App bar that moves its XML children into an inflated collapsing layout and tracks how far it is
 * expanded. onFinishInflate detaches the declared children, inflates view_contextual_nav into
 * itself, re-adds each child into the collapsing toolbar, then installs listeners. The offset
 * listener turns the scroll offset into a 0-to-1 fraction that drives the fader alpha and the
 * toggle icon's rotation. It also sets a boolean expanded property, backed by an observable
 * delegate that calls the toggled callback only when the value changes. Clicking the toggle flips
 * that property and expands or collapses the bar to match, and inner views are found through a
 * lazily filled id cache.
 */
package com.ixbeto.teamstuff.ui.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.collections.IntIterator;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.ranges.RangesKt;
import kotlin.reflect.KProperty;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ContextualNavbar extends AppBarLayout {

    /**
     * Maps view id to the view findViewById returned; created on first lookup.
     */
    private HashMap viewCache;

    /**
     * Optional view faded with expansion; each use checks it for null.
     */
    private View fader;
    public final View getFader() { return this.fader; }
    public final void setFader(View fader) { this.fader = fader; }

    /**
     * Called with the new expanded state, only when the stored value actually changes.
     */
    private kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> onToggled;
    public final kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> getOnContextualNavbarToggled() { return (kotlin.jvm.functions.Function1<Boolean, kotlin.Unit>) onToggled; }
    public final void setOnContextualNavbarToggled(kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> onToggled) { this.onToggled = onToggled; }

    /**
     * Expansion fraction: 0 when fully collapsed, 1 when fully expanded, as computed in the offset
     * listener.
     */
    private float appbarExpandedPerc;

    private void setAppbarExpandedPerc(float value) {
        appbarExpandedPerc = value;

        if (fader != null) {
            // Alpha is the fraction plus 0.5; e.g. a half-expanded bar at 0.5 gets alpha 1.0.
            fader.setAlpha(appbarExpandedPerc + .5f);
        }

        if (fader != null) {
            // Visibility depends on the fraction being above 0, so only the fully collapsed
            // position hides the fader.
            ViewExtensionsKt.setVisibleOrInvisible(fader, appbarExpandedPerc > 0);
        }

        final FontIconView appbarToggleIcon = (FontIconView) this.findCachedViewById(R.id.appbarToggleIcon);

        // The icon turns from 0 degrees when collapsed to 180 when expanded; e.g. 0.25 gives 45
        // degrees.
        appbarToggleIcon.setRotation(appbarExpandedPerc * 180);
    }

    /**
     * Property metadata handed to the delegate on every get and set; index 0 is the only entry.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ContextualNavbar.class), "isAppbarExpanded", "isAppbarExpanded()Z"))
    };
    /**
     * Observable delegate that stores the expanded flag; each constructor assigns it.
     */
    private final ReadWriteProperty expandedDelegate;

    private final boolean getAppbarExpanded() {
        return ((Boolean) this.expandedDelegate.getValue(this, delegatedProperties[0]));
    }

    private final void setAppbarExpanded(boolean value) {
        this.expandedDelegate.setValue(this, delegatedProperties[0], value);
    }

    private final void initListeners() {
        this.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            public final void onOffsetChanged(AppBarLayout appBarLayout, int it) {
                // Skipped when there is nothing to scroll, which avoids dividing by a zero range.
                if (appBarLayout.getTotalScrollRange() != 0) {
                    // The offset runs from 0 when expanded to minus the total scroll range when
                    // collapsed, so 1 + offset/range maps it to 1..0; e.g. offset -150 with range
                    // 300 gives 0.5.
                    ContextualNavbar.this.setAppbarExpandedPerc(1 + (float) it / (float) appBarLayout.getTotalScrollRange());
                    // Only offset 0 exactly counts as expanded; any partial collapse reads as
                    // collapsed.
                    ContextualNavbar.this.setAppbarExpanded(it == 0);
                }

            }
        });
        this.findCachedViewById(R.id.appbarToggle).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Flipping the flag notifies the callback before setExpanded moves the bar; while
                // the bar moves, the offset listener keeps rewriting the flag from the live
                // offset.
                ContextualNavbar.this.setAppbarExpanded(!ContextualNavbar.this.getAppbarExpanded());
                ContextualNavbar.this.setExpanded(ContextualNavbar.this.getAppbarExpanded());
            }
        });
    }

    @Override
    protected void onFinishInflate () {
        // Collect the children declared in XML before the layout is replaced.
        final Iterable<Integer> childIndices = RangesKt.until(0, this.getChildCount());
        final Collection<View> childViews = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(childIndices, 10));

        final Iterator<Integer> indexIterator = childIndices.iterator();
        while (indexIterator.hasNext()) {
            childViews.add(this.getChildAt(((IntIterator) indexIterator).nextInt()));
        }

        final List<View> children = (List<View>) childViews;
        // The inflated layout must exist before the children are re-added, because the
        // single-argument addView looks up the collapsing toolbar inside it.
        this.detachAllViewsFromParent();
        ViewExtensionsKt.inflateView(this, R.layout.view_contextual_nav, true);

        // Each child is inserted at index 0 of the collapsing toolbar, so the order flips; e.g.
        // children A, B end up as B, A.
        for (final View child : children) {
            this.addView(child);
        }

        // Listeners need the inflated toggle views, so they are installed only after inflation.
        this.initListeners();
        super.onFinishInflate();
    }

    // child views should be added to the collapsing appbar
    @Override
    public void addView(View child) {
        ((CollapsingToolbarLayout) this.findCachedViewById(R.id.contextualCollapsingToolbar)).addView(child, 0);
    }

    /**
     * Disabling hides the toggle icon and disables the toggle container, so it stops taking
     * clicks.
     */
    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);

        final FontIconView appbarToggleIcon = (FontIconView) this.findCachedViewById(R.id.appbarToggleIcon);

        ViewExtensionsKt.setVisibleOrGone(appbarToggleIcon, value);

        final LinearLayout appbarToggle = (LinearLayout) this.findCachedViewById(R.id.appbarToggle);

        appbarToggle.setEnabled(value);
    }

    public ContextualNavbar(Context context) {
        super(context);

        final Boolean initialValue = false;

        // The flag starts false, as collapsed; afterChange runs on every set, and the comparison
        // keeps a repeated identical value from notifying.
        ReadWriteProperty observable = new kotlin.properties.ObservableProperty<Boolean>(initialValue) {
            @Override
            protected void afterChange(KProperty property, Boolean oldValue, Boolean newValue) {
                boolean oldExpanded = oldValue.booleanValue();
                boolean newExpanded = newValue.booleanValue();

                if (oldExpanded != newExpanded) {
                    kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> listener = ContextualNavbar.this.getOnContextualNavbarToggled();
                    if (listener != null) {
                        listener.invoke(newExpanded);
                    }
                }

            }
        };

        this.expandedDelegate = observable;
    }

    /**
     * Same delegate setup as the one-argument constructor; this is the constructor used when
     * inflating from XML.
     */
    public ContextualNavbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Boolean initialValue = false;

        ReadWriteProperty observable = new kotlin.properties.ObservableProperty<Boolean>(initialValue) {
            @Override
            protected void afterChange(KProperty property, Boolean oldValue, Boolean newValue) {
                boolean oldExpanded = oldValue.booleanValue();
                boolean newExpanded = newValue.booleanValue();

                if (oldExpanded != newExpanded) {
                    kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> listener = ContextualNavbar.this.getOnContextualNavbarToggled();
                    if (listener != null) {
                        listener.invoke(newExpanded);
                    }
                }

            }
        };

        this.expandedDelegate = observable;
    }

    /**
     * A null result is stored too, but because get then returns null, that id is searched again on
     * the next call.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
