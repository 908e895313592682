/*
 * One window of club games between startDate and endDate, with the nearest earlier and later dates
 * having games, all as strings.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.data.Game;

import java.util.List;

public class ClubScheduleResponse {
    public String startDate;
    public String endDate;
    public String prevDateWithGames;
    public String nextDateWithGames;
    public List<Game> games;
}
