/*
 * Runs a Stripe Connect account setup page in a full-screen WebView and returns the outcome to the
 * calling activity. onCreate builds the view, clears the cache, form data and cookies, and loads
 * the setup page with the app's HTTP headers and a redirect address as a query parameter. The
 * WebViewClient watches for navigation to that redirect address. A "succeeded" status starts
 * loadPaymentSettings, which fetches the member's payment settings and finishes with RESULT_OK.
 * Any other status, a page load error or a failed fetch ends in finishWithFailure with
 * RESULT_CANCELED.
 */
package com.ixbeto.teamstuff.payments.stripe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.PaymentService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.PaymentSettingsResponse;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;

public class StripeConnectActivity extends TeamstuffMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // set the flag so the menu does not appear, here
        menuAvailable = false;

        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);

        setProgressBarVisibility(true);
        progressDialog = new AsyncProgressDialog(this);

        FrameLayout layout = new FrameLayout(this);
        // This is a determinate bar with a range of 0–100, matching the progress values
        // WebChromeClient reports. It is added after the WebView so it draws on top, pinned to the
        // top edge.
        final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        progressBar.setLayoutParams(layoutParams);
        WebView webView = new WebView(this);
        layout.addView(webView);
        layout.addView(progressBar);

        setContentView(layout);
        webView.getSettings().setJavaScriptEnabled(true);

        // Clearing the cache, form data and cookies means each run starts without login state left
        // over from an earlier session in this WebView.
        webView.clearCache(false);
        webView.clearFormData();
        clearCookies();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                //Make the bar disappear after the page is loaded
                progressBar.setProgress(progress);

                // The bar hides at 100 and shows again for any lower value, so a later page load
                // within the flow brings it back.
                if (progress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // Only navigations to the redirect address are intercepted; they return true so
                // the WebView does not load them. All other URLs return false and load normally.
                // For example, "?status=failed&description=x" finishes with ("failed", "x"). A
                // missing status gives null, which does not equal "succeeded", so it also finishes
                // as a failure.
                if (url.startsWith("https://staging.clubapp.example/auth/stripe_connect/arbitrary_redirect_url")) {
                    Uri uri = Uri.parse(url);

                    if (TextUtils.equals(uri.getQueryParameter("status"), "succeeded")) {
                        loadPaymentSettings();
                    } else {
                        finishWithFailure(parseRedirectResult(uri));
                    }

                    result = true;
                }

                return result;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Load errors are reported with status "failed" and the WebView's error
                // description.
                Pair<String, String> result = new Pair<>("failed", description);
                finishWithFailure(result);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any SSL error the load is cancelled instead of proceeding.
                handler.cancel();
            }
        });

        String url = String.format("%s?%s=%s", "https://clubapp.example/auth/stripe_connect/payment-accounts/new",
                "redirect_uri", "https://staging.clubapp.example/auth/stripe_connect/arbitrary_redirect_url");
        webView.loadUrl(url, HttpService.getHeaders(this));
    }

    @SuppressWarnings("deprecation")
    public void clearCookies() {
        // removeAllCookies exists from API 21 on, and null means no completion callback. Older
        // versions need CookieSyncManager.createInstance before using CookieManager, followed by
        // the older removeAllCookie.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
        }
    }

    private void loadPaymentSettings() {
        // The dialog stays up until the callback's onResponse dismisses it.
        progressDialog.show();
        PaymentService.getMemberPaymentSettings(this, true, new TeamstuffCallback<PaymentSettingsResponse>() {
            @Override
            public void onSuccess(ServiceResponse<PaymentSettingsResponse> response) {
                super.onSuccess(response);
                // A successful call with no result body is treated as a failure, with the status
                // code as text; for example, 204 becomes ("failed", "204").
                if (response.result != null) {
                    finishWithSetting(response.result.paymentSetting);
                } else {
                    finishWithFailure(new Pair<String, String>("failed", String.valueOf(response.statusCode)));
                }
            }

            @Override
            public void onFailure(ServiceResponse<PaymentSettingsResponse> response) {
                super.onFailure(response);
                // Fetch failures report "failed" with the numeric status code converted to a
                // string.
                finishWithFailure(new Pair<String, String>("failed", String.valueOf(response.statusCode)));
            }

            @Override
            public void onResponse(ServiceResponse<PaymentSettingsResponse> response) {
                super.onResponse(response);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Either value in the returned pair is null when that query parameter is absent.
     */
    private Pair<String, String> parseRedirectResult(Uri uri) {
        Pair<String, String> result = new Pair<>(uri.getQueryParameter("status"),
                uri.getQueryParameter("description"));
        return result;
    }

    /**
     * The payment setting is returned to the caller under the extra key "EXTRA_PAY_ACC".
     */
    private void finishWithSetting(PaymentSettingsResponse.PaymentSetting setting) {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        data.putExtra("EXTRA_PAY_ACC", setting);
        finish();
    }

    /**
     * The caller receives the pair's values under the extras "status" and "description", alongside
     * RESULT_CANCELED.
     */
    private void finishWithFailure(Pair<String, String> result) {
        Intent data = new Intent();
        data.putExtra("status", result.first);
        data.putExtra("description", result.second);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
