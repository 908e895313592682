/*
 * Resolves service URLs and the team magic-email format from the server-supplied map held in
 * Preferences, and falls back to built-in defaults when a key or the map is missing. Also holds
 * case-insensitive patterns for an email local part, a full email address and a phone number.
 */
package com.ixbeto.teamstuff;

import android.content.Context;

import com.ixbeto.teamstuff.util.Preferences;

import java.util.Map;
import java.util.regex.Pattern;

public final class TeamstuffLinks {
    /**
     * Matches any run, including an empty one, that has no quotes, whitespace, backslash or @.
     */
    public static final Pattern LOCAL_PART_PATTERN = Pattern.compile("[^\"'\\s\\\\@]*", Pattern.CASE_INSENSITIVE);
    public static final Pattern EMAIL_PATTERN = Pattern.compile("[A-Z0-9_\\.%\\+\\-']+@(?:[A-Z0-9\\-]+\\.)+(?:[A-Z]{2,13}|museum|travel|онлайн)", Pattern.CASE_INSENSITIVE);
    /**
     * Allows digits, spaces, +, - and parentheses, then an optional x, ext or extension suffix
     * followed by digits.
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile("[\\-0-9\\s+()]+(?:(?:x|ext|extension)\\s*[0-9]+)?", Pattern.CASE_INSENSITIVE);

	/**
	 * Returns null only when context is null. Otherwise it returns the server-supplied
	 * "webcal_url", or a default built from the stored calendarToken.
	 */
	public static String getWebcalUrl(Context context) {
		String url = null;
		if (context != null) {
			Preferences prefs = Preferences.getInstance(context);
			Map<String, String> urlDict = prefs.getAppUrlsAndDomains();
			if (urlDict != null) {
				url = urlDict.get("webcal_url");
			}

			if (url == null) {
				// The fallback needs stored credentials, since calendarToken is read from
				// prefs.getCredentials().
				url = String.format("webcal://service.example/calendars/%s.ics", prefs.getCredentials().calendarToken);
			}
		}

		return url;
	}

	public static String getTermsUrl(Context context) {
		String url = null;

		if (context != null) {
			Map<String, String> subdomainsUrlDict = Preferences.getInstance(context).getAppUrlsAndDomains();

			if (subdomainsUrlDict != null) {
				url = subdomainsUrlDict.get("terms_and_conditions_url");
			}
		}

		// Unlike getWebcalUrl, this method returns the default even when context is null.
		return (url != null) ? url : "https://service.example/terms.html";
	}

	// Returns a format string; its %s takes the part before the @
	public static String getMagicEmailDomainFormat(Context context) {
		String url = null;

		if (context != null) {
			Map<String, String> subdomainsUrlDict = Preferences.getInstance(context).getAppUrlsAndDomains();

			if (subdomainsUrlDict != null) {
				String domain = subdomainsUrlDict.get("team_magic_email_domain");
				if (domain != null) {
					url = String.format("%s%s", "%s@", domain);
				}
			}
		}

		return (url != null) ? url : "%s@my.service.example";
	}
}
