/*
 * Wraps the app's default SharedPreferences in a lazily created singleton, with typed getters and
 * setters for login credentials, pro subscription state, app version, localisation, push token,
 * timings and display settings. Most writes go through commitEdits, which saves asynchronously,
 * and a few setters call apply directly. Lists are stored as semicolon-joined strings and the URL
 * map as Gson JSON. getCredentials puts the stored login fields back together as one serializable
 * Credentials object, and clearUserData wipes everything except a few install-level values.
 */
package com.ixbeto.teamstuff.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.newrelic.com.google.gson.Gson;
import com.newrelic.com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("CommitPrefEdits")
public final class Preferences {

    /**
     * Storage keys; renaming one leaves data already saved under the old name unread.
     */
    private final static String PREF_EMAIL = "email";
    private final static String PREF_PASSWORD = "password";
    private final static String PREF_APIKEY = "apiKey";
    private final static String PREF_ID = "id";
    private final static String PREF_PROFILE_IDS = "profile_ids";
    private final static String PREF_APP_VERSION = "app_version";
    private final static String PREF_NICKNAME = "nickname";
    private final static String PREF_PROFILE_URL = "profile_url";
    private final static String PREF_GCM_TOKEN = "gcmToken";
    private final static String PREF_CALENDAR_TOKEN = "calendarToken";
    private final static String PREF_LOCALISED_STRINGS_FILE = "localised_strings_file";
    private final static String PREF_LOCALISED_LANG_ID = "localised_lang_id";

    private final static String PREF_IGNORE_PLAY_SERVICES = "ignorePlayServices";
    private final static String PREF_API_SESSION_TIMING = "API_SESSION_TIMING";
    private final static String PREF_USER_LOGIN_TIMING = "USER_LOGIN_TIMING";
    private final static String PREF_QUICK_TIPS_DATE = "QUICK_TIPS_DATE";

    private final static String PREF_SCHEDULE_VIEW_MODE = "SCHEDULE_VIEW_MODE";
    private final static String PREF_SCHEDULE_MAP = "SCHEDULE_MAP";

    private final static String PREF_NOTIFICATIONS = "PREF_NOTIFICATIONS";

    private final static String PREF_CURRENT_APP_BUILD = "PREF_CURRENT_APP_BUILD";

    private final static String PREF_IS_SCHEDULE_V3_MIGRATING = "PREF_IS_SCHEDULE_V3_MIGRATING";

    private final static String PREF_PRO_SUBSCRIPTION = "PREF_PRO_SUBSCRIPTION";
    private final static String PREF_PRO_MEMBER_IS_ONBOARDING = "PREF_PRO_MEMBER_IS_ONBOARDING";

    private final static String PREF_TARGET_GROUP = "PREF_TARGET_GROUP";
    private final static String PREF_PRO_PAYMENT_URL = "PREF_PRO_PAYMENT_URL";
    private final static String PREF_PRO_BROCHURE_URL = "PREF_PRO_BROCHURE_URL";
    private final static String PREF_ADMIN_TEAM_IDS = "PREF_ADMIN_TEAM_IDS";

    private final static String PREF_APP_URLS_AND_DOMAINS = "PREF_APP_URLS_AND_DOMAINS";

    private final static String PREF_TEAM_RESOURCE_UPLOAD_LIMIT = "PREF_TEAM_RESOURCE_UPLOAD_LIMIT";
    private final static String PREF_TEAM_RESOURCE_UPLOAD_COUNT = "PREF_TEAM_RESOURCE_UPLOAD_COUNT";


    /**
     * Public, unlike the other keys, so code outside this class can refer to them.
     */
    public final static String PREF_DEFAULT_LANDING_PAGE = "PREF_DEFAULT_LANDING_PAGE";
    public final static String PREF_DEFAULT_CALENDAR_START_OF_WEEK  = "PREF_DEFAULT_CALENDAR_START_OF_WEEK";


    /**
     * Read from the default locale once, when the class loads, so a later locale change does not
     * alter it.
     */
    public final static Integer defaultStartOfWeek = Calendar.getInstance().getFirstDayOfWeek();

    /**
     * Landing page keys paired with the string resources used as their labels;
     * setDefaultLandingPage accepts only these keys, and getDefaultLandingPageId maps the stored
     * key back to its label.
     */
    public static final ArrayList<Pair<String, Integer>> landingPageOptions = new ArrayList<Pair<String, Integer>>() {{
        add(new Pair<String,Integer>("activity", R.string.nav_activity));
        add(new Pair<String,Integer>("schedule_today", R.string.schedule));
    }};

