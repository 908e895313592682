/*
 * Wraps one TeamResource as the body of an update request.
 */
package com.ixbeto.teamstuff.service.request;

import com.ixbeto.teamstuff.model.TeamResource;

public class UpdateTeamResourceRequest {
    public TeamResource resource;

    public UpdateTeamResourceRequest(TeamResource resource) {
        this.resource = resource;
    }
}
