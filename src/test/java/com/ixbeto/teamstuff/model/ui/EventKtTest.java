/*
 * Checks the time helpers on an Event: the end time as start plus duration, completeness, and
 * whether the event is now, within the next hour, today or tomorrow. Each test builds its events
 * relative to the current clock through startingIn, so the assertions hold whatever the time of
 * the run.
 */
package com.ixbeto.teamstuff.model.ui;

import com.ixbeto.teamstuff.model.data.Event;

import org.junit.Test;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EventKtTest {

    /**
     * Builds an event that starts the given number of minutes from now, negative for the past, and
     * lasts durationSeconds.
     */
    private static Event startingIn(long minutes, int durationSeconds) {
        Event event = new Event();
        event.setDateAndTime(new Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes)));
        event.setDurationInSeconds(durationSeconds);
        return event;
    }

    @Test
    public void endIsStartPlusDurationAndCompleteFromTheEndOn() {
        Event event = startingIn(0, 5400);
        // 5400 seconds of duration are 5400000 milliseconds, so end is exactly 90 minutes after
        // the start.
        long end = event.getDateAndTime().getTime() + 5400000L;

        assertEquals(end, EventKt.internationalEndTime(event).getTime());
        // One millisecond before the end the event is still running; from the end on it counts as
        // complete.
        assertFalse(event.isComplete(end - 1));
        assertTrue(event.isComplete(end));
    }

    @Test
    public void isNowFromTheStartUntilTheEnd() {
        assertTrue(EventKt.isNow(startingIn(-10, 3600)));
        assertFalse(EventKt.isNow(startingIn(-120, 3600)));
        assertFalse(EventKt.isNow(startingIn(10, 3600)));
    }

    @Test
    public void isInNextHourOnlyForEventsStartingWithinTheComingHour() {
        assertTrue(EventKt.isInNextHour(startingIn(30, 0)));
        assertFalse(EventKt.isInNextHour(startingIn(90, 0)));
        // Started a minute ago, so it is outside the coming hour even though it still runs.
        assertFalse(EventKt.isInNextHour(startingIn(-1, 3600)));
    }

    @Test
    public void isTodayComparesCalendarDays() {
        assertTrue(EventKt.isToday(startingIn(0, 0)));
        assertFalse(EventKt.isToday(startingIn(-TimeUnit.DAYS.toMinutes(2), 0)));
        assertTrue(EventKt.isTomorrow(startingIn(TimeUnit.DAYS.toMinutes(1), 0)));
    }
}
