/*
 * Profile data: club memberships, profile invitations and member types as lists, and clubs, teams
 * and members as maps keyed by string, plus inherited meta data and errors.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.Club;
import com.ixbeto.teamstuff.model.ClubMembership;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.MemberProfileInvitation;
import com.ixbeto.teamstuff.model.MemberType;
import com.ixbeto.teamstuff.model.Team;

import java.util.List;
import java.util.Map;

public class ProfilesResponse extends TeamstuffResponse {
    public List<ClubMembership> clubMemberships;
    public Map<String, Club> clubs;
    public Map<String, Team> teams;
    public List<MemberProfileInvitation> profileInvitations;
    public Map<String, Member> members;
    public List<MemberType> memberTypes;
}
