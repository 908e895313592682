package com.ixbeto.teamstuff.service.response.teamstuff;

import kotlin.collections.CollectionsKt;

import com.ixbeto.teamstuff.model.Team;

import java.util.List;

public final class JoinTeamResponse extends TeamstuffResponse {

    private List<NewChild> newChildren;
    private Team team;

    public final List<NewChild> getNewChildren() {
        return this.newChildren;
    }

    public final Team getTeam() {
        return this.team;
    }

    public final void setNewChildren(List<NewChild> newChildren) {
        this.newChildren = newChildren;
    }

    public final void setTeam(Team team) {
        this.team = team;
    }

    /**
     * Defaults to an empty list and a new Team, so getTeam returns a Team even if
     * nothing was assigned.
     */
    public JoinTeamResponse() {
       this(CollectionsKt.emptyList(), new Team());
    }

    /**
     * Keeps the given references as they are; null is not rejected.
     */
    public JoinTeamResponse(List<NewChild> newChildren, Team team) {
        this.newChildren = newChildren;
        this.team = team;
    }
}
