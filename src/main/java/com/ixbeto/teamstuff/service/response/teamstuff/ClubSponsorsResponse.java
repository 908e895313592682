/*
 * One sponsor group: its names, position, the text shown above and below it, and its sponsors.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.Sponsor;

import java.util.List;

public final class ClubSponsorsResponse {
    public String name;
    public String displayName;
    public String position;
    public String textAbove;
    public String textBelow;
    public List<Sponsor> sponsors;
}
