/*
 * Holds one team resource under data, with inherited meta and errors.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.TeamResource;

public class TeamResourceResponse extends TeamstuffResponse {
    public TeamResource data;
}
