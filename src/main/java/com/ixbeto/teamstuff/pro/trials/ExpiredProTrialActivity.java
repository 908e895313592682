/*
 * Shows the screen for a member whose Pro trial has ended, offering an upgrade (with a member
 * discount when one applies) or a downgrade. onCreate wires the two buttons and starts two
 * requests: the Pro invitation, whose payment and brochure URLs go into Preferences, and the
 * subscription bundles, whose longest bundle and member price factor are stored in fields and
 * drawn by updateUpgradeViews. Upgrading opens the payment URL and raises a flag that survives
 * instance-state saves; the next onResume sends an analytics event and moves to MainActivity.
 * Downgrading posts the trial response and, once it succeeds, moves to a survey screen.
 */
package com.ixbeto.teamstuff.pro.trials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.ixbeto.teamstuff.MainActivity;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.model.ProInvitation;
import com.ixbeto.teamstuff.model.data.ExpiredProTrial;
import com.ixbeto.teamstuff.model.data.ExpiredProTrialResponses;
import com.ixbeto.teamstuff.model.data.ProSubscriptionBundle;
import com.ixbeto.teamstuff.model.data.ProSubscriptionBundles;
import com.ixbeto.teamstuff.pro.PromoTextStyler;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.UpdateProTrialRequest;
import com.ixbeto.teamstuff.service.resources.MemberService;
import com.ixbeto.teamstuff.service.resources.ProService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.UpdateProTrialResponse;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.google.android.gms.analytics.HitBuilders;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.DoubleFormatter;
import com.ixbeto.teamstuff.util.NetworkErrorHandler;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The trial this screen acts on is read from the launching intent, so the activity is meant to be
 * started through Companion.createIntent.
 */
