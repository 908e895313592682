/*
 * Receives the season a SeasonAdapter reports as picked, or notice that none is.
 */
package com.ixbeto.teamstuff.teams;

import com.ixbeto.teamstuff.model.Season;

public interface SeasonSelectionListener {
    void onSeasonSelected(Season selectedSeason);

    void onNoSeasonSelected();
}
