/*
 * Asks to share players to a destination team with a notification text. The constructor stores
 * teamId as destinationTeamId and memberIds as playerIds, which is a single string rather than a
 * list.
 */
package com.ixbeto.teamstuff.service.request;

public class TeamMembershipShareRequest {

    public TeamMembershipShareRequest(){

    }

    public TeamMembershipShareRequest(String teamId, String memberIds, String notificationText, boolean share){
        this.destinationTeamId = teamId;
        this.notificationText = notificationText;
        this.playerIds = memberIds;
        this.share = share;
    }

    public String destinationTeamId;
    public String notificationText;
    public String playerIds;
    public boolean share;
}
