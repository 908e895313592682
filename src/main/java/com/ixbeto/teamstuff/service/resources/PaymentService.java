package com.ixbeto.teamstuff.service.resources;

import android.content.Context;
import android.net.Uri;

import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.PaymentItemPaymentRequest;
import com.ixbeto.teamstuff.service.request.PaymentItemUpdateRequest;
import com.ixbeto.teamstuff.service.request.PaymentSettingsUpdateRequest;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.PaymentItemList;
import com.ixbeto.teamstuff.service.response.teamstuff.PaymentSettingsResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamstuffResponse;

/**
 * API calls related with the Payment Items and Payment Accounts
 */
public class PaymentService {

    /**
     * Query parameter names. Each one is appended with the value "true" only when its flag is set.
     * A false flag leaves the parameter out rather than sending "false".
     */
    private static final String CURRENT_PAYMENTS_PARAM = "current";
    private static final String HISTORIC_PAYMENTS_PARAM = "history";
    private static final String MY_PAYMENTS_PARAM = "my_payments";
    private static final String MANAGED_PAYMENTS_PARAM = "managed_payments";
    private static final String PARTIALLY_PAID_ONLY = "partially_paid_only";

    /**
     * Templates with %s are filled by String.format, so a null id appears as the text "null" in
     * the path. Callers must pass a real id.
     */
    private static final String PAYMENT_ACCOUNT_URL = "https://api.example/data/payment-accounts";
    private static final String PAYMENT_ACCOUNT_ITEM_URL = "https://api.example/data/payment-accounts/%s";

    private static final String CLUB_PAYMENT_SETTINGS = "https://api.example/data/clubs/%s/payment-setting";
    private static final String MEMBER_PAYMENT_SETTINGS = "https://api.example/data/payment-setting";

    private static final String PAYMENT_ITEM_LIST_URL = "https://api.example/data/payment-items";
    /**
     * Single payments go to this per-item transactions path. Bulk payments use MEMBER_PAYMENT_URL
     * below, which carries no item id.
     */
    private static final String MEMBER_PAYMENT_ITEM_URL = "https://api.example/data/member-payment-items/%s/payment-transactions";
    private static final String MEMBER_PAYMENT_URL = "https://api.example/data/member-payment-items/pay";

    private static final String PAYMENT_ITEM_URL = "https://api.example/data/payment-items/%s";
    private static final String TEAM_PAYMENTS_LIST_URL = "https://api.example/data/teams/%s/payment-items";
    private static final String TEAM_PAYMENT_ITEM_URL = "https://api.example/data/teams/%s/payment-items/%s";
    private static final String PAYMENT_ITEM_REMIND_URL = "https://api.example/data/payment-items/%s/reminder";

    /**
     * Create Payment Item
     *
     * @param context             the current {@link Context}
     * @param teamId              the unique identifier of the Team the Payment Item is for
     * @param paymentItemCreation the payment item to create
     * @param callback            the completion callback with {@link Void}
     */
    public static void createTeamPaymentItem(Context context, String teamId, PaymentItemUpdateRequest paymentItemCreation, TeamstuffCallback<Void> callback) {
        // Creation is a POST to the team's collection URL. Update and close use the item URL under
        // the same team.
        String url = String.format(TEAM_PAYMENTS_LIST_URL, teamId);
        HttpService.post(Void.class, context, url, paymentItemCreation, callback);
    }

    /**
     * Update Payment Item
     *
     * @param context           the current {@link Context}
     * @param teamId            the unique identifier of the Team the Payment Item is for
     * @param paymentItemId     the unique identifier of the Payment Item
     * @param paymentItemUpdate the update to perform
     * @param callback          the completion callback with {@link Void}
     */
    public static void updateTeamPaymentItem(Context context, String teamId, String paymentItemId, PaymentItemUpdateRequest paymentItemUpdate, TeamstuffCallback<Void> callback) {
        // Same URL as closeTeamPaymentItem, and only the verb differs: PATCH here, DELETE there.
        String url = String.format(TEAM_PAYMENT_ITEM_URL, teamId, paymentItemId);
        HttpService.patch(Void.class, context, url, paymentItemUpdate, callback);
    }