    /**
     * Calendar day constants paired with label resources; the list both limits what
     * setDefaultStartOfWeek stores and maps the stored day to its label in getDefaultStartOfWeek.
     */
    public static final ArrayList<Pair<Integer, Integer>> startOfWeekOptions = new ArrayList<Pair<Integer, Integer>>() {{
        add(new Pair<Integer,Integer>(Calendar.MONDAY, R.string.monday));
        add(new Pair<Integer,Integer>(Calendar.TUESDAY, R.string.tuesday));
        add(new Pair<Integer,Integer>(Calendar.WEDNESDAY, R.string.wednesday));
        add(new Pair<Integer,Integer>(Calendar.THURSDAY, R.string.thursday));
        add(new Pair<Integer,Integer>(Calendar.FRIDAY, R.string.friday));
        add(new Pair<Integer,Integer>(Calendar.SATURDAY, R.string.saturday));
        add(new Pair<Integer,Integer>(Calendar.SUNDAY, R.string.sunday));
    }};

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public int getUploadLimit(){
        // Returns -1 when nothing is stored under the key.
        return prefs.getInt(PREF_TEAM_RESOURCE_UPLOAD_LIMIT, -1);
    }

    public int getUploadCount(){
        return prefs.getInt(PREF_TEAM_RESOURCE_UPLOAD_COUNT, -1);
    }

    public void setAppUrlsAndDomains(Map<String, String> urlsAndDomains) {
        SharedPreferences.Editor editor = prefs.edit();
        // The whole map is kept as a single JSON string.
        editor.putString(PREF_APP_URLS_AND_DOMAINS, new Gson().toJson(urlsAndDomains));
        commitEdits(editor);
    }

    public Map<String, String> getAppUrlsAndDomains() {
        // The TypeToken gives Gson the full HashMap<String, String> type, which a plain class
        // literal cannot carry because generics are erased at runtime.
        Map<String, String> map = new Gson().fromJson(prefs.getString(PREF_APP_URLS_AND_DOMAINS,""),new TypeToken<HashMap<String, String>>(){}.getType());
        return map;
    }

    public boolean isScheduleV3Migrating() {
        return prefs.getBoolean(PREF_IS_SCHEDULE_V3_MIGRATING, false);
    }

    public void setScheduleV3Migrating(boolean isMigrating) {
        // Saved with apply directly, not through commitEdits.
        prefs.edit().putBoolean(PREF_IS_SCHEDULE_V3_MIGRATING, isMigrating).apply();
    }

    public String getCurrentAppBuild() {
        return prefs.getString(PREF_CURRENT_APP_BUILD, null);
    }

    public void setCurrentAppBuild(String appBuild) {
        prefs.edit().putString(PREF_CURRENT_APP_BUILD, appBuild).apply();
    }

    /**
     * Returns 0 when never set.
     */
    public int getNotifications() {
        return prefs.getInt(PREF_NOTIFICATIONS, 0);
    }

    public void setNotifications(int notifications) {
        prefs.edit().putInt(PREF_NOTIFICATIONS, notifications).apply();
    }


