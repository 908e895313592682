/*
 * Games and trainings returned together, with meta data and errors inherited from
 * TeamstuffResponse.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.data.Game;
import com.ixbeto.teamstuff.model.data.Training;

import java.util.List;

public class EventsResponse extends TeamstuffResponse {
    public List<Game> games;
    public List<Training> trainings;
}
