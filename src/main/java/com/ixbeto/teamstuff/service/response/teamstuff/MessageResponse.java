/*
 * Carries the id of a message, with inherited meta data and errors.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

public final class MessageResponse extends TeamstuffResponse {
    public String id;
}
