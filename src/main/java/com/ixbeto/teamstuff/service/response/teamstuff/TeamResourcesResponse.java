/*
 * Team resources list whose meta adds the upload limit and count; this meta field hides the
 * inherited one.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.TeamResource;

import java.util.List;

public class TeamResourcesResponse extends TeamstuffResponse {
    public List<TeamResource> data;
    public MetaData meta;

    public class MetaData extends TeamstuffResponse.MetaData {
        public int uploadLimit;
        public int uploadCount;
    }
}
