/*
 * Club message with its sender, audience flags, read counts and expiry, usable as an alert and as
 * an image source whose image is the icon string; a comparator orders messages newest first.
 */
package com.ixbeto.teamstuff.model;

import com.ixbeto.teamstuff.alerts.Alert;
import com.ixbeto.teamstuff.ui.image.PhotoView;

import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public final class ClubMessage implements Alert, PhotoView.ImageSource {

    public String clubName;
    public String clubId;
    public Member member;
    public String text;
    public Date createdAt;
    public String icon;
    public Integer unreadCount;
    public Integer readByCount;
    public Date expiresAt;
    public String id;
    public String guid;
    public Boolean sendToPlayers;
    public Boolean sendToFans;
    public Boolean sendToManagers;
    public Boolean sendToCoaches;
    public Boolean sendToEveryone;
    public Boolean read;

    @Override
    public String getImageUri() {
        return icon;
    }

    public String getImageContentDescription() {
        return clubName;
    }

    /**
     * Builds a key from id, clubId and the creation time in milliseconds, for example
     * "m1|c9|1000". A missing createdAt prints as null, and the digits follow the default locale.
     */
    public String getKey() {
        return String.format(Locale.getDefault(), "%s|%s|%d", id, clubId, createdAt == null ? null : createdAt.getTime());
    }

    /**
     * Orders messages from the newest
     */
    public static class ClubMessageComparator implements Comparator<ClubMessage> {

        @Override
        public int compare(ClubMessage first, ClubMessage second) {
            // Negating reverses Date's ascending order. A null message, or a null createdAt on
            // either side, compares as equal.
            return first == null || first.createdAt == null || second == null || second.createdAt == null ? 0 : first.createdAt.compareTo(second.createdAt) * -1;
        }
    }

}
