/*
 * Immutable holder for what a team details view needs: the team, its seasons, its messages, its
 * resources and the list of unsupported resource file extensions. Besides the full constructor
 * there is a mask-driven constructor that substitutes default values, and the no-argument
 * constructor uses it to build an all-default instance. Equality, hashing and the string form are
 * all derived from the five fields.
 */
package com.ixbeto.teamstuff.event;

import com.ixbeto.teamstuff.model.Season;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.data.TeamMessage;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamResourcesResponse;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class TeamDetails {
    private final Team team;
    private final List<Season> seasons;
    private final List<TeamMessage> messages;
    private final TeamResourcesResponse resources;
    private final List<String> unsupportedResourceExtensions;

    public TeamDetails(Team team, List<Season> seasons, List<TeamMessage> messages, TeamResourcesResponse resources, List<String> unsupportedResourceExtensions) {
        super();
        this.team = team;
        this.seasons = seasons;
        this.messages = messages;
        this.resources = resources;
        this.unsupportedResourceExtensions = unsupportedResourceExtensions;
    }

    // Uses the default value for every argument whose bit is set in mask
    public TeamDetails(Team team, List seasons, List messages, TeamResourcesResponse resources, List unsupportedResourceExtensions, int mask, DefaultConstructorMarker marker) {
        // Bit values: 1 replaces team with a new Team, 2 seasons with an empty list, 4 messages
        // with a new mutable ArrayList, 8 resources with null and 16 extensions with an empty
        // list; mask 6, for example, replaces only seasons and messages.
        this((mask & 1) != 0 ? new Team() : team,
                (mask & 2) != 0 ? kotlin.collections.CollectionsKt.emptyList() : seasons,
                (mask & 4) != 0 ? (List) new ArrayList() : messages,
                (mask & 8) != 0 ? (TeamResourcesResponse) null : resources,
                (mask & 16) != 0 ? kotlin.collections.CollectionsKt.emptyList() : unsupportedResourceExtensions);
    }

    public final Team getTeam() {
        return this.team;
    }

    public final List<Season> getSeasons() {
        return this.seasons;
    }

    public final List<TeamMessage> getMessages() {
        return this.messages;
    }

    public final TeamResourcesResponse getResources() {
        return this.resources;
    }

    public final List<String> getUnsupportedResourceExtensions() {
        return this.unsupportedResourceExtensions;
    }

    /**
     * Mask 31 sets all five bits, so every argument is replaced by its default and the null
     * arguments passed here are ignored.
     */
    public TeamDetails() {
        this((Team)null, (List)null, (List)null, (TeamResourcesResponse)null, (List)null, 31, (DefaultConstructorMarker)null);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof TeamDetails) {
                TeamDetails details = (TeamDetails)other;
                // Fields are compared pair by pair in a null-safe way, so two instances that both
                // have null resources can still be equal.
                if (Intrinsics.areEqual(this.team, details.team) && Intrinsics.areEqual(this.seasons, details.seasons) && Intrinsics.areEqual(this.messages, details.messages) && Intrinsics.areEqual(this.resources, details.resources) && Intrinsics.areEqual(this.unsupportedResourceExtensions, details.unsupportedResourceExtensions)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        Team team = this.team;
        // Each field's hash, or 0 for null, is added to the running total, which is multiplied by
        // 31 before the next field is added; with all five fields null the result is 0.
        int hash = (team != null ? team.hashCode() : 0) * 31;
        List<Season> seasons = this.seasons;
        hash = ((seasons != null ? seasons.hashCode() : 0) + hash) * 31;
        List<TeamMessage> messages = this.messages;
        hash = ((messages != null ? messages.hashCode() : 0) + hash) * 31;
        TeamResourcesResponse resources = this.resources;
        hash = ((resources != null ? resources.hashCode() : 0) + hash) * 31;
        List<String> extensions = this.unsupportedResourceExtensions;
        return hash + (extensions != null ? extensions.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Lists all five fields by name and relies on each field's own toString.
        return "TeamDetails(team=" + this.team + ", seasons=" + this.seasons + ", messages=" + this.messages + ", resources=" + this.resources + ", unsupportedResourceExtensions=" + this.unsupportedResourceExtensions + ")";
    }
}
