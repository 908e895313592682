/*
 * Wraps a TeamResource under a single resource field, giving the request body one named top-level
 * entry.
 */
package com.ixbeto.teamstuff.service.request;

import com.ixbeto.teamstuff.model.TeamResource;

public class CreateTeamResourceRequest {
    public TeamResource resource;

    public CreateTeamResourceRequest(TeamResource resource) {
        this.resource = resource;
    }
}
