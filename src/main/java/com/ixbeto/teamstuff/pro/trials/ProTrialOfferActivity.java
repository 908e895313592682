/*
 * Shows a Pro trial offer passed in through the launching intent and records the user's answer.
 * onCreate wires three buttons: close declines and the trial button accepts, both through
 * respondToTrialOffer, which posts the answer to ProService and then opens the offer detail screen
 * or leaves. The upgrade button instead opens the Pro payment URL in another activity and sets
 * upgradeClicked. When the user comes back, onResume sees that flag, logs the upgrade once and
 * goes to MainActivity. The flag is written to saved instance state so it survives the activity
 * being recreated while the payment page is open.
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
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.ixbeto.teamstuff.MainActivity;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.model.data.ProTrialOffer;
import com.ixbeto.teamstuff.model.data.ProTrialOfferResponses;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.UpdateProTrialOfferRequest;
import com.ixbeto.teamstuff.service.resources.ProService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ProTrialOfferResponse;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.NetworkErrorHandler;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;

/**
 * Activity that is shown for a Pro Trial Offer
 */
public final class ProTrialOfferActivity extends TeamstuffMenuActivity {
    // -----------------------------------------------------------------------------------------------------------------
    // region: CONSTANTS
    // -----------------------------------------------------------------------------------------------------------------

    private static String UPGRADE_TO_PRO_CLICKED_KEY = "INSTANCE_STATE_UPGRADE_TO_PRO_CLICKED";
    /**
     * Intent extra key under which createIntent stores the offer and from which the lazy provider
     * reads it back; both sides go through getExtraKey, so they always use the same key.
     */
    private static String PRO_OFFER_EXTRA = "EXTRA_PRO_OFFER";

    // -----------------------------------------------------------------------------------------------------------------
    // endregion: CONSTANTS
    // -----------------------------------------------------------------------------------------------------------------


    // -----------------------------------------------------------------------------------------------------------------
    // region: SHARED COMPANION OBJECT
    // -----------------------------------------------------------------------------------------------------------------

    public static final class Companion {
        /**
         * Not instantiable from outside; the single instance is the static companion field.
         */
        private Companion() {
        }

        public final String getExtraKey() {
            return PRO_OFFER_EXTRA;
        }

        /**
         * Builds the explicit intent that launches this activity. The offer is cast to Parcelable,
         * so a ProTrialOffer that is not Parcelable throws ClassCastException here rather than
         * when the extra is read.
         */
        public final Intent createIntent(Context context, ProTrialOffer proTrialOffer) {
            Intent intent = new Intent(context, ProTrialOfferActivity.class);
            intent.putExtra(companion.getExtraKey(), (Parcelable) proTrialOffer);
            return intent;
        }
    }

    /**
     * Shared entry point for callers that need the extra key or a ready launch intent.
     */
    public static final Companion companion = new Companion();

    static {
        UPGRADE_TO_PRO_CLICKED_KEY = "INSTANCE_STATE_UPGRADE_TO_PRO_CLICKED";
        PRO_OFFER_EXTRA = "EXTRA_PRO_OFFER";
    }

    // -----------------------------------------------------------------------------------------------------------------
    // endregion: SHARED COMPANION OBJECT
    // -----------------------------------------------------------------------------------------------------------------


    // -----------------------------------------------------------------------------------------------------------------
    // region: MEMBERS
    // -----------------------------------------------------------------------------------------------------------------

    private boolean upgradeClicked;
    /**
     * Holds the offer provider; the first getValue reads the intent extra and every later call
     * returns that same object.
     */
    private final Lazy proTrialOfferLazy;
    /**
     * Maps view ids (autoboxed Integers) to views already looked up; created on the first
     * findCachedView call.
     */
    private HashMap viewCache;

    /**
     * Returns null when the launching intent has no offer extra. onCreate and respondToTrialOffer
     * dereference the result directly, so the activity must be started with an offer, as
     * createIntent does.
     */
    public final ProTrialOffer getProTrialOffer() {
        return (ProTrialOffer) proTrialOfferLazy.getValue();
    }

