package com.ixbeto.teamstuff.model.ui;

import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.model.schedule.BaseEvent;

import java.util.Date;
import java.util.List;

/**
 * Interface used for all event types
 */
public interface IEvent extends IBaseEvent {

    Date getWhistleTime();

    void setWhistleTime(Date whistleTime);

    String getType();

    void setType(String type);

    String getTheirScore();

    void setTheirScore(String theirScore);

    String getOurScore();

    void setOurScore(String ourScore);

    List<RosterEntry> getMemberRosterEntries();

    void setMemberRosterEntries(List<RosterEntry> memberRosterEntries);

    int getDurationInSeconds();

    void setDurationInSeconds(int durationInSeconds);

    int getMeetPeriodInSeconds();

    void setMeetPeriodInSeconds(int meetPeriodInSeconds);

    String getLocationData();

    void setLocationData(String locationData);

    /**
     * Returns whether the event is complete at the given time
     *
     * @param epochTime epoch timestamp in ms to compare
     * @return true if event is complete false if not
     */
    boolean isComplete(long epochTime);

    /**
     * Helper to programmatically access the enumerated event-type
     */
    int getEventType();

    /**
     * Static helper holding the shared getEventType logic, so each implementer can delegate to it
     * instead of repeating the mapping.
     */
    final class DefaultImpls {

        public static int getEventType(IEvent event) {
            String type = event.getType();
            // Intrinsics.areEqual tolerates null. A type that matches none of the game, club
            // event, training or payment strings, including null, falls through to the birthday
            // type.
            return (Intrinsics.areEqual(type, BaseEvent.Companion.getGAME_STR()) ? BaseEvent.Companion.getGAME() :
                    (Intrinsics.areEqual(type, BaseEvent.Companion.getCLUB_EVENT_STR()) ? BaseEvent.Companion.getCLUB_EVENT() :
                            (Intrinsics.areEqual(type, BaseEvent.Companion.getTRAINING_STR()) ? BaseEvent.Companion.getTRAINING() :
                                    (Intrinsics.areEqual(type, BaseEvent.Companion.getPAYMENT_STR()) ? BaseEvent.Companion.getPAYMENT() : BaseEvent.Companion.getBIRTHDAY()))));
        }
    }
}
