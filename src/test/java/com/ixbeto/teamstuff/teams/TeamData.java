/*
 * Builds backend state for the team tests and gives them view helpers. team stores a team, a
 * season whose id goes on the team as current_season_id, and a membership; member adds an account
 * that can sign in and joins it to the team. open starts TeamActivity and waits until every tab
 * fragment has its team details. tab, texts and clickText let tests find a fragment, read all
 * visible text, and click a row by its label. goPro writes a subscription to the backend and then
 * refreshes the session, so the app's preferences report Pro.
 */
package com.ixbeto.teamstuff.teams;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.backend.BackendServer;
import com.ixbeto.teamstuff.profiles.Views;
import com.ixbeto.teamstuff.service.SessionManager;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.testing.TestApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** Test data for the team and club screens: what the backend holds after teams were made and joined. */
public final class TeamData {

    /** A team with one season, held by the member in the given role; returns the team. */
    public static ObjectNode team(BackendServer backend, String name, ObjectNode member, String memberType) {
        ObjectNode team = backend.insert("teams", backend.object().put("name", name));
        String id = team.get("id").asText();
        // The season is created before the join, so tests can tie games and stats to
        // current_season_id right away.
        team.put("current_season_id", backend.insert("seasons", backend.object().put("team_id", id).put("name", "2026")).get("id").asText());
        join(backend, id, member, memberType);
        return team;
    }

    /**
     * Adds one membership row with memberType stored as given (these tests use manager, coach and
     * player), and returns that row.
     */
    public static ObjectNode join(BackendServer backend, String teamId, ObjectNode member, String memberType) {
        return backend.insert("team_memberships", backend.object().put("team_id", teamId)
                .put("member_id", member.get("id").asText()).put("member_type", memberType));
    }

    /** A new member (who can sign in with TestApp.PASSWORD) in the team. */
    public static ObjectNode member(BackendServer backend, String teamId, String nickname, String memberType) {
        // The sign-in address is built from the lowercased nickname.
        ObjectNode member = backend.addMember(nickname.toLowerCase() + "@teamstuff.test", TestApp.PASSWORD, nickname);
        join(backend, teamId, member, memberType);
        return member;
    }

    /** The signed-in member buys Pro (on the backend) and the app learns it when its session is refreshed. */
    public static void goPro(TestApp app, ObjectNode me) {
        // The subscription ends 86,400,000 ms (one day) from now, so it is active for the whole
        // test.
        app.backend.setProSubscription(me.get("id").asText(), new Date(System.currentTimeMillis() + 86_400_000L));
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).refreshToken();
        // Waiting here lets the refresh finish before the caller goes on, so later steps that
        // depend on Pro do not race it.
        TestApp.idleUntil("Pro", () -> Preferences.getInstance(RuntimeEnvironment.getApplication()).isProSubscribed());
    }

    /** Opens the team screen as the drawer and profiles open it (extra "id") and waits until its tabs show the team. */
    public static TeamActivity open(String teamId, int tab) {
        // tab_id chooses the pager page the screen starts on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class).putExtra("id", teamId).putExtra("tab_id", tab);
        TeamActivity screen = Robolectric.buildActivity(TeamActivity.class, intent).setup().get();
        // Both the activity's team and every attached fragment's details must be present before
        // the screen counts as ready.
        TestApp.idleUntil("the team's tabs", () -> screen.getTeam() != null && screen.getSupportFragmentManager().getFragments().stream()
                .allMatch(TeamData::loaded));
        // A short extra idle lets the views bind the details once they have arrived.
        TestApp.idleFor(100);
        return screen;
    }

    /**
     * Any RuntimeException counts as not loaded, so open keeps waiting instead of failing. This
     * covers a ClassCastException from a fragment that is not a BaseTeamFragment, and details that
     * cannot be read yet.
     */
    private static boolean loaded(Fragment tab) {
        try {
            return ((BaseTeamFragment) tab).getTeamDetails() != null;
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks the row (the nearest clickable view) that shows the text. */
    public static void clickText(View root, String text) {
        View view = Views.withText(root, text);
        // On a miss, the error lists every visible text under root, showing what was on screen.
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in\n" + texts(root));
        }
        // Climbs the parents until it reaches a clickable view or the top of the view tree; if
        // nothing is clickable, the topmost view gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Every text the view shows, one per line. */
    public static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Only a TextView that is itself VISIBLE adds its text; parents' visibility is not
        // checked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Recurses depth-first through the children in order, so the lines follow the layout
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
