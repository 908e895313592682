/*
 * Extension helpers on TeamStatsFragment that pick values for its two modes and sort statistics
 * tables. Most of them branch on isGamesMode, choosing event-side flags and strings in games mode
 * and player or roster ones otherwise. The two sort helpers return new statistics objects. Each
 * holds a sorted copy of the rows plus a fresh StatisticConfig built from the same metadata, and
 * the input list is left in its own order.
 */
package com.ixbeto.teamstuff.teams.statistics;

import com.ixbeto.teamstuff.event.TeamDetails;
import com.ixbeto.teamstuff.model.data.EventStatistics;
import com.ixbeto.teamstuff.model.data.EventsStatistics;
import com.ixbeto.teamstuff.model.data.MemberStatistics;
import com.ixbeto.teamstuff.model.data.MembersStatistics;
import com.ixbeto.teamstuff.model.data.StatisticConfig;
import com.ixbeto.teamstuff.model.data.StatisticMetadata;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

public final class StatisticsKt {
    public static final int getHeaderSize(TeamStatsFragment $receiver) {
        return $receiver.isGamesMode() ? 27 : 28;
    }

    public static final boolean showAverage(TeamStatsFragment $receiver, StatisticMetadata meta) {
        return $receiver.isGamesMode() ? meta.getShowEventAverage() : meta.getShowPlayerAverage();
    }

    public static final boolean showTotal(TeamStatsFragment $receiver, StatisticMetadata meta) {
        return $receiver.isGamesMode() ? meta.getShowEventTotal() : meta.getShowPlayerTotal();
    }

    public static final int getTitleResId(TeamStatsFragment $receiver) {
        return $receiver.isGamesMode() ? TeamStatsFragment.companion.getTabTitleGameStringId() : TeamStatsFragment.companion.getTabTitleRosterStringId();
    }

    public static final boolean isCurrentUserAdmin(TeamStatsFragment $receiver, TeamDetails team) {
        // The receiver is not consulted; the answer comes only from the team's own admin check.
        return team.getTeam().isCurrentMemberAdminOfTeam();
    }

    public static final boolean isEmptyMetadata(TeamStatsFragment $receiver, List<StatisticMetadata> statsMeta) {
        return statsMeta.isEmpty();
    }

    public static final int getEmptyStateResId(TeamStatsFragment $receiver, List<StatisticMetadata> statsMeta) {
        // An empty metadata list selects the event empty-state message, and any non-empty list
        // selects the general message.
        return isEmptyMetadata($receiver, statsMeta) ? TeamStatsFragment.companion.getEmptyStateEventMessageStringId() : TeamStatsFragment.companion.getEmptyStateMessageStringId();
    }

    public static final MembersStatistics sortMembersByName(TeamStatsFragment $receiver, MembersStatistics stats) {
        return new MembersStatistics(CollectionsKt.sortedWith((Iterable) stats.getDataObject(), (Comparator) (new Comparator() {
            @Override
            public final int compare(Object a, Object b) {
                // compareValues orders null names before non-null ones, and sortedWith is stable,
                // so members with equal names keep their input order.
                return ComparisonsKt.compareValues(((MemberStatistics) a).getMember().getNameOrNickname(), ((MemberStatistics) b).getMember().getNameOrNickname());
            }
        })), new StatisticConfig(stats.getMetadata()));
    }

    public static final EventsStatistics sortEventsByDate(TeamStatsFragment $receiver, EventsStatistics stats) {
        return new EventsStatistics(CollectionsKt.sortedWith((Iterable) stats.getDataObject(), (Comparator) (new Comparator() {
            @Override
            public final int compare(Object a, Object b) {
                // Events are ordered oldest first by date and time, with null dates placed first.
                return ComparisonsKt.compareValues(((EventStatistics) a).getGame().getDateAndTime(), ((EventStatistics) b).getGame().getDateAndTime());
            }
        })), new StatisticConfig(stats.getMetadata()));
    }
}
