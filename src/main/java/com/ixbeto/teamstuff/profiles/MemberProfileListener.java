/*
 * Callbacks from the member profile screen: choosing a club, team or invitation, editing a team,
 * sending an email invitation, adding profile info, and dismissing the screen. DefaultImpls lets
 * Java callers use the default member argument of onProfileAddInfoClicked.
 */
package com.ixbeto.teamstuff.profiles;

import com.ixbeto.teamstuff.model.Club;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.MemberProfileInvitation;
import com.ixbeto.teamstuff.model.Team;

public interface MemberProfileListener {

    void onClubSelected(Club club);

    void onDismissed();

    void onEmailInvite(String firstText, String secondText);

    void onInvitationSelected(MemberProfileInvitation memberProfileInvitation);

    void onProfileAddInfoClicked(Member member);

    void onTeamEdit(Team team);

    void onTeamSelected(Team team);

    public final class DefaultImpls {
        /**
         * If bit 0 of mask is set, the member argument was omitted and null is passed, so mask 1
         * calls onProfileAddInfoClicked(null). A non-null handler throws instead.
         */
        public static void onProfileAddInfoClicked$default(MemberProfileListener memberProfileListener, Member member, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onProfileAddInfoClicked");
            } else if ((mask & 1) != 0) {
                member = null;
            }
            memberProfileListener.onProfileAddInfoClicked(member);
        }
    }
}
