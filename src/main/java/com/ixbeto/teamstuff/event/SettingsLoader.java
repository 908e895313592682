/*
 * Loads the data for a member's settings by sending four server requests in parallel and combining
 * them into one SettingsResult. loadInBackground calls loadSettings, which clears the cached
 * response, starts the job task and then polls the shared volatile response field until the task's
 * onResponse stores the combined result. The same field is the cache: onStartLoading redelivers
 * it, setAndDeliverResult replaces it and onReset clears it so that the next start reloads from
 * the server.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.ixbeto.teamstuff.model.AdditionalEmail;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.NotificationSetting;
import com.ixbeto.teamstuff.model.Translation;
import com.ixbeto.teamstuff.service.helper.ParallelJobTask;
import com.ixbeto.teamstuff.service.resources.MemberService;
import com.ixbeto.teamstuff.service.resources.TranslationService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsLoader extends AsyncTaskLoader<ServiceResponse<SettingsLoader.SettingsResult>> {

	private final String memberId;
	/**
	 * Volatile because onResponse writes it from the job task while loadSettings polls it on the
	 * loader thread; null means no result is ready yet.
	 */
	private volatile ServiceResponse<SettingsResult> response;

	public SettingsLoader(final Context context, final String memberId) {

		super(context);
		this.memberId = memberId;
	}

	public ServiceResponse<SettingsResult> loadSettings() {

	    // Cleared first so the polling loop below waits for this run's result and does not return
	    // one cached from an earlier load.
	    response = null;

		Log.d("SettingsLoader", "Loading settings from server...");
        final Context context = this.getContext();

        new ParallelJobTask() {

            @Override
            protected void registerJobs() {
                // Each key registered here is reused in executeJobs and onResponse to match a
                // request with its response, so the strings must agree in all three places.
                callback("member");
                callback("additional_emails");
                callback("translations");
                callback("notifications");
            }

            @Override
            public void executeJobs() {
                MemberService.getMember(context, memberId, callback("member"));
                MemberService.getAdditionalEmails(context, memberId, callback("additional_emails"));
                TranslationService.getTranslations(context, callback("translations"));
                MemberService.getNotificationSettings(context, callback("notifications"));
            }

            @Override
            public void onResponse() {
                final ServiceResponse<Member> memberResponse = getResponse("member");
                final ServiceResponse<AdditionalEmail[]> emailsResponse = getResponse("additional_emails");
                final ServiceResponse<Translation []> translationsResponse = getResponse("translations");
                final ServiceResponse<NotificationSetting []> notificationsResponse = getResponse("notifications");

                final ServiceResponse<SettingsResult> result = new ServiceResponse<>();

                final List<AdditionalEmail> additionalEmails = new ArrayList<>();
                // A failed emails request leaves an empty list, not null.
                if (emailsResponse.isOkWithResult()) additionalEmails.addAll(Arrays.asList(emailsResponse.result));

                final Map<String, NotificationSetting> notifications;
                if (notificationsResponse.isOkWithResult()) {

                    // Keyed by setting name, so when two settings share a name the later one wins:
                    // names a, b, a give a map of two entries.
                    notifications = new HashMap<>(notificationsResponse.result.length);
                    for (final NotificationSetting setting: notificationsResponse.result) {
                        notifications.put(setting.name, setting);
                    }
                }
                else {
                    notifications = new HashMap<>(0);
                }

                // Built even when requests failed, so member and translations may be null here
                // while emails and notifications are empty.
                final SettingsResult settingsResult = new SettingsResult(memberResponse.result, additionalEmails, translationsResponse.result, notifications);

                // Only member and email errors are reported, and the member error takes
                // precedence; translation or notification failures leave error unset.
                if (!memberResponse.isOk()) result.error = memberResponse.error;
                else if (!emailsResponse.isOk()) result.error = emailsResponse.error;

                result.result = settingsResult;

                response = result;
            }
        }.execute();

        // Blocks the loader thread and checks every 100 ms; an interrupt is only logged and the
        // loop keeps waiting.
        while (response == null) {
            try {
                Thread.sleep(100);
            }
            catch (final InterruptedException ex) {
                Log.d("SettingsLoader", "Interruped while polling result state");
            }
        }

		return response;
	}

	@Override
	public void deliverResult(final ServiceResponse<SettingsResult> result) {

		setAndDeliverResult(result);
	}

	@Override
	protected void onStartLoading() {
		// Reuses the cached result when there is one, so restarting the loader does not contact
		// the server again.
		if (response != null) {
			setAndDeliverResult(response);
		} else {
			forceLoad();
		}
	}

	@Override
	public ServiceResponse<SettingsResult> loadInBackground() { return loadSettings(); }

	public static class SettingsResult {
		public final Member member;
		public final List<AdditionalEmail> additionalEmails;
		public final Translation [] translations;
		public final Map<String, NotificationSetting> notifications;

		public SettingsResult(final Member member, final List<AdditionalEmail> additionalEmails, final Translation [] translations, final Map<String, NotificationSetting> notifications) {
			this.member = member;
			this.additionalEmails = additionalEmails;
			this.translations = translations;
			this.notifications = notifications;
		}
	}

	/**
	 * Caches the response even while the loader is stopped, so that onStartLoading can deliver it
	 * later; the base class receives it only while the loader is started.
	 */
	public void setAndDeliverResult(final ServiceResponse<SettingsResult> response) {
		this.response = response;

		if (isStarted()) {
			super.deliverResult(response);
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		// With the cache cleared, the next onStartLoading call falls through to forceLoad.
		response = null;
	}
}
