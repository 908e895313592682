/*
 * Sends team-message requests through HttpService. It reads a team's recent messages, creates
 * messages and asks the server to send a reminder for an existing message.
 */
package com.ixbeto.teamstuff.service.resources;

import android.content.Context;

import com.ixbeto.teamstuff.model.data.TeamMessage;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

public class MessageService
{
    private static final String MESSAGES_ENDPOINT = "https://club.example/data/teams/%s/recent-messages";
    private static final String CREATE_MESSAGE_ENDPOINT = "https://club.example/data/messages";
    private static final String REMIND_MESSAGE_ENDPOINT = "https://club.example/data/messages/%s/reminder";

    public static void getTeamMessages(Context context, String teamId, TeamstuffCallback<TeamMessage[]> callback)
    {
        // Always passes true for forceRefresh under the "teams" tag; callers have no option to
        // request the cached copy.
        HttpService.cachedGet(TeamMessage[].class, context, String.format(MESSAGES_ENDPOINT, teamId), "teams", true, callback);
    }

    public static ServiceResponse<TeamMessage> createMessage(Context context, TeamMessage message)
    {
        // Posts the whole TeamMessage as the body and returns the created message from the
        // response.
        return HttpService.post(TeamMessage.class, context, CREATE_MESSAGE_ENDPOINT, message);
    }

    public static void createMessage(Context context, TeamMessage message, TeamstuffCallback<TeamMessage> callback)
    {
        HttpService.post(TeamMessage.class, context, CREATE_MESSAGE_ENDPOINT, message, callback);
    }

    public static void createMessageReminder(Context context, String messageId, TeamstuffCallback<Void> callback)
    {
        // The message id in the path is all the server receives; the body is null.
        HttpService.put(Void.class, context, String.format(REMIND_MESSAGE_ENDPOINT, messageId), null, callback);
    }
}
