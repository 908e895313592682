/*
 * Paged event search result; it only fixes ElasticResponse's element type to Event.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.service.response.ElasticResponse;

public class ElasticEventsResponse extends ElasticResponse<Event> {}
