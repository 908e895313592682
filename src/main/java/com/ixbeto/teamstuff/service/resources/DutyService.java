/*
 * Builds duty URLs and sends them through HttpService: member duty lists via cachedGet,
 * auto-assignment lists via get, and duty create, update, bulk choice, delete and transfer via
 * post, put, patch and delete. Several operations come in pairs, one returning a ServiceResponse
 * and one reporting to a TeamstuffCallback, and each pair builds the same URL. Query values go
 * through Uri.Builder, which percent-encodes them, while path ids are inserted with String.format
 * as given.
 */
package com.ixbeto.teamstuff.service.resources;

import android.content.Context;
import android.net.Uri;

import com.ixbeto.teamstuff.model.Duty;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.DutyRequest;
import com.ixbeto.teamstuff.service.request.DutyTransferRequest;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ChooseDutiesResponse;

public class DutyService {
    private static final String DUTIES_LIST_ENDPOINT = "https://sportsapp.example/data/duties";
    /**
     * Item template, filled with a duty id for update and delete, so id "12" gives .../duties/12.
     */
    private static final String DUTIES_ITEM_ENDPOINT = DUTIES_LIST_ENDPOINT + "/%s";
    private static final String PARAM_DUTIES_LIST_CURRENT = "current";
    private static final String PARAM_DUTIES_LIST_HISTORY = "history";
    private static final String PARAM_DUTIES_LIST_INCLUDE_INCOMING_DUTIES = "include_incoming_duties";
    private static final String PARAM_DUTIES_LIST_INCLUDE_UNASSIGNED = "include_unassigned_duties";

    /**
     * The season id goes into the path; the three auto-assign options are appended as query
     * parameters by the builder.
     */
    private static final String AUTO_ASSIGN_DUTIES_ENDPOINT = "https://sportsapp.example/data/seasons/%s/duties/autoassign";
    private static final String PARAM_AUTO_ASSIGN_DUTIES_INCLUDE_MANAGERS = "include_managers";
    private static final String PARAM_AUTO_ASSIGN_DUTIES_INCLUDE_COACHES = "include_coaches";
    private static final String PARAM_AUTO_ASSIGN_DUTIES_INCLUDE_EVENT_IDS = "event_ids";

    private static final String CHOOSE_DUTIES_ENDPOINT = "https://sportsapp.example/data/teams/%s/duties/update";

    private static final String DUTIES_TRANSFER_ENDPOINT = "https://sportsapp.example/data/duties/%s/duty-transfers";
    /**
     * Two slots: the transfer id, then accept or decline, so transfer "5" declined becomes
     * .../duty-transfers/5/decline.
     */
    private static final String DUTY_TRANSFER_ENDPOINT = "https://sportsapp.example/data/duty-transfers/%s/%s";
    private static final String PATH_DUTY_TRANSFER_ACCEPT = "accept";
    private static final String PATH_DUTY_TRANSFER_DECLINE = "decline";

    /**
     * Returns the member's duties filtered by the four flags; with no flag set the bare list URL
     * is requested.
     */
    public static ServiceResponse<Duty[]> getMemberDutiesList(Context context,
                                                              boolean unassignedChosen, boolean incomingChosen,
                                                              boolean currentDuties, boolean completedDuties,
                                                              boolean forceServerSync) {
        // Each flag adds its parameter only when true, and false is never sent. With every flag
        // set, the query reads
        // history=true&current=true&include_unassigned_duties=true&include_incoming_duties=true.
        Uri.Builder builder = Uri.parse(DUTIES_LIST_ENDPOINT).buildUpon();
        if (completedDuties)
            builder.appendQueryParameter(PARAM_DUTIES_LIST_HISTORY, "true");
        if (currentDuties)
            builder.appendQueryParameter(PARAM_DUTIES_LIST_CURRENT, "true");
        if (unassignedChosen)
            builder.appendQueryParameter(PARAM_DUTIES_LIST_INCLUDE_UNASSIGNED, "true");
        if (incomingChosen)
            builder.appendQueryParameter(PARAM_DUTIES_LIST_INCLUDE_INCOMING_DUTIES, "true");

        // The "duties" string is the same for every flag combination, so all filtered lists share
        // it.
        final ServiceResponse<Duty[]> response = HttpService.cachedGet(Duty[].class, context, builder.build().toString(),
                "duties", forceServerSync);

        return response;
    }

    /**
     * Callback variant of the auto-assign request; it builds the same URL as the overload below
     * but calls HttpService.get rather than cachedGet, so there is no force-sync flag.
     */
    public static void getMemberAutoAssignedDutiesList(Context context,
                                                                            String eventIdsParams,
                                                                            String seasonId,
                                                                            String includeManagerParams,
                                                                            String includeCoachParams,
                                                                            TeamstuffCallback<Duty[]> callback) {

        Uri.Builder builder = Uri.parse(String.format(AUTO_ASSIGN_DUTIES_ENDPOINT, seasonId)).buildUpon();
        // All three parameters are appended whatever their value, in the order include_managers,
        // include_coaches, event_ids; a value such as "3,4" is encoded, giving event_ids=3%2C4.
        builder.appendQueryParameter(PARAM_AUTO_ASSIGN_DUTIES_INCLUDE_MANAGERS, includeManagerParams);
        builder.appendQueryParameter(PARAM_AUTO_ASSIGN_DUTIES_INCLUDE_COACHES, includeCoachParams);
        builder.appendQueryParameter(PARAM_AUTO_ASSIGN_DUTIES_INCLUDE_EVENT_IDS, eventIdsParams);

        HttpService.get(Duty[].class, context, builder.build().toString(), callback);
    }

