/*
 * Answers questions about team members from a caller-supplied list of TeamMembership records. It
 * finds a member's membership, resolves parent and child ids to members, gathers a whole linked
 * family, picks display names and position labels, checks contact details per mode, and formats
 * out-of-action dates and number/position text. Every lookup is a linear scan matching on
 * member.id. The class holds no state besides the three mode strings, so each result depends only
 * on the arguments. getParents, getChildren and getDisplayName start from findMembership, and
 * getRelatedMemberships repeats getOwnAndLinkedMemberships until its result stops growing.
 */
package com.ixbeto.teamstuff.profiles.invitations;

import android.content.res.Resources;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.TeamMembership;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class MemberHelper
{
    /**
     * The one shared instance; the constructor is private, and getRelatedMemberships and
     * anyHasContactDetails call back through INSTANCE.
     */
    public static final MemberHelper INSTANCE = new MemberHelper();

    /**
     * Contact mode values, compared by equals against the contactMode strings callers pass in; the
     * getters below expose them so callers can pass matching values back.
     */
    private static String EMAIL_MODE = "EMAIL";
    private static String TEXT_MODE = "TEXT";
    private static String CALL_MODE = "CALL";

    public final String getEmailMode()
    {
        return EMAIL_MODE;
    }

    public final String getTextMode()
    {
        return TEXT_MODE;
    }

    public final String getCallMode()
    {
        return CALL_MODE;
    }

    private MemberHelper()
    {
    }

    public final boolean isRegistered(final Member member)
    {
        Intrinsics.checkParameterIsNotNull(member, "member");
        return member.registered;
    }

    /**
     * Resolves the member's parentIds to Member objects in parentIds order, taking for each id the
     * first membership whose member.id equals it. A missing membership, a null member or null
     * parentIds gives an empty list, and a repeated id gives a repeated parent. Example: parentIds
     * [a, x, b] with no membership for x yields [a's member, b's member].
     */
    public final List<Member> getParents(final String memberId, final List<TeamMembership> teamMemberships)
    {
        Intrinsics.checkParameterIsNotNull(memberId, "memberId");
        Intrinsics.checkParameterIsNotNull(teamMemberships, "teamMemberships");
        final TeamMembership membership = findMembership(memberId, teamMemberships);
        List<Member> parents = null;
        if (membership != null && membership.member != null && membership.member.parentIds != null)
        {
            final List<String> parentIds = membership.member.parentIds;
            // collectionSizeOrDefault gives the size of a collection, so the buffer has one slot
            // per id.
            final Collection<Member> found = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parentIds, 10));
            for (final String parentId : parentIds)
            {
                Member parent = null;
                for (final TeamMembership candidate : teamMemberships)
                {
                    if (Intrinsics.areEqual((Object) candidate.member.id, (Object) parentId))
                    {
                        parent = candidate.member;
                        break;
                    }
                }
                // An unmatched id still adds null here, so each id keeps one slot until the filter
                // below.
                found.add(parent);
            }
            // ids without a matching membership are dropped
            parents = CollectionsKt.filterNotNull(found);
        }

        // Callers always get a list, never null.
        return parents != null ? parents : CollectionsKt.emptyList();
    }

    /**
     * Mirror of getParents over childIds, with the same ordering, duplicate and empty-list rules.
     */
    public final List<Member> getChildren(final String memberId, final List<TeamMembership> teamMemberships)
    {
        Intrinsics.checkParameterIsNotNull(memberId, "memberId");
        Intrinsics.checkParameterIsNotNull(teamMemberships, "teamMemberships");
        final TeamMembership membership = findMembership(memberId, teamMemberships);
        List<Member> children = null;
        if (membership != null && membership.member != null && membership.member.childIds != null)
        {
            final List<String> childIds = membership.member.childIds;
            final Collection<Member> found = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(childIds, 10));
            for (final String childId : childIds)
            {
                Member child = null;
                for (final TeamMembership candidate : teamMemberships)
                {
                    if (Intrinsics.areEqual((Object) candidate.member.id, (Object) childId))
                    {
                        child = candidate.member;
                        break;
                    }
                }
                found.add(child);
            }
            // ids without a matching membership are dropped
            children = CollectionsKt.filterNotNull(found);
        }

        return children != null? children: CollectionsKt.emptyList();
    }

    /**
     * Collects every membership reachable from teamMember through parent/child links. A membership
     * joins when getOwnAndLinkedMemberships of an already collected member matches it, meaning it
     * has the same id or its own parentIds or childIds name that member. Example: child C lists
     * parentIds [P], and Q lists childIds [C]. Starting from P, round one gives [P, C], round two
     * adds Q, and round three adds nothing, so the loop stops.
     */
    public final List<TeamMembership> getRelatedMemberships(final TeamMembership teamMember,
        final List<TeamMembership> teamMemberships)
    {
        Intrinsics.checkParameterIsNotNull(teamMember, "teamMember");
        Intrinsics.checkParameterIsNotNull(teamMemberships, "teamMemberships");
        List related = CollectionsKt.listOf(teamMember);

        // keeps adding parents and children of the collected members until nothing new is found
        int relatedSize;
        do
        {
            // Size before this round. Each round only keeps or grows the list, and ids are
            // deduplicated, so it can grow only as many times as there are distinct ids and the
            // loop ends.
            relatedSize = related.size();
            final Collection expanded = new ArrayList();
            for (final Object membership : related)
            {
                CollectionsKt.addAll(expanded, (Iterable) INSTANCE.getOwnAndLinkedMemberships((TeamMembership) membership, teamMemberships));
            }
            // The already collected list goes first, so in the dedupe below the earlier membership
            // for an id is the one kept and teamMember stays first.
            List newRelated = CollectionsKt.plus((Collection) related, (Iterable) expanded);

            Iterable candidates = (Iterable)newRelated;
            HashSet seenIds = new HashSet();
            ArrayList distinctMemberships = new ArrayList();
            Iterator iterator = candidates.iterator();

            while(iterator.hasNext())
            {
                Object candidate = iterator.next();
                // HashSet.add returns false for an id already seen, so only the first membership
                // per member.id survives, in encounter order.
                if (seenIds.add(((TeamMembership)candidate).member.id))
                {
                    distinctMemberships.add(candidate);
                }
            }

            related = (List)distinctMemberships;
        }

        while(relatedSize != related.size());

        return related;
    }

    /**
     * Returns the given member's own membership together with the memberships that list it as a parent or a child.
     */
    public final List<TeamMembership> getOwnAndLinkedMemberships(final TeamMembership teamMember,
        final List<TeamMembership> teamMemberships)
    {
        Intrinsics.checkParameterIsNotNull(teamMember, "teamMember");
        Intrinsics.checkParameterIsNotNull(teamMemberships, "teamMemberships");
        final List<TeamMembership> matches = new ArrayList<>();
        for (final TeamMembership membership : teamMemberships)
        {
            // A membership matches on the same member id, or when its parentIds or childIds
            // contain teamMember's id; null id lists simply don't match. Results keep
            // teamMemberships order.
            if (Intrinsics.areEqual((Object) membership.member.id, (Object) teamMember.member.id) ||
                    (membership.member.parentIds != null &&
                            membership.member.parentIds.contains(teamMember.member.id)) ||
                    (membership.member.childIds != null && membership.member.childIds.contains(teamMember.member.id)))
            {
                matches.add(membership);
            }
        }
        return matches;
    }

    /**
     * Linear scan returning the first membership whose member.id equals memberId, or null when
     * none does or the list is empty.
     */
    public final TeamMembership findMembership(final String memberId, final List<TeamMembership> teamMemberships) {
        Intrinsics.checkParameterIsNotNull(memberId, "memberId");
        Intrinsics.checkParameterIsNotNull(teamMemberships, "teamMemberships");
        Iterator iterator = teamMemberships.iterator();

        TeamMembership membership;
        do
        {
            if (!iterator.hasNext())
            {
                return null;
            }

            membership = (TeamMembership)iterator.next();
        }
        while(!Intrinsics.areEqual((Object) membership.member.id, (Object) memberId));

        return membership;
    }

    public final String getDisplayName(final Member member,
        final List<TeamMembership> teamMemberships) {
        Intrinsics.checkParameterIsNotNull(member, "member");
        Intrinsics.checkParameterIsNotNull(teamMemberships, "teamMemberships");
        final TeamMembership membership = findMembership(member.id, teamMemberships);
        // The team-specific nickname (null when the member has no membership in the list) is
        // offered first and member.nickname second to ifNotBlank; a null result becomes an empty
        // string below.
        final String nick = membership != null ? membership.getNickname() : null;
        String displayName = TeamstuffUtilsKt.ifNotBlank(nick, member.nickname);

        return displayName != null ? displayName : "";
    }

    /**
     * CALL and TEXT both count as phone modes; a null or unknown mode is neither phone nor email.
     */
    public final boolean isPhoneContactMode(String contactMode)
    {
        return (Intrinsics.areEqual((Object) CALL_MODE, (Object) contactMode) || Intrinsics.areEqual((Object) TEXT_MODE, (Object) contactMode));
    }

    public final boolean isEmailContactMode(final String contactMode)
    {
        return Intrinsics.areEqual((Object) EMAIL_MODE, (Object) contactMode);
    }

    /**
     * The two colour getters swap roles. With contact items shown, text is white and subtext uses
     * link_light_selector; otherwise text uses link_light_selector and subtext is dustyGray.
     */
    public final int getTextColorRes(boolean showContactItems)
    {
        return showContactItems ? R.color.white : R.color.link_light_selector;
    }

    public final int getSubtextColorRes(boolean showContactItems)
    {
        return showContactItems ? R.color.link_light_selector : R.color.dustyGray;
    }

    /**
     * EMAIL needs a non-empty email, and CALL or TEXT need a non-empty phoneNumber; any other mode
     * gives false. Only length is checked, so a whitespace-only value counts as present.
     */
    public final boolean hasContactDetails(final Member member, final String contactMode) {
        Intrinsics.checkParameterIsNotNull(member, "member");
        Intrinsics.checkParameterIsNotNull(contactMode, "contactMode");
        if(Intrinsics.areEqual((Object) contactMode, (Object) EMAIL_MODE)) {
            return !(member.email == null || member.email.length() == 0);
        } else {
            return !(!Intrinsics.areEqual((Object) contactMode, (Object) CALL_MODE) && !Intrinsics.areEqual((Object) contactMode, (Object) TEXT_MODE)) && !(member.phoneNumber == null || member.phoneNumber.length() == 0);
        }
    }

    public final boolean anyHasContactDetails(final List<? extends Member> relatives, final String contactMode) {
        Intrinsics.checkParameterIsNotNull(relatives, "relatives");
        Intrinsics.checkParameterIsNotNull(contactMode, "contactMode");
        Iterable relativeList = relatives;
        Iterator iterator;
        Object element;
        // An empty collection answers false without iterating; otherwise the scan stops at the
        // first relative with details for the mode.
        if(relativeList instanceof Collection && ((Collection)relativeList).isEmpty()) {
            return false;
        } else {
            iterator = relativeList.iterator();
            do {
                if(!iterator.hasNext()) {
                    return false;
                }
                element = iterator.next();
            } while(!INSTANCE.hasContactDetails((Member)element, contactMode));

            return true;
        }
    }

    public final String getName(final Member member) {
        Intrinsics.checkParameterIsNotNull(member, "member");
        return member.name;
    }

    /**
     * Same nickname choice as getDisplayName, but it takes the membership directly, accepts a null
     * one, and passes a null result through instead of an empty string.
     */
    public final String getMemberDisplayName(final TeamMembership teamMember,
        final Member member)
    {
        Intrinsics.checkParameterIsNotNull(member, "member");
        final String nickname = teamMember != null? teamMember.getNickname(): null;
        return TeamstuffUtilsKt.ifNotBlank(nickname, member.nickname);
    }

    public final String getPositionLabel(final TeamMembership teamMember,
        final TranslationManager lang)
    {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        // A null membership leaves both the position and the translated member type null.
        final String position = teamMember != null? teamMember.position: null;
        final String teamMembershipType = teamMember != null
                ? lang.getString(teamMember.getMemberTypeResource(), new Object[0])
                : null;

        // Position is offered first and the translated member type label second.
        return TeamstuffUtilsKt.ifNotBlank(position, teamMembershipType);
    }

    public final boolean isOutOfAction(final Member member)
    {
        Intrinsics.checkParameterIsNotNull(member, "member");
        return member.outOfAction;
    }

    public final boolean hasOutOfActionReason(final Member member)
    {
        Intrinsics.checkParameterIsNotNull(member, "member");
        return !(member.outOfActionReason == null || member.outOfActionReason.length() == 0);
    }

    public final String formatDateRange(final Date outOfActionStartDate, final Date outOfActionEndDate) {
        Intrinsics.checkParameterIsNotNull(outOfActionStartDate, "outOfActionStartDate");
        Intrinsics.checkParameterIsNotNull(outOfActionEndDate, "outOfActionEndDate");
        // Joins the two formatted dates as "start - end", each through formatDate.
        StringBuilder builder = (new StringBuilder()).append(this.formatDate(outOfActionStartDate)).append(" - ");
        return builder.append(this.formatDate(outOfActionEndDate)).toString();
    }

    public final String formatDate(final Date outOfActionDate) {
        Intrinsics.checkParameterIsNotNull(outOfActionDate, "outOfActionDate");
        // A new formatter per call, in the default locale's default date style; no formatter
        // instance is shared between calls.
        final DateFormat format = SimpleDateFormat.getDateInstance();
        Intrinsics.checkExpressionValueIsNotNull(format, "SimpleDateFormat.getDateInstance()");
        return TeamstuffUtilsKt.formatDate(outOfActionDate, format);
    }

    public final CharSequence formatNumberAndPosition(final String number, final String position, final Resources resources)
    {
        Intrinsics.checkParameterIsNotNull(resources, "resources");
        final NumberPositionFormatter numberPositionFormatter =
                new NumberPositionFormatter(resources);
        // letPairValues receives both strings and the formatter that builds the separated text.
        // Its result is then passed through firstNonNull with number and then position as
        // fallbacks.
        final CharSequence numberAndPosition =
                TeamstuffUtilsKt.letPairValues(number, position, numberPositionFormatter);

        final CharSequence result =  TeamstuffUtilsKt.firstNonNull(TeamstuffUtilsKt.firstNonNull(numberAndPosition,
                (CharSequence)number), (CharSequence)position);
        return result;
    }
}
