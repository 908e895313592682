/*
 * Callback contract for reporting how save and delete operations ended. Each method receives the
 * item, entry pair or id involved plus a boolean result. Implementers decide what to do with a
 * failed result.
 */
package com.ixbeto.teamstuff.service.listeners;

import com.ixbeto.teamstuff.model.ImageState;
import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.model.data.TeamMessage;
import com.ixbeto.teamstuff.service.request.GameScoreUpdateRequest;

public interface SaveListener {
    void rosterEntrySaved(RosterEntry rosterEntry, RosterEntry request, boolean result);

    void imageSaved(ImageState image, boolean result);

    void messageSaved(TeamMessage teamMessage, boolean result);

    void gameScoreSaved(GameScoreUpdateRequest gameScore, boolean result);

    void dutyDeleted(String id, boolean result);
}
