package com.ixbeto.teamstuff.teams.settings;

import android.app.Activity;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.util.DurationHelper;

/**
 * Singleton that builds the intent for LateChangeAlertActivity from a team's attendance-change
 * settings and copies the edited values back onto the team.
 */
public final class LateChangeAlertIntents {

	public static final LateChangeAlertIntents INSTANCE = new LateChangeAlertIntents();

	private LateChangeAlertIntents() {
	}

	/**
	 * The extras written here must match the keys read in readFromIntent. Periods are passed as
	 * whole seconds.
	 */
	public Intent toIntent(Activity context, Team team) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(team, "team");

		Intent intent = new Intent(context, LateChangeAlertActivity.class);
		intent.putExtra(LateChangeAlertActivity.Extras.teamId(), team.id);
		intent.putExtra(LateChangeAlertActivity.Extras.alertEnabled(),
				team.attendanceChangesAlertEnabled);
		intent.putExtra(LateChangeAlertActivity.Extras.pushEnabled(),
				team.attendanceChangesPushEnabled);
		intent.putExtra(LateChangeAlertActivity.Extras.emailEnabled(),
				team.attendanceChangesEmailEnabled);
		intent.putExtra(LateChangeAlertActivity.Extras.smsEnabled(),
				team.attendanceChangesSmsEnabled);
		intent.putExtra(LateChangeAlertActivity.Extras.alertPeriod(),
				team.attendanceChangesAlertPeriodInSeconds);
		intent.putExtra(LateChangeAlertActivity.Extras.pushPeriod(),
				team.attendanceChangesPushPeriodInSeconds);
		intent.putExtra(LateChangeAlertActivity.Extras.emailPeriod(),
				team.attendanceChangesEmailPeriodInSeconds);
		intent.putExtra(LateChangeAlertActivity.Extras.smsPeriod(),
				team.attendanceChangesSmsPeriodInSeconds);
		return intent;
	}

	/**
	 * Every field is overwritten. If an extra is missing from the result, the flag becomes false
	 * and the period becomes 0, rather than keeping the team's old value. So the result must carry
	 * all eight extras.
	 */
	public void readFromIntent(Team team, Intent result) {
		Intrinsics.checkParameterIsNotNull(team, "team");
		Intrinsics.checkParameterIsNotNull(result, "result");

		team.attendanceChangesAlertEnabled = result.getBooleanExtra(LateChangeAlertActivity.Extras.alertEnabled(),
				false);
		team.attendanceChangesPushEnabled = result.getBooleanExtra(LateChangeAlertActivity.Extras.pushEnabled(), false);
		team.attendanceChangesEmailEnabled = result.getBooleanExtra(LateChangeAlertActivity.Extras.emailEnabled(), false);
		team.attendanceChangesSmsEnabled = result.getBooleanExtra(LateChangeAlertActivity.Extras.smsEnabled(), false);
		team.attendanceChangesAlertPeriodInSeconds = result.getIntExtra(LateChangeAlertActivity.Extras.alertPeriod(), 0);
		team.attendanceChangesPushPeriodInSeconds = result.getIntExtra(LateChangeAlertActivity.Extras.pushPeriod(), 0);
		team.attendanceChangesEmailPeriodInSeconds = result.getIntExtra(LateChangeAlertActivity.Extras.emailPeriod(), 0);
		team.attendanceChangesSmsPeriodInSeconds = result.getIntExtra(LateChangeAlertActivity.Extras.smsPeriod(), 0);
	}

	public String formatDuration(int period,
								 TranslationManager lang) {
		Intrinsics.checkParameterIsNotNull(lang, "lang");

		String duration = DurationHelper.getDuration(period).getFormattedString(
				lang);
		// Throws if getFormattedString returned null, so callers never receive a null string.
		Intrinsics.checkExpressionValueIsNotNull(duration, "DurationHelper.getDurati\u2026.getFormattedString(lang)");
		return duration;
	}

}
