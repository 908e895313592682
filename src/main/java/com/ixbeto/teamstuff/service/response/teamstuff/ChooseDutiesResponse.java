/*
 * Result of choosing duties: the resulting duties and per-duty errors, each DutyError pairing an
 * id with the error list inherited from TeamstuffResponse, which REASSIGN_ERROR can be tested
 * against.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.Duty;

import java.util.List;

public class ChooseDutiesResponse {
  public List<Duty> duties;
  public List<DutyError> errors;

  public static final String REASSIGN_ERROR = "players_cant_reassign_duties";

  public static class DutyError extends TeamstuffResponse {
    public String id;
  }
}
