/*
 * Groups a club's messages under its id and name as one Alert. The constructor keeps the given
 * list as is, so later changes to that list show through.
 */
package com.ixbeto.teamstuff.model.ui;

import com.ixbeto.teamstuff.alerts.Alert;
import com.ixbeto.teamstuff.model.ClubMessage;

import java.util.List;

public class ClubMessageGroup implements Alert {
    public String clubId;
    public String clubName;
    public List<ClubMessage> messages;

    public ClubMessageGroup(String clubId, String clubName, List<ClubMessage> messages) {
        this.clubId = clubId;
        this.clubName = clubName;
        this.messages = messages;
    }
}
