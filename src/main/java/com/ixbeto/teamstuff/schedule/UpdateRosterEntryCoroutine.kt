/*
 * Sends one roster entry update through EventService, takes the activity and entry from the given
 * SaveAttendanceCoroutine, and returns the service response unchanged.
 */
package com.ixbeto.teamstuff.schedule

import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.service.resources.EventService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import kotlinx.coroutines.CoroutineScope

internal class UpdateRosterEntryCoroutine(private val saveAttendance: SaveAttendanceCoroutine) {

    suspend operator fun invoke(parent: CoroutineScope): ServiceResponse<RosterEntry> =
            EventService.updateRosterEntry(saveAttendance.activity, saveAttendance.entry)
}
