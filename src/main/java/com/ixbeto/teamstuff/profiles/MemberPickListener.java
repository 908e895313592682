/*
 * Callback that receives the member chosen from the picker list.
 */
package com.ixbeto.teamstuff.profiles;

import com.ixbeto.teamstuff.model.Member;

public interface MemberPickListener {
    void onMemberPicked(Member member);
}
