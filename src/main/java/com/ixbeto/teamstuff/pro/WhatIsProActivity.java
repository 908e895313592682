/*
 * Shows the Pro upgrade screen: promo text with bolded key phrases, two labels naming the longest
 * subscription bundle, and two buttons that open a purchase page. onCreate starts two service
 * requests that share one progress dialog. The invitation request stores payment and brochure URLs
 * in prefs, and openPurchaseUrl reads them there when a button is clicked. The bundles request
 * picks the bundle with the most months into selectedBundle and then refreshes the labels. Views
 * are reached through a lazily built cache that maps ids to views.
 */
package com.ixbeto.teamstuff.pro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.model.ProInvitation;
import com.ixbeto.teamstuff.model.data.ProSubscriptionBundle;
import com.ixbeto.teamstuff.model.data.ProSubscriptionBundles;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.MemberService;
import com.ixbeto.teamstuff.service.resources.ProService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class WhatIsProActivity extends TeamstuffMenuActivity {
    /**
     * Maps view id to view. It is created on the first lookup and filled as ids are requested.
     */
    private HashMap _$_findViewCache;
    /**
     * Null until bundles arrive, and stays null if the response, result or list is missing or the
     * list is empty. updatePriceLabels hides both labels in that case.
     */
    private ProSubscriptionBundle selectedBundle;

    public final void setSelectedBundle(ProSubscriptionBundle proSubscriptionBundle) {
        this.selectedBundle = proSubscriptionBundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_what_is_pro);
        this.progressDialog = new AsyncProgressDialog((Context) this);
        this.progressDialog.setMessage((CharSequence) this.lang.getString(R.string.loading, new Object[0]));
        this.progressDialog.setCancelable(false);
        // The count of 2 matches the two requests below, each of which calls dismiss() in its
        // onResponse.
        this.progressDialog.showWithCount(2);
        MemberService.getProInvitation((Context) this, new TeamstuffCallback<ProInvitation>(false) {
            @Override
            public void onSuccess(ServiceResponse<ProInvitation> r) {
                Preferences preferences = WhatIsProActivity.this.prefs;
                ProInvitation proInvitation;
                // A null response or result stores null, which replaces any payment URL saved
                // earlier; the same goes for the brochure URL next.
                preferences.setProPaymentUrl((r == null || (proInvitation = (ProInvitation) r.result) == null) ? null : proInvitation.paymentUrl);
                preferences = WhatIsProActivity.this.prefs;
                ProInvitation proInvitation2;
                preferences.setProBrochureUrl((r == null || (proInvitation2 = (ProInvitation) r.result) == null) ? null : proInvitation2.proBrochureUrl);
                // Attaches the purchase listeners again once the URLs are stored.
                WhatIsProActivity.this.setPurchaseClickListeners();
            }

            @Override
            public void onResponse(ServiceResponse<ProInvitation> r) {
                super.onResponse(r);
                // The dismissal lives in onResponse, not onSuccess. It is one of the two that the
                // dialog count above expects.
                WhatIsProActivity.this.progressDialog.dismiss();
            }
        });
        // Runs alongside the invitation request, and either one may finish first.
        ProService.getProSubscriptionBundles((Context) this, false, new TeamstuffCallback<ProSubscriptionBundles>() {
            @Override
            public void onSuccess(ServiceResponse<ProSubscriptionBundles> r) {
                WhatIsProActivity whatIsProActivity = WhatIsProActivity.this;
                ProSubscriptionBundles proSubscriptionBundles;
                List<ProSubscriptionBundle> bundles;
                ProSubscriptionBundle longestBundle = null;
                // Any null along the response, result and bundle chain leaves longestBundle null,
                // and so does an empty list.
                if (r != null && (proSubscriptionBundles = (ProSubscriptionBundles) r.result) != null && (bundles = proSubscriptionBundles.getBundles()) != null) {
                    // pick the bundle with the longest duration; on ties the first one wins
                    Iterator<ProSubscriptionBundle> iterator = bundles.iterator();
                    if (iterator.hasNext()) {
                        longestBundle = iterator.next();
                        int maxMonths = longestBundle.getDurationMonths();
                        while (iterator.hasNext()) {
                            ProSubscriptionBundle candidate = iterator.next();
                            int months = candidate.getDurationMonths();
                            // The strict comparison keeps the earliest of equal durations. For
                            // bundles of 1, 12 and 12 months, the first 12-month bundle wins.
                            if (maxMonths < months) {
                                longestBundle = candidate;
                                maxMonths = months;
                            }
                        }
                    }
                }
                // Setting null here also hides the labels in updatePriceLabels.
                whatIsProActivity.setSelectedBundle(longestBundle);
                WhatIsProActivity.this.updatePriceLabels();
            }

            @Override
            public void onResponse(ServiceResponse<ProSubscriptionBundles> r) {
                super.onResponse(r);
                WhatIsProActivity.this.progressDialog.dismiss();
            }
        });
        PromoTextStyler promoTextStyler = PromoTextStyler.instance;
        TRTextView doMoreText = (TRTextView) _$_findCachedViewById(R.id.doMoreText);
        TRTextView seeMoreText = (TRTextView) _$_findCachedViewById(R.id.seeMoreText);
        TRTextView shareMoreText = (TRTextView) _$_findCachedViewById(R.id.shareMoreText);
        // Styles the three promo paragraphs in the layout; see PromoTextStyler for how phrases are
        // bolded.
        promoTextStyler.applyPromoText(doMoreText, seeMoreText, shareMoreText);
        // Attached right away, so the buttons already use any URLs that prefs held before these
        // requests return.
        setPurchaseClickListeners();
    }

    /**
     * Sets both cost labels to the selected bundle's name and makes them visible only when a
     * bundle is selected; otherwise they are gone.
     */
    public final void updatePriceLabels() {
        TRTextView upgradeToProCostLabel1 = (TRTextView) _$_findCachedViewById(R.id.upgradeToProCostLabel1);
        ProSubscriptionBundle proSubscriptionBundle = this.selectedBundle;
        upgradeToProCostLabel1.setText((CharSequence) (proSubscriptionBundle != null ? proSubscriptionBundle.getName() : null));
        // Looks the view up again through the cache, which returns the same view for the same id.
        upgradeToProCostLabel1 = (TRTextView) _$_findCachedViewById(R.id.upgradeToProCostLabel1);
        ViewExtensionsKt.setVisibleOrGone((View) upgradeToProCostLabel1, this.selectedBundle != null);
        upgradeToProCostLabel1 = (TRTextView) _$_findCachedViewById(R.id.upgradeToProCostLabel2);
        proSubscriptionBundle = this.selectedBundle;
        upgradeToProCostLabel1.setText((CharSequence) (proSubscriptionBundle != null ? proSubscriptionBundle.getName() : null));
        upgradeToProCostLabel1 = (TRTextView) _$_findCachedViewById(R.id.upgradeToProCostLabel2);
        ViewExtensionsKt.setVisibleOrGone((View) upgradeToProCostLabel1, this.selectedBundle != null);
    }

    private final void setPurchaseClickListeners() {
        ((TRTextView) _$_findCachedViewById(R.id.upgradeToProButton1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WhatIsProActivity.this.openPurchaseUrl();
            }
        });
        ((TRTextView) _$_findCachedViewById(R.id.upgradeToProButton2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WhatIsProActivity.this.openPurchaseUrl();
            }
        });
    }

    /**
     * Prefers the payment URL. If it is null or blank, the brochure URL is used instead. If both
     * are null or blank, the click does nothing.
     */
    public final void openPurchaseUrl() {
        String paymentUrl = this.prefs.getProPaymentUrl();
        if (paymentUrl == null || StringsKt.isBlank((CharSequence) paymentUrl)) {
            String brochureUrl = this.prefs.getProBrochureUrl();
            if (brochureUrl != null && !StringsKt.isBlank((CharSequence) brochureUrl)) {
                // ACTION_VIEW with a URI lets the system open the page in a browser or another
                // matching app.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.prefs.getProBrochureUrl())));
                return;
            }
            return;
        }
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.prefs.getProPaymentUrl())));
    }

    /**
     * Finds a view by id through the cache. An id that is not in the layout is stored as null, and
     * because get then returns null, the next call searches the layout again.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        view = findViewById(i);
        this._$_findViewCache.put(Integer.valueOf(i), view);
        return view;
    }
}
