/*
 * Describes a team membership change for a team id. It can also carry a member id, or a destroy
 * flag set through the boolean constructor. No constructor sets playerName, position, playerNumber
 * or note, so they stay null until assigned.
 */
package com.ixbeto.teamstuff.service.request;

public class TeamMemberUpdateRequest {

    public TeamMemberUpdateRequest(String teamId){
        this.__destroy = false;
        this.teamId = teamId;
    }

    public TeamMemberUpdateRequest(String memberId, String teamId){
        this.__destroy = false;
        this.memberId = memberId;
        this.teamId = teamId;
    }

    public TeamMemberUpdateRequest(boolean destroy, String teamId){
        this.__destroy = destroy;
        this.teamId = teamId;
    }

    public String memberId;
    public String playerName;
    public String position;
    public String playerNumber;
    public String note;
    public boolean __destroy = false;
    public String teamId;


}
