/*
 * Holds one shared saved-state key in a companion val, which Java code reads through the Companion
 * getter.
 */
package com.ixbeto.teamstuff.teams.join.profile

/**
 * Keys shared by the screens of the join and profile onboarding flow.
 */
class JoinProfileExtras {
    companion object {
        /** Saved-state key of the pending profile image task (NewMemberActivity restores "IMAGE_TASK"). */
        val imageTaskKey = "IMAGE_TASK"
    }
}
