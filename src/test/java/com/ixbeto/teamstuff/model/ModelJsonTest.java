/*
 * Reads model classes from JSON through the shared JSONMapper and checks the fields that need more
 * than a plain copy. These are a birthday moved into the current year, a payment's team-admin flag
 * read from the top level of the object, and a legacy single-icon smart_info turned into a
 * one-element icon list whose prompt becomes the event text.
 */
package com.ixbeto.teamstuff.model;

import com.ixbeto.teamstuff.model.schedule.BirthdayEvent;
import com.ixbeto.teamstuff.model.schedule.PaymentEvent;
import com.ixbeto.teamstuff.service.JSONMapper;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ModelJsonTest {

    @Test
    public void birthdayFromTheScheduleFallsOnThisYearsBirthday() throws Exception {
        BirthdayEvent birthday = JSONMapper.getInstance().readValue(
                "{\"type\":\"Birthday\",\"date\":\"2001-04-07\",\"member\":{\"id\":\"5\"}}", BirthdayEvent.class);

        // Both the event's date and "now" are read through Calendar in the default time zone, so
        // year, month and day compare in the same zone.
        Calendar day = Calendar.getInstance();
        day.setTime(birthday.getDateAndTime());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), day.get(Calendar.YEAR));
        // Calendar months count from 0, so APRIL matches the "04" in the JSON.
        assertEquals(Calendar.APRIL, day.get(Calendar.MONTH));
        assertEquals(7, day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void paymentEventReadsTheAdminFlagUnderTheEventsKey() throws Exception {
        PaymentEvent payment = JSONMapper.getInstance().readValue(
                "{\"is_being_viewed_by_team_admin\":true,\"payment_item\":{\"id\":\"42\"}}", PaymentEvent.class);

        assertTrue(payment.isBeingViewedByTeamAdmin());
    }

    @Test
    public void legacyIconActivityFromJsonGetsItsIcon() throws Exception {
        ActivityEvent event = JSONMapper.getInstance().readValue(
                "{\"smart_info\":{\"type\":\"Icon\",\"icon_code\":\"e600\",\"title\":\"Paid\",\"prompt\":\"Pay now\"}}",
                ActivityEvent.class);

        assertEquals(1, event.smartInfo.icons.size());
        assertEquals("e600", event.smartInfo.icons.get(0).code);
        assertEquals("Paid", event.smartInfo.icons.get(0).title);
        // The prompt ends up in the event's text, not in the icon.
        assertEquals("Pay now", event.text);
    }
}
