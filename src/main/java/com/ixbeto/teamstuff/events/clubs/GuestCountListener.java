/*
 * Callback that receives the adult and child counts when the guest dialog is saved.
 */
package com.ixbeto.teamstuff.events.clubs;

public interface GuestCountListener {

    void onCountsSaved(int adults, int children);
}
