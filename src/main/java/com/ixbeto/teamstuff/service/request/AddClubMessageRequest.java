/*
 * Carries one club message as the only field of a request body; the constructor keeps the same
 * object it receives.
 */
package com.ixbeto.teamstuff.service.request;

import com.ixbeto.teamstuff.model.ClubMessage;

/**
 * Wraps a new club message in a single request field.
 */
public class AddClubMessageRequest {
    public ClubMessage clubMessage;

    public AddClubMessageRequest(ClubMessage clubMessage) {
        this.clubMessage = clubMessage;
    }
}