    public static ServiceResponse<Duty[]> getMemberAutoAssignedDutiesList(Context context,
                                                                          String eventIdsParams,
                                                                          String seasonId,
                                                                          String includeManagerParams,
                                                                          String includeCoachParams) {

        // Same URL construction as the callback overload; a change to one must be mirrored in the
        // other to keep them in step.
        Uri.Builder builder = Uri.parse(String.format(AUTO_ASSIGN_DUTIES_ENDPOINT, seasonId)).buildUpon();
        builder.appendQueryParameter(PARAM_AUTO_ASSIGN_DUTIES_INCLUDE_MANAGERS, includeManagerParams);
        builder.appendQueryParameter(PARAM_AUTO_ASSIGN_DUTIES_INCLUDE_COACHES, includeCoachParams);
        builder.appendQueryParameter(PARAM_AUTO_ASSIGN_DUTIES_INCLUDE_EVENT_IDS, eventIdsParams);

        return HttpService.get(Duty[].class, context, builder.build().toString());
    }

    public static void createDuty(Context context, DutyRequest.DutyUpdateRequest dutyRequest,
                                  TeamstuffCallback<Duty> callback) {

        // New duties are posted to the collection URL, and the reply is parsed as a Duty for the
        // callback.
        HttpService.post(Duty.class, context,  DUTIES_LIST_ENDPOINT, dutyRequest, callback);
    }

    public static void updateDuty(Context context, DutyRequest.DutyUpdateRequest dutyRequest,
                                  TeamstuffCallback<Duty> callback) {

        // The target id comes from dutyRequest.id, so the request object must carry the id of an
        // existing duty; the whole request is sent as the PUT body.
        HttpService.put(Duty.class, context, String.format(DUTIES_ITEM_ENDPOINT, dutyRequest.id), dutyRequest, callback);
    }

    public static ServiceResponse<Void> deleteDuty(Context context, String dutyId) {
        // Synchronous delete; the callback overload further down builds the identical URL.
        return HttpService.delete(Void.class, context, String.format(DUTIES_ITEM_ENDPOINT, dutyId));
    }

    public static void updateDuties(Context context, String authenticatedTeamId, DutyRequest.ChooseDutyRequest chooseDutyRequest,
                                              TeamstuffCallback<ChooseDutiesResponse> callback) {
        // Changes several duties in one PATCH scoped to a team, given by authenticatedTeamId in
        // the path, and parses the reply as ChooseDutiesResponse.
        HttpService.patch(ChooseDutiesResponse.class, context, String.format(CHOOSE_DUTIES_ENDPOINT, authenticatedTeamId),
                chooseDutyRequest, callback);
    }

    public static void deleteDuty(Context context, String dutyId, TeamstuffCallback<Void> callback) {
        HttpService.delete(Void.class, context, String.format(DUTIES_ITEM_ENDPOINT, dutyId), callback);
    }

    public static void createDutyTransfer(Context context, String dutyId,
                                                        DutyTransferRequest dutyTransferRequest,
                                                        TeamstuffCallback<Duty.DutyTransfer> callback) {
        // Transfers are created under the duty being handed over, at
        // .../duties/{dutyId}/duty-transfers, with the request as body.
        HttpService.post(Duty.DutyTransfer.class, context, String.format(DUTIES_TRANSFER_ENDPOINT, dutyId),
                dutyTransferRequest, callback);
    }

    public static ServiceResponse<Duty.DutyTransfer> dutyTransferResponse(Context context,
                                                                     String dutyTransferId, boolean accept) {
        // Answers a transfer: a true accept picks the accept path segment, otherwise decline; the
        // PUT has no body, so the choice travels only in the URL.
        return HttpService.put(Duty.DutyTransfer.class, context,
                String.format(DUTY_TRANSFER_ENDPOINT, dutyTransferId,
                        accept ? PATH_DUTY_TRANSFER_ACCEPT : PATH_DUTY_TRANSFER_DECLINE), null);
    }

    public static void dutyTransferResponse(Context context,
                                                              String dutyTransferId, boolean accept,
                                                              TeamstuffCallback<Duty.DutyTransfer> callback) {
        // Callback form of the answer above, with the same URL and empty body.
        HttpService.put(Duty.DutyTransfer.class, context,
                String.format(DUTY_TRANSFER_ENDPOINT, dutyTransferId,
                        accept ? PATH_DUTY_TRANSFER_ACCEPT : PATH_DUTY_TRANSFER_DECLINE), null, callback);
    }
}
