/*
 * Reports the latest version, a message, and an out-of-date flag.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

public class VersionResponse extends TeamstuffResponse {
    public String latestVersion;
    public String message;
    public boolean outOfDate;
}
