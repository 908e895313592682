/*
 * Holds a list of teams plus the inherited meta data and errors.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.Team;

import java.util.List;

public final class TeamsResponse extends TeamstuffResponse {
    public List<Team> teams;
}