    /**
     * Delete Payment Item
     *
     * @param context       the current {@link Context}
     * @param teamId        the unique identifier of the Team the Payment Item is for
     * @param paymentItemId the unique identifier of the payment item
     * @param callback      the completion callback with {@link Void}
     */
    public static void closeTeamPaymentItem(Context context, String teamId, String paymentItemId, TeamstuffCallback<Void> callback) {
        // DELETE on the team item URL. The callback is typed Void, unlike the account delete,
        // which yields a TeamstuffResponse.
        String url = String.format(TEAM_PAYMENT_ITEM_URL, teamId, paymentItemId);
        HttpService.delete(Void.class, context, url, callback);
    }

    /**
     * Send Remind Notification to payers
     *
     * @param context       the current {@link Context}
     * @param paymentItemId the unique identifier of the Payment Item
     * @param callback      the completion callback with {@link Void}
     */
    public static void sendPaymentItemReminder(Context context, String paymentItemId, TeamstuffCallback<Void> callback) {
        String url = String.format(PAYMENT_ITEM_REMIND_URL, paymentItemId);
        // PUT with a null body, so the URL alone triggers the reminder.
        HttpService.put(Void.class, context, url, null, callback);
    }

    /**
     * Get Club Payment Settings
     *
     * @param context  the current {@link Context}
     * @param clubId   the unique identifier of the Club
     * @param useCache true if use local cache
     * @return the {@link ServiceResponse} containing the {@link PaymentSettingsResponse}
     */
    public static ServiceResponse<PaymentSettingsResponse> getClubPaymentSettings(Context context, String clubId, boolean useCache) {
        // Cached under "payment_settings", the same key the member settings reads use.
        String url = String.format(CLUB_PAYMENT_SETTINGS, clubId);
        return HttpService.cachedGet(PaymentSettingsResponse.class, context, url, "payment_settings", useCache);
    }

    /**
     * Get Club Payment Settings (Asynchronous)
     *
     * @param context  the current {@link Context}
     * @param clubId   the unique identifier of the Club
     * @param useCache true if use local cache
     * @param callback the completion callback with {@link PaymentSettingsResponse}
     */
    public static void getClubPaymentSettings(Context context, String clubId, boolean useCache, TeamstuffCallback<PaymentSettingsResponse> callback) {
        String url = String.format(CLUB_PAYMENT_SETTINGS, clubId);
        HttpService.cachedGet(PaymentSettingsResponse.class, context, url, "payment_settings", useCache, callback);
    }

    /**
     * Make a Payment
     *
     * @param context         the current {@link Context}
     * @param paymentItemId   the unique identifier of the Payment Item
     * @param paymentCreation the payment info
     * @return the {@link ServiceResponse} containing the {@link TeamstuffResponse}
     */
    public static ServiceResponse<TeamstuffResponse> makePayment(Context context, String paymentItemId, PaymentItemPaymentRequest.SinglePayment paymentCreation) {
        // The id fills the member-payment-items path, not the payment-items path used by
        // getPayment.
        String url = String.format(MEMBER_PAYMENT_ITEM_URL, paymentItemId);
        return HttpService.post(TeamstuffResponse.class, context, url, paymentCreation);
    }

    /**
     * Make a Payment (Asynchronous)
     *
     * @param context         the current {@link Context}
     * @param paymentItemId   the unique identifier of the Payment Item
     * @param paymentCreation the payment info
     * @param callback        the completion callback with {@link TeamstuffResponse}
     */
    public static void makePayment(Context context, String paymentItemId, PaymentItemPaymentRequest.SinglePayment paymentCreation, TeamstuffCallback<TeamstuffResponse> callback) {
        String url = String.format(MEMBER_PAYMENT_ITEM_URL, paymentItemId);
        HttpService.post(TeamstuffResponse.class, context, url, paymentCreation, callback);
    }

    /**
     * Make a Bulk a Payment
     *
     * @param context         the current {@link Context}
     * @param paymentCreation the payment info
     * @return the {@link ServiceResponse} containing the {@link TeamstuffResponse}
     */
    public static ServiceResponse<TeamstuffResponse> makePayment(Context context, PaymentItemPaymentRequest.BulkPayment paymentCreation) {
        // Fixed URL with no item id; every item's details travel in the request body.
        return HttpService.post(TeamstuffResponse.class, context, MEMBER_PAYMENT_URL, paymentCreation);
    }

