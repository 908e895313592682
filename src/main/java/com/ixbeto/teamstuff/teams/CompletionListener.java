/*
 * Single-method callback for signalling that some work has completed.
 */
package com.ixbeto.teamstuff.teams;

public interface CompletionListener {
    void onCompleted();
}