    /**
     * Set true right after the payment page is launched, and cleared by onResume once the return
     * has been handled.
     */
    public final void setUpgradeClicked(boolean upgradeClicked) {
        this.upgradeClicked = upgradeClicked;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // endregion: MEMBERS
    // -----------------------------------------------------------------------------------------------------------------


    // -----------------------------------------------------------------------------------------------------------------
    // region: CONSTRUCTION
    // -----------------------------------------------------------------------------------------------------------------

    public ProTrialOfferActivity() {
        super();
        // The extra is read through a lazy rather than in the constructor because the intent is
        // not attached to the activity while the constructor runs; LazyKt.lazy calls invoke at
        // most once.
        final
        class ProTrialOfferProvider extends Lambda implements Function0 {
            ProTrialOfferProvider() {
                super(0);
            }

            @Override public Object invoke() { return getProTrialOffer(); }
            public final ProTrialOffer getProTrialOffer() {
                return (ProTrialOffer) getIntent().getParcelableExtra(companion.getExtraKey());
            }
        }
        this.proTrialOfferLazy = LazyKt.lazy((Function0) new ProTrialOfferProvider());
    }

    // -----------------------------------------------------------------------------------------------------------------
    // endregion: CONSTRUCTION
    // -----------------------------------------------------------------------------------------------------------------


    // -----------------------------------------------------------------------------------------------------------------
    // region: UI WIRING
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the value is already in place for anything the
        // base class does during its own onCreate.
        this.menuAvailable = false;
        super.onCreate(savedInstanceState);

        // Created before any button is wired, because respondToTrialOffer shows this dialog.
        progressDialog = new AsyncProgressDialog(this);
        // Must come before the first findCachedView call; lookups made earlier would find no
        // views.
        setContentView(R.layout.activity_pro_offer);

        TRTextView footnote = (TRTextView) this.findCachedView(R.id.trialProFootnote);

        // First read of the offer, which triggers the lazy extra lookup; for a 14-day offer, 14 is
        // the argument formatted into the footnote string.
        footnote.setFormattedText(R.string.ts_pro_trial_speed_accept_footnote, this.getProTrialOffer().getTrialLengthInDays());

        FontIconView closeButton = (FontIconView) this.findCachedView(R.id.closeBtn);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Closing the screen counts as a decline and is posted to the server like an
                // accept.
                respondToTrialOffer(ProTrialOfferResponses.INSTANCE.getDECLINED());
            }
        });

        TRTextView trialButton = (TRTextView) this.findCachedView(R.id.trialProButton);

        trialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                respondToTrialOffer(ProTrialOfferResponses.INSTANCE.getACCEPTED());
            }
        });

        TRTextView upgradeButton = (TRTextView) this.findCachedView(R.id.upgradeToProButton);

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The tap is logged before the URL check, so it is counted even when no payment
                // URL is set.
                HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("TSPro").setAction("Tapped Upgrade to Pro button").setLabel("Trial Offer");
                AnalyticsExtensionsKt.sendHitInContext(event, (Context) ProTrialOfferActivity.this);
                // TextUtils.isEmpty treats null as empty; in that case nothing opens and
                // upgradeClicked stays false, so onResume takes no upgrade path.
                if (TextUtils.isEmpty(prefs.getProPaymentUrl())) return;
                Uri uri = Uri.parse(prefs.getProPaymentUrl());
                // ACTION_VIEW on the URI leaves the choice of handling activity to the system.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                // This activity resumes only after the user returns from the opened page, and the
                // flag set here is what sends that resume into the upgrade branch.
                setUpgradeClicked(true);
            }
        });
    }

    /**
     * Returns the view for an id, calling findViewById only on a cache miss. A null result is
     * stored too, but it reads back as a miss, so an id absent from the layout is searched again
     * on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // endregion: UI WIRING
    // -----------------------------------------------------------------------------------------------------------------


    // -----------------------------------------------------------------------------------------------------------------
    // region: CALLBACKS & LISTENERS
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the payment page.
        AnalyticsTracker.INSTANCE.trackScreen("Trial Offer", this);
        if (this.upgradeClicked) {
            // Cleared before logging and navigating, so a later resume does not report the upgrade
            // a second time.
            setUpgradeClicked(false);
            HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Trial Offer").setAction("Upgraded to Pro");
            AnalyticsExtensionsKt.sendHitInContext(event, (Context) this);
            // Only the return after the tap triggers this; no payment status is read here.
            ActivityNavigator.navigateTo((Activity) this, MainActivity.class);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A null bundle gives false, and getBoolean also returns false when the key was never
        // saved.
        upgradeClicked = savedInstanceState != null ? savedInstanceState.getBoolean(UPGRADE_TO_PRO_CLICKED_KEY) : false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stored flag lets onResume still take the upgrade path if the activity is recreated
        // while the payment page is open.
        if (outState != null) {
            outState.putBoolean(UPGRADE_TO_PRO_CLICKED_KEY, this.upgradeClicked);
        }

    }

    // -----------------------------------------------------------------------------------------------------------------
    // endregion: CALLBACKS & LISTENERS
    // -----------------------------------------------------------------------------------------------------------------


    // -----------------------------------------------------------------------------------------------------------------
    // region: UI ACTIONS
    // -----------------------------------------------------------------------------------------------------------------

    public final void respondToTrialOffer(final String trialResponse) {
        // Shown before the request and dismissed in both callbacks before anything else happens.
        this.progressDialog.show();
        // Sends the offer id with the response string; the outcome is handled asynchronously in
        // the callback below.
        ProService.updateProTrialOffer((Context) this, this.getProTrialOffer().getId(), new UpdateProTrialOfferRequest(trialResponse), (TeamstuffCallback) (new TeamstuffCallback<ProTrialOfferResponse>() {
            @Override
            public void onSuccess(ServiceResponse<ProTrialOfferResponse> response) {
                ProTrialOfferActivity.this.progressDialog.dismiss();
                HitBuilders.EventBuilder event;
                // Intrinsics.areEqual is a null-safe equals, so the response strings are compared
                // by value, not identity.
                if (Intrinsics.areEqual((Object) trialResponse, (Object) ProTrialOfferResponses.INSTANCE.getACCEPTED())) {
                    event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Trial Offer").setAction("Accepted");
                    AnalyticsExtensionsKt.sendHitInContext(event, (Context) ProTrialOfferActivity.this);
                    Intent detailIntent = ProTrialOfferDetailActivity.Companion.createIntent((Context) ProTrialOfferActivity.this, getProTrialOffer());
                    // Opens the offer detail screen for the same offer, sliding it in from the
                    // right and this screen out to the left.
                    ActivityNavigator.navigateTo((Activity) ProTrialOfferActivity.this, detailIntent, false, true, R.anim.activity_in_from_right, R.anim.activity_out_to_left);
                } else if (Intrinsics.areEqual((Object) trialResponse, (Object) ProTrialOfferResponses.INSTANCE.getDECLINED())) {
                    event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Trial Offer").setAction("Declined");
                    AnalyticsExtensionsKt.sendHitInContext(event, (Context) ProTrialOfferActivity.this);
                    ActivityNavigator.navigate((Activity) ProTrialOfferActivity.this);
                }

            }

            @Override
            public void onFailure(ServiceResponse<ProTrialOfferResponse> response) {
                ProTrialOfferActivity.this.progressDialog.dismiss();
                // A null response passes a null error through to the shared network error handler.
                NetworkErrorHandler.INSTANCE.handleError((FragmentActivity) ProTrialOfferActivity.this, response != null ? response.error : null, null);
            }
        }));
    }

    // -----------------------------------------------------------------------------------------------------------------
    // endregion: UI ACTIONS
    // -----------------------------------------------------------------------------------------------------------------
}
