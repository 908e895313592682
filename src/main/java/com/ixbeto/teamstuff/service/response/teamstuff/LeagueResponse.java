/*
 * A league's id and name, plus the inherited meta data and errors.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

public final class LeagueResponse extends TeamstuffResponse {
    public String id;
    public String name;
}
