/*
 * A game day: its id, preferred locale, current date and the list of games.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.data.Game;

import java.util.Date;
import java.util.List;

public class GameDayResponse {
    public String id;
    public String preferredLocale;
    public Date currentDate;
    public List<Game> games;
}
