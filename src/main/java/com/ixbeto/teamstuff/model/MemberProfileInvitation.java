/*
 * Holds an invitation's ids, email and child details; the two-argument constructor sets only id
 * and email.
 */
package com.ixbeto.teamstuff.model;

public class MemberProfileInvitation {

  public String id, inviterId, email, childName, childId;
  public boolean transfer;

  public MemberProfileInvitation(){
  }

  public MemberProfileInvitation(String id, String email) {
    this.id = id;
    this.email = email;
  }
}