    /**
     * Make a Bulk Payment (Asynchronous)
     *
     * @param context         the current {@link Context}
     * @param paymentCreation the payment info
     * @param callback        the completion callback with {@link TeamstuffResponse}
     */
    public static void makePayment(Context context, PaymentItemPaymentRequest.BulkPayment paymentCreation, TeamstuffCallback<TeamstuffResponse> callback) {
        HttpService.post(TeamstuffResponse.class, context, MEMBER_PAYMENT_URL, paymentCreation, callback);
    }

    /**
     * Get payment item
     *
     * @param context          the current {@link Context}
     * @param paymentItemId    the unique identifier of the Payment Item
     * @param isManagedPayment true if it's a managed payment item
     * @param isMyPayment      true if it's a my payment item
     * @param useCache         true if use local cache
     * @return the {@link ServiceResponse} containing the {@link PaymentItemList.PaymentItem}
     */
    public static ServiceResponse<PaymentItemList.PaymentItem> getPayment(Context context, String paymentItemId, boolean isManagedPayment, boolean isMyPayment, boolean useCache) {
        // Either flag, or both, become query parameters on the item URL. Example: managed true and
        // my false gives ".../payment-items/42?managed_payments=true".
        Uri.Builder uriBuilder = Uri.parse(String.format(PAYMENT_ITEM_URL, paymentItemId)).buildUpon();
        if (isManagedPayment) {
            uriBuilder.appendQueryParameter(MANAGED_PAYMENTS_PARAM, "true");
        }
        if (isMyPayment) {
            uriBuilder.appendQueryParameter(MY_PAYMENTS_PARAM, "true");
        }
        // Shares the "member_payments" cache key with both getPaymentList overloads.
        return HttpService.cachedGet(PaymentItemList.PaymentItem.class, context, uriBuilder.build().toString(), "member_payments", useCache);
    }

    /**
     * Get Payments
     *
     * @param context         the current {@link Context}
     * @param isCurrent       true if they should be current
     * @param isHistoric      true if they should be historic
     * @param isManagedResult true if they should be managed
     * @param isMyPayments    true to request only the member's own payments
     * @param useCache        true if use local cache
     * @return the {@link ServiceResponse} containing the {@link PaymentItemList}
     */
    public static ServiceResponse<PaymentItemList> getPaymentList(Context context, boolean isCurrent, boolean isHistoric, boolean isManagedResult, boolean isMyPayments, boolean useCache) {
        // Parameters are added in the order history, current, managed, my. With every flag false,
        // the bare list URL is requested. Example: isCurrent and isMyPayments true give
        // ".../payment-items?current=true&my_payments=true".
        Uri.Builder uriBuilder = Uri.parse(PAYMENT_ITEM_LIST_URL).buildUpon();
        if (isHistoric) {
            uriBuilder.appendQueryParameter(HISTORIC_PAYMENTS_PARAM, "true");
        }
        if (isCurrent) {
            uriBuilder.appendQueryParameter(CURRENT_PAYMENTS_PARAM, "true");
        }
        if (isManagedResult) {
            uriBuilder.appendQueryParameter(MANAGED_PAYMENTS_PARAM, "true");
        }
        if (isMyPayments) {
            uriBuilder.appendQueryParameter(MY_PAYMENTS_PARAM, "true");
        }
        // Unlike the asynchronous overload, this one cannot send the partially-paid filter.
        return HttpService.cachedGet(PaymentItemList.class, context, uriBuilder.build().toString(), "member_payments", useCache);
    }

    /**
     * Get Payments (Asynchronous)
     *
     * @param context             the current {@link Context}
     * @param isCurrent           true if they should be current
     * @param isHistoric          true if they should be historic
     * @param isManagedResult     true if they should be managed
     * @param isMyPayments        true to request only the member's own payments
     * @param isPartiallyPaidOnly true to request only partially paid items
     * @param useCache            true if use local cache
     * @param callback            the completion callback with {@link PaymentItemList}
     */
    public static void getPaymentList(Context context, boolean isCurrent, boolean isHistoric, boolean isManagedResult, boolean isMyPayments,
                                      boolean isPartiallyPaidOnly,
                                      boolean useCache,
                                      TeamstuffCallback<PaymentItemList> callback) {
        // Same parameter order as the synchronous overload, with partially_paid_only appended last
        // when set.
        Uri.Builder uriBuilder = Uri.parse(PAYMENT_ITEM_LIST_URL).buildUpon();
        if (isHistoric) {
            uriBuilder.appendQueryParameter(HISTORIC_PAYMENTS_PARAM, "true");
        }
        if (isCurrent) {
            uriBuilder.appendQueryParameter(CURRENT_PAYMENTS_PARAM, "true");
        }
        if (isManagedResult) {
            uriBuilder.appendQueryParameter(MANAGED_PAYMENTS_PARAM, "true");
        }
        if (isMyPayments) {
            uriBuilder.appendQueryParameter(MY_PAYMENTS_PARAM, "true");
        }
        if (isPartiallyPaidOnly) {
            uriBuilder.appendQueryParameter(PARTIALLY_PAID_ONLY, "true");
        }
        HttpService.cachedGet(PaymentItemList.class, context, uriBuilder.build().toString(), "member_payments", useCache, callback);
    }

