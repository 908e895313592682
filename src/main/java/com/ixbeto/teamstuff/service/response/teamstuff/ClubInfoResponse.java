/*
 * Bundles a club with its sponsor groups, one ClubSponsorsResponse per group.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.Club;

public class ClubInfoResponse {
    public Club club;
    public ClubSponsorsResponse[] sponsorsResponse;
}
