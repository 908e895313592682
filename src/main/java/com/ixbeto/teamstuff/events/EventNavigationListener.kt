/*
 * Each method carries no arguments, so any team or event context has to come from the implementer
 * itself.
 */
package com.ixbeto.teamstuff.events

/**
 * Receives taps on the rows of the team contextual menu (TeamInfoAdapter), one call per row.
 */
interface EventNavigationListener {
    fun onPaymentsClicked()
    fun onPhotosClicked()
    fun onStatisticsClicked()
    fun onResourcesClicked()
    fun onMembersClicked()
    fun onMessagesClicked()
    fun onScheduleClicked()
    fun onContactClicked()
}
