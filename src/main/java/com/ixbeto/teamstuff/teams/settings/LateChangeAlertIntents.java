/*
 * Carries a team's attendance-change alert settings to and from the late-change alert screen
 * through Intent extras. toIntent copies four on/off flags and four periods from a Team into an
 * Intent aimed at LateChangeAlertActivity. readFromIntent writes the same eight values back into a
 * Team from a result Intent. Both directions use the same keys from the activity's companion, so
 * what one writes the other can read. formatDuration turns a period in seconds into display text
 * through DurationFormatter and the given TranslationManager.
 */
package com.ixbeto.teamstuff.teams.settings;

import android.app.Activity;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.util.DurationFormatter;

public final class LateChangeAlertIntents {

	/**
	 * Single shared instance; the private constructor keeps callers on it.
	 */
	public static final LateChangeAlertIntents INSTANCE = new LateChangeAlertIntents();

	private LateChangeAlertIntents() {
	}

	/**
	 * Stores each of the eight Team values under its matching activity key, so the activity and
	 * readFromIntent find them under the same names.
	 */
	public Intent toIntent(Activity context, Team team) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(team, "team");

		Intent intent = new Intent(context, LateChangeAlertActivity.class);
		intent.putExtra(LateChangeAlertActivity.Companion.getTeamIdKey(), team.id);
		intent.putExtra(LateChangeAlertActivity.Companion.getAlertEnabledKey(),
				team.attendanceChangesAlertEnabled);
		intent.putExtra(LateChangeAlertActivity.Companion.getPushEnabledKey(),
				team.attendanceChangesPushEnabled);
		intent.putExtra(LateChangeAlertActivity.Companion.getEmailEnabledKey(),
				team.attendanceChangesEmailEnabled);
		intent.putExtra(LateChangeAlertActivity.Companion.getSmsEnabledKey(),
				team.attendanceChangesSmsEnabled);
		intent.putExtra(LateChangeAlertActivity.Companion.getAlertPeriodKey(),
				team.attendanceChangesAlertPeriodInSeconds);
		intent.putExtra(LateChangeAlertActivity.Companion.getPushPeriodKey(),
				team.attendanceChangesPushPeriodInSeconds);
		intent.putExtra(LateChangeAlertActivity.Companion.getEmailPeriodKey(),
				team.attendanceChangesEmailPeriodInSeconds);
		intent.putExtra(LateChangeAlertActivity.Companion.getSmsPeriodKey(),
				team.attendanceChangesSmsPeriodInSeconds);
		return intent;
	}

	/**
	 * Overwrites all eight team fields in place. A key missing from the result does not keep the
	 * team's old value: flags fall back to false and periods to 0, so the result should carry the
	 * full set.
	 */
	public void readFromIntent(Team team, Intent result) {
		Intrinsics.checkParameterIsNotNull(team, "team");
		Intrinsics.checkParameterIsNotNull(result, "result");

		team.attendanceChangesAlertEnabled = result.getBooleanExtra(LateChangeAlertActivity.Companion.getAlertEnabledKey(),
				false);
		team.attendanceChangesPushEnabled = result.getBooleanExtra(LateChangeAlertActivity.Companion.getPushEnabledKey(), false);
		team.attendanceChangesEmailEnabled = result.getBooleanExtra(LateChangeAlertActivity.Companion.getEmailEnabledKey(), false);
		team.attendanceChangesSmsEnabled = result.getBooleanExtra(LateChangeAlertActivity.Companion.getSmsEnabledKey(), false);
		team.attendanceChangesAlertPeriodInSeconds = result.getIntExtra(LateChangeAlertActivity.Companion.getAlertPeriodKey(), 0);
		team.attendanceChangesPushPeriodInSeconds = result.getIntExtra(LateChangeAlertActivity.Companion.getPushPeriodKey(), 0);
		team.attendanceChangesEmailPeriodInSeconds = result.getIntExtra(LateChangeAlertActivity.Companion.getEmailPeriodKey(), 0);
		team.attendanceChangesSmsPeriodInSeconds = result.getIntExtra(LateChangeAlertActivity.Companion.getSmsPeriodKey(), 0);
	}

	/**
	 * The period is taken as seconds and passed straight to DurationFormatter.fromSeconds; lang
	 * must not be null.
	 */
	public String formatDuration(int period,
								 TranslationManager lang) {
		Intrinsics.checkParameterIsNotNull(lang, "lang");

		String duration = DurationFormatter.fromSeconds(period).format(
				lang);
		// Throws if format returned null, so callers never receive a null string.
		Intrinsics.checkExpressionValueIsNotNull(duration, "DurationHelper.getDurati\u2026.getFormattedString(lang)");
		return duration;
	}

}
