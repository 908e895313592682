/*
 * A flipper that shows one of four pages based on the subscription state stored in Preferences.
 * The page is chosen once, when inflation from XML finishes. setOnProClickedListener forwards taps
 * to the caller except while the premium page (index 2) is showing. The Companion exposes that
 * same page index through an instance method.
 */
package com.ixbeto.teamstuff.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.ixbeto.teamstuff.schedule.ScheduleActivity;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.PreferencesKt;

public final class ProStatusSwitcher
        extends ViewFlipper {

    private static final int PAGE_DEFAULT = 0;
    private static int PAGE_ACTIVE_TRIAL = 1;
    private static int PAGE_PREMIUM = 2;
    private static int PAGE_SCHEDULE = 3;
    public static final ProStatusSwitcher.Companion Companion = new ProStatusSwitcher.Companion();
    static {
        PAGE_ACTIVE_TRIAL = 1;
        PAGE_PREMIUM = 2;
        PAGE_SCHEDULE = 3;
    }

    public static final int getPremiumPage() {
        return PAGE_PREMIUM;
    }

    /**
     * Replaces any click listener already set on this view.
     */
    public final void setOnProClickedListener(final Function0<Unit> onClickListener) {
        this.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Clicks are ignored while the premium page is shown
                if (ProStatusSwitcher.this.getDisplayedChild() != ProStatusSwitcher.Companion.getPremiumPage()) {
                    onClickListener.invoke();
                }

            }
        }));
    }

    /**
     * Runs only when the view is inflated from XML, so a switcher built with a constructor keeps
     * showing child 0.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Preferences prefs = Preferences.getInstance(this.getContext());

        // Order decides the page. Basic gives 0, then premium gives 1, then being hosted in
        // ScheduleActivity gives 3, then a pro subscription gives 2, and otherwise 0. So a pro
        // subscriber inside ScheduleActivity who is neither basic nor premium sees page 3, not 2.
        this.setDisplayedChild(PreferencesKt.isBasic(prefs) ? PAGE_DEFAULT
                : PreferencesKt.isPremium(prefs) ? PAGE_ACTIVE_TRIAL
                : getContext() instanceof ScheduleActivity ? PAGE_SCHEDULE
                : prefs.isProSubscribed() ? PAGE_PREMIUM : PAGE_DEFAULT);

    }

    public ProStatusSwitcher(Context context) {
        super(context);
    }

    public ProStatusSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static final class Companion {
        public final int getPremiumPage() {
            return ProStatusSwitcher.getPremiumPage();
        }

        private Companion() {
        }
    }
}