    private static Preferences instance;
    private Preferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }
    private final SharedPreferences prefs;
    /**
     * The first call builds the instance from the application context, so it never keeps an
     * activity alive; later calls ignore their context.
     */
    public static Preferences getInstance(Context context) {
        if (instance == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            instance = new Preferences(prefs);
        }
        return instance;
    }

    public String getApiKey() {
        return prefs.getString(PREF_APIKEY, null);
    }

    public void setApiKey(String apiKey) {
        commitEdits(prefs.edit().putString(PREF_APIKEY, apiKey));
    }

    public boolean hasApiKey() {
        return prefs.getString(PREF_APIKEY, null) != null;
    }

    public boolean isAppVersionOutdated() {
        // Any stored value other than this literal counts as outdated, including no value at all.
        // updateAppVersion writes the same literal, so the two must change together.
        return !TextUtils.equals(prefs.getString(PREF_APP_VERSION, null), "3.16.2");
    }

    public void updateAppVersion() {
        setAppVersion("3.16.2");
    }

    public boolean isAppVersionUnset() {
        return getAppVersion() == null;
    }

    public String getAppVersion() {
        return prefs.getString(PREF_APP_VERSION, null);
    }

    public void setAppVersion(String version) {
        commitEdits(prefs.edit().putString(PREF_APP_VERSION, version));
    }

    public void setAdminTeamIds(List<String> ids) {
        SharedPreferences.Editor edit = prefs.edit();
        // Ids are joined with ';' and split on ';' in getCredentials, so an id containing ';'
        // would come back as several ids.
        edit.putString(PREF_ADMIN_TEAM_IDS, TextUtils.join(";", ids));
        commitEdits(edit);
    }

    public Credentials getCredentials() {
        String email = prefs.getString(PREF_EMAIL, null);
        String password = prefs.getString(PREF_PASSWORD, null);
        String apiKey = prefs.getString(PREF_APIKEY, null);

        String calendarToken = prefs.getString(PREF_CALENDAR_TOKEN, null);
        String id = prefs.getString(PREF_ID, null);

        String nickname = prefs.getString(PREF_NICKNAME, null);
        String url = prefs.getString(PREF_PROFILE_URL, null);

        // A missing or empty value splits into an empty array, so profileIds is an empty list
        // rather than null; the ArrayList copy makes it modifiable.
        String[] profileIdArr = TextUtils.split(prefs.getString(PREF_PROFILE_IDS, ""), ";");
        List<String> profileIds = new ArrayList<>(Arrays.asList(profileIdArr));

        String targetGroup = getTargetGroup();
        long subscriptionTime = getProSubscriptionTime();


        Credentials credentials = new Credentials(email, password, apiKey, id, profileIds, nickname, url, calendarToken, subscriptionTime, targetGroup);
        String[] adminTeamIds = TextUtils.split(prefs.getString(PREF_ADMIN_TEAM_IDS, ""), ";");
        // Only the first admin team id reaches Credentials; teamId is null when none is stored.
        credentials.teamId = adminTeamIds.length > 0 ? adminTeamIds[0] : null;
        return credentials;
    }

    /**
     * All fields go into one editor, so they are saved together.
     */
    public void saveCredentials(String email, String password, String apiKey, String id, List<String> profileIds, String nickname, String profileUrl, String calendarToken, long subscriptionTime, final String targetGroup) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(PREF_EMAIL, email);
        edit.putString(PREF_PASSWORD, password);
        edit.putString(PREF_APIKEY, apiKey);
        edit.putString(PREF_ID, id);

        edit.putString(PREF_NICKNAME, nickname);
        edit.putString(PREF_PROFILE_URL, profileUrl);

        // For a null list, null is stored, which SharedPreferences treats as removing the key;
        // getCredentials then reads an empty list.
        edit.putString(PREF_PROFILE_IDS, profileIds != null ? TextUtils.join(";", profileIds) : null);
        edit.putString(PREF_CALENDAR_TOKEN, calendarToken);

        edit.putLong(PREF_PRO_SUBSCRIPTION, subscriptionTime);
        edit.putString(PREF_TARGET_GROUP, targetGroup);

        commitEdits(edit);
    }

    public boolean isProMemberOnboarding() {
        return prefs.getBoolean(PREF_PRO_MEMBER_IS_ONBOARDING, false);
    }
    public void setProMemberOnboarding(boolean isProMemberOnboarding) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(PREF_PRO_MEMBER_IS_ONBOARDING, isProMemberOnboarding);
        commitEdits(edit);
    }
    public String getProPaymentUrl() {
        return prefs.getString(PREF_PRO_PAYMENT_URL, null);
    }
    public void setProPaymentUrl(String url) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(PREF_PRO_PAYMENT_URL, url);
        commitEdits(edit);
    }

    public String getProBrochureUrl() {
        return prefs.getString(PREF_PRO_BROCHURE_URL, null);
    }
    public void setProBrochureUrl(String url) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(PREF_PRO_BROCHURE_URL, url);
        commitEdits(edit);
    }

    public boolean isProSubscribed() {
        // The subscription value is an expiry time in epoch milliseconds, and access lasts while
        // the current time is before it; when unset, 0 means no subscription.
        return System.currentTimeMillis() < prefs.getLong(PREF_PRO_SUBSCRIPTION, 0);
    }

    public boolean hasProAccess() {
        return isProSubscribed() || isProMemberOnboarding();
    }

    public long getProSubscriptionTime() {
        return prefs.getLong(PREF_PRO_SUBSCRIPTION, 0);
    }

    public void setProSubscriptionDate(Date date) {
        SharedPreferences.Editor edit = prefs.edit();
        // date must not be null; its millisecond time becomes the subscription expiry read by
        // isProSubscribed.
        edit.putLong(PREF_PRO_SUBSCRIPTION, date.getTime());

        commitEdits(edit);
    }

    /**
     * Clears all preferences except the email, localised strings file,
     * localised language id, app version and push token (the install's, not the member's).
     */
    public void clearUserData() {
        // Values to keep are read first because the editor applies clear() before its puts,
        // whatever order they are called in.
        String email = prefs.getString(PREF_EMAIL, null);
        String localisedStringsFile = prefs.getString(PREF_LOCALISED_STRINGS_FILE, null);
        // A missing id falls back to TranslationManager.NO_ID and is written back as that value,
        // whereas missing strings are written as null and so stay absent.
        Long localisedLangId = prefs.getLong(PREF_LOCALISED_LANG_ID, TranslationManager.NO_ID);
        String appVersion = prefs.getString(PREF_APP_VERSION, null);
        String gcmToken = prefs.getString(PREF_GCM_TOKEN, null);

        SharedPreferences.Editor edit = prefs.edit().clear();

        edit.putString(PREF_EMAIL, email);
        edit.putString(PREF_LOCALISED_STRINGS_FILE, localisedStringsFile);
        edit.putString(PREF_APP_VERSION, appVersion);
        edit.putLong(PREF_LOCALISED_LANG_ID, localisedLangId);
        edit.putString(PREF_GCM_TOKEN, gcmToken);

        commitEdits(edit);
    }

    public void setEmail(String email) {
        commitEdits(prefs.edit().putString(PREF_EMAIL, email));
    }

    public void setPassword(String password) {
        commitEdits(prefs.edit().putString(PREF_PASSWORD, password));
    }

    public Long getLocalisedLangId() {
        return prefs.getLong(PREF_LOCALISED_LANG_ID, TranslationManager.NO_ID);
    }

    public void setLocalisedLangId(Long langId) {
        commitEdits(prefs.edit().putLong(PREF_LOCALISED_LANG_ID, langId));
    }
    /**
     * Snapshot of the stored login fields; every field except teamId is final, and getCredentials
     * fills teamId after construction.
     */
    public static final class Credentials implements Serializable {
        /**
         * Fixed so that serialized instances stay readable as long as the field set is unchanged.
         */
        private static final long serialVersionUID = -3519496415229819380L;
        public final String email;

        public final String password;

        public final String apiKey;
        public final String id;
        public final List<String> profileIds;
        public final String nickname, profileUrl;
        public final String calendarToken;
        public final long subscriptionTime;
        public final String targetGroup;
        /**
         * The first team the member administers (Preferences.setAdminTeamIds), or null.
         */
        public String teamId;

        public Credentials(String email, String password, String apiKey, String id, List<String> profileIds, String nickname, String profileUrl, String calendarToken, long subscriptionTime, final String targetGroup) {
            this.email = email;
            this.password = password;

            this.apiKey = apiKey;
            this.id = id;
            this.profileIds = profileIds;
            this.nickname = nickname;
            this.profileUrl = profileUrl;
            this.calendarToken = calendarToken;

            this.subscriptionTime = subscriptionTime;

            this.targetGroup = targetGroup;
        }

        /**
         *
         * @return - a new list of the profile ids followed by the user's own id
         */
        public List<String> getAllProfileIds() {
            // profileIds must be non-null here; getCredentials always supplies a list.
            List<String> otherIds = new ArrayList<>(profileIds);
            otherIds.add(id);
            return otherIds;
        }
    }

    public String getLocalisedStringsFile() {
        String s = null;
        if (prefs != null) {
            s = prefs.getString(PREF_LOCALISED_STRINGS_FILE, null);
        }
        return s;
    }

    public void setLocalisedStringsFile(String string) {
        commitEdits(prefs.edit().putString(PREF_LOCALISED_STRINGS_FILE, string));
    }

    public String getGcmToken() {
        return prefs.getString(PREF_GCM_TOKEN, null);
    }

    public void clearGcmToken() {
        commitEdits(prefs.edit().remove(PREF_GCM_TOKEN));
    }

    public void setGcmToken(String gcmToken) {
        commitEdits(prefs.edit().putString(PREF_GCM_TOKEN, gcmToken));
    }

    public void setIgnorePlayServices(boolean ignorePlayServices) {
        commitEdits(prefs.edit().putBoolean(PREF_IGNORE_PLAY_SERVICES, ignorePlayServices));
    }

    public Date getQuickTipsDate() {
        // When unset, the value is 0, so the result is the epoch date rather than null.
        return new Date(prefs.getLong(PREF_QUICK_TIPS_DATE, 0));
    }

    public void setQuickTipsDate(Date date) {
        commitEdits(prefs.edit().putLong(PREF_QUICK_TIPS_DATE, date.getTime()));
    }

    public boolean shouldIgnorePlayServices() {
        return prefs.getBoolean(PREF_IGNORE_PLAY_SERVICES, false);
    }

    /**
     *
     * @return - the stored timing, or <code>0</code> if not set before
     */
    public Long getApiSessionTiming() {
        return prefs.getLong(PREF_API_SESSION_TIMING, 0);
    }

    public void setApiSessionTiming(long timing) {
        commitEdits(prefs.edit().putLong(PREF_API_SESSION_TIMING, timing));
    }

    /**
     *
     * @return - the stored login timing, or <code>null</code> if not set before
     */
    public Long getUserLoginTiming() {
        // 0 also means unset here, so a stored timing of 0 reads back as null.
        long timing = prefs.getLong(PREF_USER_LOGIN_TIMING, 0);
        return timing == 0 ? null : timing;
    }

    public void setUserLoginTiming(long timing) {
        commitEdits(prefs.edit().putLong(PREF_USER_LOGIN_TIMING, timing));
    }

    public void clearUserLoginTiming() {
        commitEdits(prefs.edit().remove(PREF_USER_LOGIN_TIMING));
    }

    /**
     * first is the view mode and second the map setting; each is -1 if never stored.
     */
    public Pair<Integer, Integer> getScheduleViewAndMap() {
        int viewMode = prefs.getInt(PREF_SCHEDULE_VIEW_MODE, -1);
        int scheduleMap = prefs.getInt(PREF_SCHEDULE_MAP, -1);
        return new Pair<>(viewMode, scheduleMap);
    }

    /**
     * Returns the label resource of the stored landing page, or null if the stored key matches no
     * option.
     */
    public Integer getDefaultLandingPageId() {
        for (Pair<String, Integer> option : landingPageOptions) {
            if (option.first.equals(getDefaultLandingPage())) {
                return option.second;
            }
        }
        return null;
    }

    public void ensureDefaultLandingPage() {
        // Without pro access the page is set back to activity on every call, while pro users keep
        // their choice.
        if(!isProSubscribed() && !isProMemberOnboarding()) {
            setDefaultLandingPage("activity");
        }
    }

    private boolean isValidLandingPage(String page) {
        for (Pair<String,Integer> p : landingPageOptions) {
            if (p.first.equals(page)) {
                return true;
            }
        }
        return false;
    }

    public void setDefaultLandingPage(String page) {
        // Keys outside landingPageOptions are ignored without error.
        if (isValidLandingPage(page)) {
            commitEdits(prefs.edit().putString(PREF_DEFAULT_LANDING_PAGE, page));
        }
    }

    public String getDefaultLandingPage() {
        // Defaults to activity, the first option, when unset.
        return prefs.getString(PREF_DEFAULT_LANDING_PAGE, "activity");
    }

    public Integer getDefaultStartOfWeek() {
        for (Pair<Integer, Integer> option : startOfWeekOptions) {
            if (option.first.equals(getStartOfWeekSetting())) {
                return option.second;
            }
        }
        return null;
    }

    public void ensureDefaultStartOfWeek() {
        if(!isProSubscribed() && !isProMemberOnboarding()) {
            // Without pro access the start day is set back to the locale default on every call.
            setDefaultStartOfWeek(defaultStartOfWeek);
        }
    }

    private boolean isValidStartOfWeek(Integer startDay) {
        for (Pair<Integer,Integer> p : startOfWeekOptions) {
            if (p.first.equals(startDay)) {
                return true;
            }
        }

        return false;
    }

    public void setDefaultStartOfWeek(Integer startDay) {
        // Values outside startOfWeekOptions, including null, are ignored.
        if (isValidStartOfWeek(startDay)) {
            final Calendar instance = Calendar.getInstance();
            instance.setFirstDayOfWeek(startDay);
            commitEdits(prefs.edit().putInt(PREF_DEFAULT_CALENDAR_START_OF_WEEK, startDay));
        }
    }

    public Integer getStartOfWeekSetting() {
        // Falls back to defaultStartOfWeek when unset; it is unboxed to an int for getInt's
        // default.
        return prefs.getInt(PREF_DEFAULT_CALENDAR_START_OF_WEEK, defaultStartOfWeek);
    }

    public void setTargetGroup(String targetGroup) {
        commitEdits(prefs.edit().putString(PREF_TARGET_GROUP, targetGroup));
    }

    public String getTargetGroup() {
        String s = null;

        if (prefs != null) {
            s = prefs.getString(PREF_TARGET_GROUP, null);
        }

        return s;
    }

    @SuppressLint("NewApi")
    private void commitEdits(SharedPreferences.Editor edit) {
        // apply saves to disk asynchronously, while commit blocks and returns success, which is
        // discarded here either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            edit.apply();
        } else {
            edit.commit();
        }
    }
}
