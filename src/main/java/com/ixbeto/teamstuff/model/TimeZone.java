/*
 * Plain data holder for a time zone's id, name, offset and same-time flag.
 */
package com.ixbeto.teamstuff.model;

public class TimeZone {
    public String id;
    public String name;
    public int offset;
    public boolean sameTime;
}
