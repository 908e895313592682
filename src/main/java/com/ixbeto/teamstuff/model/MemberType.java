/*
 * Links a member to a team, with a type string, player name and number, an active flag and
 * timestamps.
 */
package com.ixbeto.teamstuff.model;

import java.util.Date;

public class MemberType {

  public Date createdAt;
  public Date updatedAt;
  public String id;
  public String guid;
  public boolean active;
  public String memberId;
  public String memberType;
  public String playerName;
  public String playerNumber;
  public String teamId;
}
