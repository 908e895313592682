/*
 * Callback interface with one method for a chosen club event and one for a chosen roster entry.
 */
package com.ixbeto.teamstuff.events.clubs;

import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.model.data.ClubEvent;

public interface EventActionListener {

    void onClubEventSelected(ClubEvent clubEvent);
    void onRosterEntrySelected(RosterEntry rosterEntry);
}