    /**
     * Get Member Payment Settings
     *
     * @param context  the current {@link Context}
     * @param useCache true if use local cache
     * @return the {@link ServiceResponse} containing the {@link PaymentSettingsResponse}
     */
    public static ServiceResponse<PaymentSettingsResponse> getMemberPaymentSettings(Context context, boolean useCache) {
        // No club id here. This fixed URL is also the one updatePaymentSettings writes to.
        return HttpService.cachedGet(PaymentSettingsResponse.class, context, MEMBER_PAYMENT_SETTINGS, "payment_settings", useCache);
    }

    /**
     * Get Member Payment Settings (Asynchronous)
     *
     * @param context  the current {@link Context}
     * @param useCache true if use local cache
     * @param callback the completion listener with {@link PaymentSettingsResponse}
     */
    public static void getMemberPaymentSettings(Context context, boolean useCache, TeamstuffCallback<PaymentSettingsResponse> callback) {
        HttpService.cachedGet(PaymentSettingsResponse.class, context, MEMBER_PAYMENT_SETTINGS, "payment_settings", useCache, callback);
    }

    /**
     * Update Payment Settings
     *
     * @param context               the current {@link Context}
     * @param settingsUpdateRequest the settings update to perform
     * @param callback              the completion callback with {@link com.ixbeto.teamstuff.service.response.teamstuff.PaymentSettingsResponse.PaymentSetting}
     */
    public static void updatePaymentSettings(Context context, PaymentSettingsUpdateRequest settingsUpdateRequest, TeamstuffCallback<PaymentSettingsResponse.PaymentSetting> callback) {
        // PUT to the member settings URL. The club settings URL is only ever read in this class.
        HttpService.put(PaymentSettingsResponse.PaymentSetting.class, context, MEMBER_PAYMENT_SETTINGS, settingsUpdateRequest, callback);
    }

    /**
     * Update Payment Settings
     *
     * @param context               the current {@link Context}
     * @param settingsUpdateRequest the settings update to perform
     * @return the {@link ServiceResponse} containing the {@link com.ixbeto.teamstuff.service.response.teamstuff.PaymentSettingsResponse.PaymentSetting}
     */
    public static ServiceResponse<PaymentSettingsResponse.PaymentSetting> updatePaymentSettings(Context context, PaymentSettingsUpdateRequest settingsUpdateRequest) {
        return HttpService.put(PaymentSettingsResponse.PaymentSetting.class, context, MEMBER_PAYMENT_SETTINGS, settingsUpdateRequest);
    }

    /**
     * Disconnect (delete) a paymentAccount
     *
     * @param context          the current {@link Context}
     * @param paymentAccountId the paymentAccount id to disconnect
     * @param callback         the completion callback with {@link TeamstuffResponse}
     */
    public static void disconnectPaymentAccount(Context context, String paymentAccountId, TeamstuffCallback<TeamstuffResponse> callback) {
        // DELETE on the account item URL. The result is a TeamstuffResponse rather than Void.
        String url = String.format(PAYMENT_ACCOUNT_ITEM_URL, paymentAccountId);
        HttpService.delete(TeamstuffResponse.class, context, url, callback);
    }

    /**
     * Disconnect (delete) a paymentAccount
     *
     * @param context          the current {@link Context}
     * @param paymentAccountId the paymentAccount id to disconnect
     * @return the {@link ServiceResponse} containing the {@link TeamstuffResponse}
     */
    public static ServiceResponse<TeamstuffResponse> disconnectPaymentAccount(Context context, String paymentAccountId) {
        String url = String.format(PAYMENT_ACCOUNT_ITEM_URL, paymentAccountId);
        return HttpService.delete(TeamstuffResponse.class, context, url);
    }
}
