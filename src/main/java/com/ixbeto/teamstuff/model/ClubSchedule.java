/*
 * Holds a page of club games with its date range and the nearest earlier and later dates that have
 * games, copied field by field from ClubScheduleResponse.
 */
package com.ixbeto.teamstuff.model;

import com.ixbeto.teamstuff.model.data.Game;
import com.ixbeto.teamstuff.service.response.teamstuff.ClubScheduleResponse;

import java.util.List;

public class ClubSchedule {

    public List<Game> games;
    public String startDate;
    public String endDate;
    public String prevDateWithGames;
    public String nextDateWithGames;

    public ClubSchedule() {

    }

    public ClubSchedule(ClubScheduleResponse response) {
        // The games list is shared with the response, not copied.
        games = response.games;
        startDate = response.startDate;
        endDate = response.endDate;
        prevDateWithGames = response.prevDateWithGames;
        nextDateWithGames = response.nextDateWithGames;
    }

}
