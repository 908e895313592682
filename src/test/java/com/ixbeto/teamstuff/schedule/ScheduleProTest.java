/*
 * Robolectric tests of the schedule's birthday and payment-due rows and of paging the month
 * calendar, comparing a Pro member with a non-Pro one. open seeds a team with a member, Pat, whose
 * birthday falls on today, plus a fees item that the signed-in member owes, then starts
 * ScheduleActivity and waits for both rows. row and shown look up list rows and attached fragments
 * for the tests to click and check.
 */
package com.ixbeto.teamstuff.schedule;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.dialogs.ProDialogs;
import com.ixbeto.teamstuff.events.EventData;
import com.ixbeto.teamstuff.payments.item.PaymentItemActivity;
import com.ixbeto.teamstuff.profiles.invitations.ProfileDialog;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.ixbeto.teamstuff.events.EventData.text;
import static org.junit.Assert.assertNull;

/** The schedule's Pro features: the month calendar, birthday and payment details. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleProTest {
    @Rule public TestApp app = new TestApp();

    /** The schedule of a team where Pat's birthday is today and the member owes the season fees, due today. */
    private ScheduleActivity open(ObjectNode me) {
        // The signed-in member, Pro or not as passed in, joins the team as a player.
        EventData data = new EventData(app.backend, me, "player");
        ObjectNode pat = app.backend.addMember("pat@teamstuff.test", "pw", "Pat");
        // Digits aren't pattern letters, so 1990 stays literal and only the month and day come
        // from today; on 5 March this gives "1990-03-05".
        pat.put("birthday", new SimpleDateFormat("1990-MM-dd").format(new Date()));
        data.join(pat, "player");
        // The item is due at EventData.soon() and created now, with both times written by
        // Jackson's StdDateFormat.
        ObjectNode fees = app.backend.insert("payment_items", app.backend.object().put("team_id", data.teamId).put("name", "Fees")
                .put("description", "Season fees").put("currency", "AUD").put("created_by_member_id", pat.get("id").asText())
                .put("due_at", new StdDateFormat().format(new Date(EventData.soon()))).put("created_at", new StdDateFormat().format(new Date())));
        // The member owes 20.0, which the payment row shows as "AUD 20.00 due — Season fees".
        app.backend.insert("member_payment_items", app.backend.object().put("payment_item_id", fees.get("id").asText())
                .put("member_id", me.get("id").asText()).put("total_amount", 20.0));
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // Waits until both kinds of row are in the list, since the tests click them straight away.
        TestApp.idleUntil("the rows", () -> row(schedule, R.id.birthdayEventContentGroup) != null && row(schedule, R.id.paymentEventContentGroup) != null);
        return schedule;
    }

    private static View row(ScheduleActivity schedule, int id) {
        return schedule.findViewById(R.id.scheduleList).findViewById(id);
    }

    private static Fragment shown(ScheduleActivity schedule, Class<?> type) {
        // Returns the first attached fragment of the type, or null when none is attached.
        return schedule.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().orElse(null);
    }

    @Test
    public void aProMemberSeesTheTeamMatesProfile() {
        ScheduleActivity schedule = open(EventData.signInPro(app));
        row(schedule, R.id.birthdayEventContentGroup).performClick();
        TestApp.idleUntil("Pat's profile", () -> shown(schedule, ProfileDialog.class) != null
                && text(shown(schedule, ProfileDialog.class).getView(), "Pat") != null);
    }

    @Test
    public void aProMemberOpensThePaymentDue() {
        ScheduleActivity schedule = open(EventData.signInPro(app));
        TestApp.idleUntil("the amount owed", () -> text(row(schedule, R.id.paymentEventContentGroup), "AUD 20.00 due — Season fees") != null);
        row(schedule, R.id.paymentEventContentGroup).performClick();
        PaymentItemActivity item = TestApp.startNext(PaymentItemActivity.class);
        TestApp.idleUntil("the item", () -> TestApp.findText(item.getWindow().getDecorView(), "Fees") != null);
    }

    @Test
    public void monthCalendarPagesToTheNextMonthsGames() {
        ObjectNode me = EventData.signInPro(app);
        java.util.Calendar next = java.util.Calendar.getInstance();
        // Moves to next month on today's day of the month; a day that doesn't exist is clamped, so
        // 31 January becomes the last day of February.
        next.add(java.util.Calendar.MONTH, 1);
        next.set(java.util.Calendar.HOUR_OF_DAY, 12);
        new EventData(app.backend, me, "player").game("Hawks", next.getTimeInMillis());
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = TestApp.find(schedule.findViewById(R.id.calendarView), android.support.v4.view.ViewPager.class);
        // Paging the calendar forward one month is what loads next month's games into the list.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        TestApp.idleUntil("next month's game", () -> text(schedule.findViewById(R.id.scheduleList), "Vs Hawks") != null);
    }

    @Test
    public void withoutProEachTapOffersTheUpgrade() {
        ScheduleActivity schedule = open(app.signIn());
        for (int id : new int[]{R.id.birthdayEventContentGroup, R.id.paymentEventContentGroup}) {
            row(schedule, id).performClick();
            // Each tap must raise the upgrade offer. It is dismissed and awaited closed so that
            // the next tap's wait isn't met by the previous dialog.
            TestApp.idleUntil("the upgrade offer", () -> shown(schedule, ProDialogs.class) != null);
            ((DialogFragment) shown(schedule, ProDialogs.class)).dismiss();
            TestApp.idleUntil("the offer closed", () -> shown(schedule, ProDialogs.class) == null);
        }
        // Without Pro, the birthday tap never opens the profile dialog.
        assertNull(shown(schedule, ProfileDialog.class));
    }
}
