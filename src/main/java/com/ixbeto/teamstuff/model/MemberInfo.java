/*
 * A plain holder that pairs a member with a list of team memberships.
 */
package com.ixbeto.teamstuff.model;

import java.util.List;

/**
 * A member with the team memberships the current user can see.
 */
public class MemberInfo {

    public Member member;
    public List<TeamMembership> teamMemberships;
}