public final class ExpiredProTrialActivity extends TeamstuffMenuActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Intent extra key under which createIntent stores the trial and ExpiredProTrialLoader reads
     * it back.
     */
    private static String proTrialExtraKey = "EXTRA_PRO_TRIAL";
    /**
     * Bundle key for upgradeToProClicked in saved instance state.
     */
    private static String upgradeClickedStateKey = "INSTANCE_STATE_UPGRADE_TO_PRO_CLICKED";
    /**
     * Reads the trial from the intent extra on the first getExpiredProTrial call and returns that
     * same value afterwards; if the extra is absent the value is null.
     */
    private final Lazy expiredProTrial$delegate = LazyKt.lazy(new ExpiredProTrialLoader());
    /**
     * Set only after the payment URL has actually been opened; onResume consumes and clears it,
     * and onSaveInstanceState carries it across recreation so that a return from the browser still
     * counts.
     */
    private boolean upgradeToProClicked;
    /**
     * Lazily created map from resource id to view, filled by findCachedView.
     */
    private HashMap viewCache;

    static {
        proTrialExtraKey = "EXTRA_PRO_TRIAL";
        upgradeClickedStateKey = "INSTANCE_STATE_UPGRADE_TO_PRO_CLICKED";
    }

    public final ExpiredProTrial getExpiredProTrial() {
        ExpiredProTrial expiredProTrial = (ExpiredProTrial) this.expiredProTrial$delegate.getValue();
        return expiredProTrial;
    }

    public final void setUpgradeToProClicked(boolean z) {
        this.upgradeToProClicked = z;
    }

    /**
     * Price multiplier for members; 1.0 means no discount and any value below 1.0 switches
     * updateUpgradeViews to the discount layout. It stays 1.0 until the bundles request succeeds.
     */
    private float memberPriceFactor = 1.0F;
    /**
     * The longest-duration bundle chosen by SubscriptionBundlesCallback, or null if none came
     * back.
     */
    private ProSubscriptionBundle subscriptionBundle;

    public final void setSubscriptionBundle(ProSubscriptionBundle proSubscriptionBundle) {
        this.subscriptionBundle = proSubscriptionBundle;
    }

    public final void setMemberPriceFactor(float f) {
        this.memberPriceFactor = f;
    }

    /**
     * Holds the intent key accessor and the factory for intents that start this activity.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getProTrialExtraKey() {
            return ExpiredProTrialActivity.getProTrialExtraKeyValue();
        }

        /**
         * Builds the intent this activity expects: the trial is put as a Parcelable under the same
         * key ExpiredProTrialLoader reads, and both arguments are checked for null first.
         */
        public final Intent createIntent(Context context, ExpiredProTrial proTrial) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(proTrial, "proTrial");
            Intent intent = new Intent(context, ExpiredProTrialActivity.class);
            intent.putExtra(ExpiredProTrialActivity.Companion.getProTrialExtraKey(), (Parcelable) proTrial);
            return intent;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // These two fields are assigned before super.onCreate so the base class already finds them
        // set during its own onCreate.
        this.menuAvailable = false;
        this.progressDialog = new AsyncProgressDialog((Context) this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_expired_pro_trial);
        PromoTextStyler promoTextStyler = PromoTextStyler.instance;
        TRTextView trTextView = (TRTextView) findCachedView(R.id.doMoreText);
        Intrinsics.checkExpressionValueIsNotNull(trTextView, "doMoreText");
        TRTextView trTextView2 = (TRTextView) findCachedView(R.id.seeMoreText);
        Intrinsics.checkExpressionValueIsNotNull(trTextView2, "seeMoreText");
        TRTextView trTextView3 = (TRTextView) findCachedView(R.id.shareMoreText);
        Intrinsics.checkExpressionValueIsNotNull(trTextView3, "shareMoreText");
        promoTextStyler.applyPromoText(trTextView, trTextView2, trTextView3);
        ((TRTextView) findCachedView(R.id.upgradeToProButton)).setOnClickListener(new UpgradeClickListener());
        ((TRTextView) findCachedView(R.id.downgradeButton)).setOnClickListener(new DowngradeClickListener());
        // The count of 2 matches the two requests below; each of their callbacks dismisses once in
        // onResponse.
        this.progressDialog.showWithCount(2);

        ProInvitationCallback proInvitationCallback = new ProInvitationCallback(false);
        MemberService.getProInvitation((Context) this, (TeamstuffCallback<ProInvitation>) proInvitationCallback);

        SubscriptionBundlesCallback subscriptionBundlesCallback = new SubscriptionBundlesCallback();
        TeamstuffCallback<ProSubscriptionBundles> teamstuffCallback = (TeamstuffCallback<ProSubscriptionBundles>) subscriptionBundlesCallback;
        // The two requests run side by side and their callbacks may arrive in either order; only
        // the bundles callback redraws the price views.
        ProService.getProSubscriptionBundles((Context) this, true, teamstuffCallback);
    }

    /**
     * Draws the upgrade area from memberPriceFactor and subscriptionBundle, so it has to run after
     * both are set; the cost label is made visible in both branches.
     */
    public final void updateUpgradeViews() {
        TRTextView trTextView = (TRTextView) findCachedView(R.id.upgradeToProCostLabel);
        Intrinsics.checkExpressionValueIsNotNull(trTextView, "upgradeToProCostLabel");
        ViewExtensionsKt.setVisibleOrGone((View) trTextView, true);
        // Example: a factor of 0.8 takes this branch and shows the discount title, a percent-off
        // button label and both the reduced and the normal price; a factor of 1.0 or more takes
        // the plain branch.
        if (this.memberPriceFactor < 1.0f) {
            TRTextView trTextView2 = (TRTextView) findCachedView(R.id.discountTitle);
            Intrinsics.checkExpressionValueIsNotNull(trTextView2, "discountTitle");
            ViewExtensionsKt.setVisibleOrGone((View) trTextView2, true);
            TRTextView trTextView3 = (TRTextView) findCachedView(R.id.upgradeToProButton);
            PercentMath percentMath = PercentMath.instance;
            int percentOff = percentMath.percentOff(this.memberPriceFactor);
            trTextView3.setFormattedText(R.string.ts_pro_trial_expired_limited_offer_upgrade, (Object) percentOff);
            ProSubscriptionBundle proSubscriptionBundle = this.subscriptionBundle;
            // With no bundle the discount title and button text still appear, but the price texts
            // are left as they were.
            if (proSubscriptionBundle != null) {
                // Currency.getInstance throws IllegalArgumentException for an ISO code it doesn't
                // recognise. Fraction digits come from the currency, e.g. 2 for USD and 0 for JPY,
                // so the same minor-unit count turns into a decimal with the right number of
                // places.
                Currency instance = Currency.getInstance(proSubscriptionBundle.getCurrency().isoCode);
                PercentMath percentMath2 = PercentMath.instance;
                // The reduced price is worked out in minor units from the bundle price and the
                // factor, and only then turned into a decimal.
                int scaleBy = percentMath2.scaleBy(proSubscriptionBundle.getPriceCents(), this.memberPriceFactor);
                Intrinsics.checkExpressionValueIsNotNull(instance, "currency");
                double decimal = DoubleFormatter.toDecimal(instance.getDefaultFractionDigits(), scaleBy);
                ((TRTextView) findCachedView(R.id.discountDescription)).setFormattedText(R.string.ts_pro_trial_expired_limited_offer_description, (Object) DoubleFormatter.formatWithPrefix(instance.getSymbol(), decimal));
                TRTextView costLabel = (TRTextView) findCachedView(R.id.upgradeToProCostLabel);
                int priceCents = proSubscriptionBundle.getPriceCents();
                int durationMonths = proSubscriptionBundle.getDurationMonths();
                // The undiscounted price and the bundle length in months fill the normal-price
                // string.
                costLabel.setFormattedText(R.string.ts_pro_trial_expired_limited_offer_normal_price, DoubleFormatter.formatWithPrefix(instance.getSymbol(), DoubleFormatter.toDecimal(instance.getDefaultFractionDigits(), priceCents)), Integer.valueOf(durationMonths));
            }
        } else {
            TRTextView upgradeButton = (TRTextView) findCachedView(R.id.upgradeToProButton);
            upgradeButton.setFormattedText(R.string.upgrade_to_pro_now);
            TRTextView trTextView4 = (TRTextView) findCachedView(R.id.upgradeToProCostLabel);
            Intrinsics.checkExpressionValueIsNotNull(trTextView4, "upgradeToProCostLabel");
            ProSubscriptionBundle proSubscriptionBundle2 = this.subscriptionBundle;
            // Without a bundle the cost label's text is set to null.
            String str2 = proSubscriptionBundle2 != null ? proSubscriptionBundle2.getName() : null;
            trTextView4.setText(str2);
        }
    }

    /**
     * Sends the given response for the trial from the intent, showing the progress dialog until
     * the call returns. Only the DOWNGRADED response leads to the survey screen; any other
     * successful response just goes back.
     */
    public final void updateProTrial(final String str) {
        Intrinsics.checkParameterIsNotNull(str, "trialResponse");
        this.progressDialog.show();
        ProService.updateProTrial((Context) this, getExpiredProTrial().getId(), new UpdateProTrialRequest(str),
                (TeamstuffCallback) new TeamstuffCallback<UpdateProTrialResponse>() {
                    @Override
                    public void onSuccess(ServiceResponse<UpdateProTrialResponse> serviceResponse) {
                        ExpiredProTrialActivity.this.progressDialog.dismiss();
                        // A null-safe equality check, so any string other than the DOWNGRADED
                        // constant falls through to navigateBack.
                        if (Intrinsics.areEqual((Object) str, (Object) ExpiredProTrialResponses.INSTANCE.getDOWNGRADED())) {
                            HitBuilders.EventBuilder eventBuilder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Trial Offer Expired").setAction("Downgraded");
                            Intrinsics.checkExpressionValueIsNotNull(eventBuilder, "AnalyticsService.buildEv\u2026s.TRIAL_OFFER_DOWNGRADED)");
                            AnalyticsExtensionsKt.sendHitInContext(eventBuilder, (Context) ExpiredProTrialActivity.this);
                            // Slides in the survey screen after the downgrade analytics hit is
                            // sent.
                            ActivityNavigator.navigateTo((Activity) ExpiredProTrialActivity.this,
                                    new Intent((Context) ExpiredProTrialActivity.this, ProTrialSurveyActivity.class), false, true,
                                    R.anim.activity_in_from_right, R.anim.activity_out_to_left);
                            return;
                        }
                        ActivityNavigator.navigateBack((Activity) ExpiredProTrialActivity.this);
                    }

                    @Override
                    public void onFailure(ServiceResponse<UpdateProTrialResponse> serviceResponse) {
                        ExpiredProTrialActivity.this.progressDialog.dismiss();
                        // A null response passes a null error to the handler.
                        NetworkErrorHandler.INSTANCE.handleError((FragmentActivity) ExpiredProTrialActivity.this, serviceResponse != null ? serviceResponse.error : null, null);
                    }
                });
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // With no saved bundle the flag is reset to false; with one, a missing key also reads as
        // false through getBoolean's default.
        boolean z = false;
        super.onRestoreInstanceState(bundle);
        if (bundle != null) {
            z = bundle.getBoolean(upgradeClickedStateKey);
        }
        setUpgradeToProClicked(z);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Saved so that an upgrade started before the activity was destroyed is still reported
            // when it resumes.
            bundle.putBoolean(upgradeClickedStateKey, this.upgradeToProClicked);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen view is tracked on every resume, including returns from the browser.
        AnalyticsTracker.INSTANCE.trackScreen("Trial Offer Expired", (Context) this);
        // True only after UpgradeClickListener opened the payment page; clearing it first means
        // the Upgraded event and the move to MainActivity happen once per click.
        if (this.upgradeToProClicked) {
            setUpgradeToProClicked(false);
            HitBuilders.EventBuilder eventBuilder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Trial Offer Expired").setAction("Upgraded");
            Intrinsics.checkExpressionValueIsNotNull(eventBuilder, "AnalyticsService.buildEv\u2026ons.TRIAL_OFFER_UPGRADED)");
            AnalyticsExtensionsKt.sendHitInContext(eventBuilder, (Context) this);
            ActivityNavigator.navigateTo((Activity) this, MainActivity.class);
        }
    }

    /**
     * Looks a view up once and keeps it in viewCache keyed by resource id. A null result is stored
     * too, but because get returns null for it as well, the lookup is repeated on the next call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }


    private final class UpgradeClickListener implements View.OnClickListener {

        UpgradeClickListener() {
        }

        @Override
        public final void onClick(View p1) {
            // The tap is reported even when no payment URL is known.
            HitBuilders.EventBuilder eventBuilder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("TSPro").setAction("Tapped Upgrade to Pro button").setLabel("Trial Offer Expired");
            Intrinsics.checkExpressionValueIsNotNull(eventBuilder, "AnalyticsService.buildEv\u2026ries.TRIAL_OFFER_EXPIRED)");
            AnalyticsExtensionsKt.sendHitInContext(eventBuilder, (Context) ExpiredProTrialActivity.this);
            Preferences prefs = getPrefs(ExpiredProTrialActivity.this);
            Intrinsics.checkExpressionValueIsNotNull(prefs, "prefs");
            // TextUtils.isEmpty covers both null and empty, which is the case when the invitation
            // request hasn't succeeded yet or brought no URL; the click then does nothing more and
            // the flag stays false.
            if (TextUtils.isEmpty(prefs.getProPaymentUrl())) return;
            Uri uri = Uri.parse(prefs.getProPaymentUrl());
            // Opens the payment page in whatever app handles ACTION_VIEW for the URL; the flag is
            // set afterwards so onResume can treat the return as an upgrade.
            startActivity(new Intent("android.intent.action.VIEW", uri));
            setUpgradeToProClicked(true);
        }
    }

    private final class DowngradeClickListener implements View.OnClickListener {
        DowngradeClickListener() {
        }

        @Override
        public final void onClick(View p1) {
            // Hands off to updateProTrial, which reports the response and navigates once the
            // server confirms.
            updateProTrial(ExpiredProTrialResponses.INSTANCE.getDOWNGRADED());
        }
    }

    private final class ProInvitationCallback extends TeamstuffCallback<ProInvitation> {

        ProInvitationCallback(boolean z) {
            super(z);
        }

        @Override
        public void onSuccess(ServiceResponse<ProInvitation> serviceResponse) {
            String str = null;
            Preferences prefs = getPrefs(ExpiredProTrialActivity.this);
            Intrinsics.checkExpressionValueIsNotNull(prefs, "prefs");
            ProInvitation proInvitation;
            // Writes both URLs into shared Preferences for UpgradeClickListener to read; a null
            // response or result stores null for each, clearing any earlier values.
            prefs.setProPaymentUrl(serviceResponse != null && (proInvitation = serviceResponse.result) != null ? proInvitation.paymentUrl : null);
            Preferences prefs2 = getPrefs(ExpiredProTrialActivity.this);
            Intrinsics.checkExpressionValueIsNotNull(prefs2, "prefs");
            ProInvitation proInvitation2;
            if (serviceResponse != null && (proInvitation2 = serviceResponse.result) != null) {
                str = proInvitation2.proBrochureUrl;
            }
            prefs2.setProBrochureUrl(str);
        }

        @Override
        public void onResponse(ServiceResponse<ProInvitation> serviceResponse) {
            super.onResponse(serviceResponse);
            // This dismiss answers one of the two counts set in onCreate.
            ExpiredProTrialActivity.this.progressDialog.dismiss();
        }
    }

    private final class SubscriptionBundlesCallback extends TeamstuffCallback<ProSubscriptionBundles> {

        SubscriptionBundlesCallback() {
            super();
        }

        @Override
        public void onSuccess(ServiceResponse<ProSubscriptionBundles> serviceResponse) {
            ExpiredProTrialActivity expiredProTrialActivity = ExpiredProTrialActivity.this;
            ProSubscriptionBundles proSubscriptionBundles;
            List<ProSubscriptionBundle> bundles;
            ProSubscriptionBundle proSubscriptionBundle = null;
            // A null anywhere along response, result or bundle list leaves the chosen bundle null,
            // as does an empty list.
            if (serviceResponse != null && (proSubscriptionBundles = serviceResponse.result) != null && (bundles = proSubscriptionBundles.getBundles()) != null) {
                ProSubscriptionBundle max;
                Iterator<ProSubscriptionBundle> entries = bundles.iterator();
                if (!entries.hasNext()) {
                    max = null;
                } else {
                    // pick the first bundle with the longest duration
                    max = entries.next();
                    int durationMonths = max.getDurationMonths();
                    while (entries.hasNext()) {
                        ProSubscriptionBundle value = entries.next();
                        int durationMonths2 = value.getDurationMonths();
                        // Strict comparison: with durations 12, 24, 24, 6 the second entry wins,
                        // since the later 24 is not greater.
                        if (durationMonths < durationMonths2) {
                            durationMonths = durationMonths2;
                            max = value;
                        }
                    }
                }
                proSubscriptionBundle = max;
            }
            expiredProTrialActivity.setSubscriptionBundle(proSubscriptionBundle);
            ExpiredProTrialActivity expiredProTrialActivity2 = ExpiredProTrialActivity.this;
            ProSubscriptionBundles proSubscriptionBundles2;
            // Falls back to 1.0, meaning no discount, when the result is missing.
            expiredProTrialActivity2.setMemberPriceFactor(serviceResponse != null && (proSubscriptionBundles2 = serviceResponse.result) != null ? proSubscriptionBundles2.getMemberPriceFactor() : 1.0F);
            // Redraws only after both fields are set, since updateUpgradeViews reads them
            // together.
            ExpiredProTrialActivity.this.updateUpgradeViews();
        }

        @Override
        public void onResponse(ServiceResponse<ProSubscriptionBundles> serviceResponse) {
            super.onResponse(serviceResponse);
            // This dismiss answers the other count set in onCreate.
            ExpiredProTrialActivity.this.progressDialog.dismiss();
        }
    }


    /**
     * Reflection description of the expiredProTrial property backed by expiredProTrial$delegate.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{Reflection
                    .property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ExpiredProTrialActivity.class), "expiredProTrial",
                            "getExpiredProTrial()Lcom/ixbeto/teamstuff/model/data/ExpiredProTrial;"))};

    private final class ExpiredProTrialLoader extends Lambda implements Function0 {
        ExpiredProTrialLoader() {
            super(0);
        }

        public final ExpiredProTrial loadExpiredProTrial() {
            // Uses the key from Companion, the same one createIntent writes.
            ExpiredProTrial proTrial = getIntent().getParcelableExtra(ExpiredProTrialActivity.Companion.getProTrialExtraKey());
            return proTrial;
        }

        @Override
        public Object invoke() {
            return loadExpiredProTrial();
        }
    }

    /**
     * Static accessor for the inherited prefs field, used by the listener and callback classes.
     */
    public static final Preferences getPrefs(ExpiredProTrialActivity receiver) {
        return receiver.prefs;
    }

    /**
     * Static accessor for the inherited progressDialog field.
     */
    public static final AsyncProgressDialog getProgressDialog(ExpiredProTrialActivity receiver) {
        return receiver.progressDialog;
    }

    public static final String getProTrialExtraKeyValue() {
        return proTrialExtraKey;
    }

}
