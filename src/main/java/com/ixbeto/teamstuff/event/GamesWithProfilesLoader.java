/*
 * Builds one schedule response from two blocking calls made one after the other on the loader
 * thread: the games for startDate to endDate, then the profiles of the member read from
 * Preferences. The profile data is copied into the games result, so callers get a single response.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;

import com.ixbeto.teamstuff.service.resources.EventService;
import com.ixbeto.teamstuff.service.resources.MemberProfileService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ProfilesResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ScheduleResponse;
import com.ixbeto.teamstuff.util.Preferences;

/**
 * Loads the games in a date range. When that succeeds, it attaches the team's member profiles to
 * the same response.
 */
public final class GamesWithProfilesLoader extends BaseLoader {

	private final String startDate, endDate, memberId;

	public GamesWithProfilesLoader(final Context context, final String startDate, final String endDate) {

		// forceRefresh is always false for this loader, so both calls may be answered from the
		// cache.
		super(context, false);

		this.startDate = startDate;
		this.endDate = endDate;

		// The member id whose profiles are loaded is read once, at construction, and not again on
		// each load.
		memberId = Preferences.getInstance(context).getCredentials().id;
	}

	/**
	 * Public, so it can also be called directly; the games response is returned after being filled
	 * in place.
	 */
	public ServiceResponse<ScheduleResponse> loadSchedule() {

		final ServiceResponse<ScheduleResponse> response = EventService.getGamesForRange(this.getContext(), startDate, endDate, forceRefresh);

		// Profiles are fetched only after the games call succeeds. If the profile call fails, the
		// games response is returned without members, teams or member types.
		if (response.isOkWithResult()) {

			final ServiceResponse<ProfilesResponse> profileResponse = MemberProfileService.getMemberProfiles(this.getContext(), memberId, forceRefresh);
			if (profileResponse.isOkWithResult()) {
				response.result.members = profileResponse.result.members;
				response.result.teams = profileResponse.result.teams;
				response.result.memberTypes = profileResponse.result.memberTypes;
			}
		}

		return response;
	}

	/**
	 * BaseLoader is used raw here, so the result type is Object; what comes back is the
	 * ServiceResponse<ScheduleResponse> from loadSchedule.
	 */
	@Override
	public Object loadInBackground() { return loadSchedule(); }
}
