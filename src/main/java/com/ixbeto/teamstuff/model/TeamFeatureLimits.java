/*
 * Holds a team's resource upload count and resource upload limit as two ints.
 */
package com.ixbeto.teamstuff.model;

public class TeamFeatureLimits {

    public int resourceUploadCount;

    public int resourceUploadLimit;

    public TeamFeatureLimits() {

    }
}
