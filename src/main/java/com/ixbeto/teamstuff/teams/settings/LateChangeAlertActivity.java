/*
 * Lets the user turn four late-change notification channels (email, SMS, alerts screen, push) on
 * or off, pick a lead time before the game for each, and save the result to the server for one
 * team. Launch values arrive as intent extras, are read through lazy getters, and are copied into
 * mutable fields in onCreate. Toggle listeners and duration-picker callbacks write those fields
 * and then redraw all four rows from them. Saving sends the fields in one update request; on
 * success the same values go back to the caller under the same extra keys and the activity
 * finishes.
 */
package com.ixbeto.teamstuff.teams.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.dialogs.DurationPickerFragment;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.TeamSettingsLateChangeUpdateRequest;
import com.ixbeto.teamstuff.service.resources.TeamService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.ui.view.NotificationSettingsItemView;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.DurationFormatter;

import java.util.HashMap;

/**
 * Implements DurationSelectedListener so a DurationPickerFragment opened by showDurationPicker can
 * report the chosen duration back through onDurationSet.
 */
public final class LateChangeAlertActivity extends AppCompatActivity implements DurationPickerFragment.DurationSelectedListener {
    /**
     * Maps view ids to views for findView and is created on first lookup; an id whose lookup
     * returned null is stored with null, so it is searched again on every call.
     */
    private HashMap viewCache;

    // Notification kinds, also passed to the duration picker as request codes
    private static final int EMAIL_KIND;
    /**
     * The four kind codes are set to 0 to 3 in the static block; setNotificationEnabled and
     * onDurationSet tell channels apart only by these values, so they must stay distinct.
     */
    private static int SMS_KIND;
    private static int ALERT_KIND;
    private static int PUSH_KIND;
    /**
     * Upper bound in days given to the duration picker: only the email row uses EMAIL_MAX_DAYS
     * (30), the other three rows use DEFAULT_MAX_DAYS (7).
     */
    private static int EMAIL_MAX_DAYS;
    private static int DEFAULT_MAX_DAYS;
    /**
     * These keys are used both to read the launch intent and to write the result intent in
     * saveSettings, so a caller can read results with the same names it used to launch.
     */
    private static String TEAM_ID_EXTRA;
    private static String ALERT_ENABLED_EXTRA;
    private static String PUSH_ENABLED_EXTRA;
    private static String EMAIL_ENABLED_EXTRA;
    private static String SMS_ENABLED_EXTRA;
    private static String ALERT_PERIOD_EXTRA;
    private static String PUSH_PERIOD_EXTRA;
    private static String EMAIL_PERIOD_EXTRA;
    private static String SMS_PERIOD_EXTRA;

    /**
     * Each lazy reads its launch value from getIntent on first access, not in the constructor,
     * because the intent is not available until the activity has been created.
     */
    private final Lazy teamIdLazy;
    /**
     * Each plain field holds the edited value for its channel, while the paired lazy keeps the
     * value from the launch intent; only the plain fields change after onCreate.
     */
    private boolean emailEnabled;
    private final Lazy emailEnabledLazy;
    private boolean smsEnabled;
    private final Lazy smsEnabledLazy;
    private boolean alertEnabled;
    private final Lazy alertEnabledLazy;
    private boolean pushEnabled;
    private final Lazy pushEnabledLazy;
    private final Lazy emailPeriodLazy;
    private int emailPeriod;
    private final Lazy smsPeriodLazy;
    private int smsPeriod;
    private final Lazy alertPeriodLazy;
    private int alertPeriod;
    private final Lazy pushPeriodLazy;
    private int pushPeriod;
    private final Lazy langLazy;

    /**
     * One property reference per lazy-backed getter, indexed 0 to 9 in the same order as the
     * getters below; each getter loads its own entry before reading the lazy.
     */
    static final KProperty[] properties;

    static {
        TEAM_ID_EXTRA = "EXTRA_TEAM_ID";
        ALERT_ENABLED_EXTRA = "EXTRA_ALERT_ENABLED";
        PUSH_ENABLED_EXTRA = "EXTRA_PUSH_ENABLED";
        EMAIL_ENABLED_EXTRA = "EXTRA_EMAIL_ENABLED";
        SMS_ENABLED_EXTRA = "EXTRA_SMS_ENABLED";
        ALERT_PERIOD_EXTRA = "EXTRA_ALERT_PERIOD";
        PUSH_PERIOD_EXTRA = "EXTRA_PUSH_PERIOD";
        EMAIL_PERIOD_EXTRA = "EXTRA_EMAIL_PERIOD";
        SMS_PERIOD_EXTRA = "EXTRA_SMS_PERIOD";
        EMAIL_KIND = 0;
        PUSH_KIND = 1;
        ALERT_KIND = 2;
        SMS_KIND = 3;
        EMAIL_MAX_DAYS = 30;
        DEFAULT_MAX_DAYS = 7;
        // Each entry gives a property name and its JVM getter signature, in the same order the
        // getters index the array.
        properties = new KProperty[]{
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LateChangeAlertActivity.class), "teamId", "getTeamId()Ljava/lang/String;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LateChangeAlertActivity.class), "emailEnabled", "getEmailEnabled()Z")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LateChangeAlertActivity.class), "smsEnabled", "getSmsEnabled()Z")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LateChangeAlertActivity.class), "alertEnabled", "getAlertEnabled()Z")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LateChangeAlertActivity.class), "pushEnabled", "getPushEnabled()Z")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LateChangeAlertActivity.class), "emailPeriod", "getEmailPeriod()I")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LateChangeAlertActivity.class), "smsPeriod", "getSmsPeriod()I")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LateChangeAlertActivity.class), "alertPeriod", "getAlertPeriod()I")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LateChangeAlertActivity.class), "pushPeriod", "getPushPeriod()I")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LateChangeAlertActivity.class), "lang", "getLang()Lcom/ixbeto/teamstuff/Lang;"))
        };
    }

    /**
     * Exposes the extra key names so code that starts this activity or reads its result uses the
     * same strings as the activity itself.
     */
    public static final class Companion {
        public final String getTeamIdKey() {
            return TEAM_ID_EXTRA;
        }

        public final String getAlertEnabledKey() {
            return ALERT_ENABLED_EXTRA;
        }

        public final String getPushEnabledKey() {
            return PUSH_ENABLED_EXTRA;
        }

        public final String getEmailEnabledKey() {
            return EMAIL_ENABLED_EXTRA;
        }

        public final String getSmsEnabledKey() {
            return SMS_ENABLED_EXTRA;
        }

        public final String getAlertPeriodKey() {
            return ALERT_PERIOD_EXTRA;
        }

        public final String getPushPeriodKey() {
            return PUSH_PERIOD_EXTRA;
        }

        public final String getEmailPeriodKey() {
            return EMAIL_PERIOD_EXTRA;
        }

        public final String getSmsPeriodKey() {
            return SMS_PERIOD_EXTRA;
        }

        private Companion() {
        }

    }

    /**
     * Single Companion instance through which the anonymous inner classes and outside callers
     * reach the key getters.
     */
    public static final Companion Companion = new Companion();

    /**
     * Static accessors for the kind codes and day limits, called from the anonymous listener
     * classes below.
     */
    public static final int getEmailKind() {
        return EMAIL_KIND;
    }

    public static final int getSmsKind() {
        return SMS_KIND;
    }

    public static final int getAlertKind() {
        return ALERT_KIND;
    }

    public static final int getPushKind() {
        return PUSH_KIND;
    }

    public static final int getEmailMaxDays() {
        return EMAIL_MAX_DAYS;
    }

    public static final int getDefaultMaxDays() {
        return DEFAULT_MAX_DAYS;
    }

    /**
     * The getCurrent getters return edited field values, unlike the getEmailEnabled-style getters,
     * which always return the launch value; the result intent and the pickers use these.
     */
    public final boolean getCurrentEmailEnabled() {
        return emailEnabled;
    }

    public final boolean getCurrentSmsEnabled() {
        return smsEnabled;
    }

    public final boolean getCurrentAlertEnabled() {
        return alertEnabled;
    }

    public final boolean getCurrentPushEnabled() {
        return pushEnabled;
    }

    public final int getCurrentEmailPeriod() {
        return emailPeriod;
    }

    public final int getCurrentSmsPeriod() {
        return smsPeriod;
    }

    public final int getCurrentAlertPeriod() {
        return alertPeriod;
    }

    public final int getCurrentPushPeriod() {
        return pushPeriod;
    }

    /**
     * Returns the team id extra, or null when the launch intent has no such extra; saveSettings
     * passes it on as it is.
     */
    public final String getTeamId() {
        Lazy lazy = this.teamIdLazy;
        KProperty property = properties[0];

        return (String) lazy.getValue();
    }

    /**
     * Returns the email flag from the launch intent, false if the extra is absent; the lazy reads
     * it only once, so later intent changes are not seen.
     */
    public final boolean getEmailEnabled() {
        Lazy lazy = this.emailEnabledLazy;
        KProperty property = properties[1];
        return ((Boolean) lazy.getValue()).booleanValue();
    }
    public final boolean getSmsEnabled() {
        Lazy lazy = this.smsEnabledLazy;
        KProperty property = properties[2];
        return ((Boolean) lazy.getValue()).booleanValue();
    }


    public final boolean getAlertEnabled() {
        Lazy lazy = this.alertEnabledLazy;
        KProperty property = properties[3];
        return ((Boolean) lazy.getValue()).booleanValue();
    }


    public final boolean getPushEnabled() {
        Lazy lazy = this.pushEnabledLazy;
        KProperty property = properties[4];
        return ((Boolean) lazy.getValue()).booleanValue();
    }


    /**
     * Period getters default to 0 when the extra is absent; the value is later split into days,
     * hours and minutes by DurationFormatter.fromSeconds when a picker opens.
     */
    public final int getEmailPeriod() {
        Lazy lazy = this.emailPeriodLazy;
        KProperty property = properties[5];
        return ((Number) lazy.getValue()).intValue();
    }

    public final int getSmsPeriod() {
        Lazy lazy = this.smsPeriodLazy;
        KProperty property = properties[6];
        return ((Number) lazy.getValue()).intValue();
    }


    public final int getAlertPeriod() {
        Lazy lazy = this.alertPeriodLazy;
        KProperty property = properties[7];
        return ((Number) lazy.getValue()).intValue();
    }


    public final int getPushPeriod() {
        Lazy lazy = this.pushPeriodLazy;
        KProperty property = properties[8];
        return ((Number) lazy.getValue()).intValue();
    }


    /**
     * Fetched once through TranslationManager.getInstance with this activity as the Context, then
     * reused for every string lookup on this screen.
     */
    public final TranslationManager getLang() {
        Lazy lazy = this.langLazy;
        KProperty property = properties[9];

        return (TranslationManager) lazy.getValue();
    }

    /**
     * Only registers the lazy initializers; none of them runs here, so building the activity does
     * not touch the intent.
     */
    public LateChangeAlertActivity() {
        // Each Function0 wraps a typed load() in invoke(), which boxes primitive results; the
        // getters unbox them again with Boolean and Number casts.
        teamIdLazy = LazyKt.lazy((Function0) new Function0() {


            public final String load() {
                return getIntent().getStringExtra(Companion.getTeamIdKey());
            }


            @Override
            public Object invoke() { return load(); }
        });
        emailEnabledLazy = LazyKt.lazy((Function0) new Function0() {


            public final boolean load() {
                return getIntent().getBooleanExtra(Companion.getEmailEnabledKey(), false);
            }


            @Override
            public Object invoke() { return load(); }
        });
        smsEnabledLazy = LazyKt.lazy((Function0) new Function0() {


            public final boolean load() {
                return getIntent().getBooleanExtra(Companion.getSmsEnabledKey(), false);
            }


            @Override
            public Object invoke() { return load(); }
        });
        alertEnabledLazy = LazyKt.lazy((Function0) new Function0() {


            public final boolean load() {
                return getIntent().getBooleanExtra(Companion.getAlertEnabledKey(), false);
            }


            @Override
            public Object invoke() { return load(); }
        });
        pushEnabledLazy = LazyKt.lazy((Function0) new Function0() {


            public final boolean load() {
                return getIntent().getBooleanExtra(Companion.getPushEnabledKey(), false);
            }




            @Override
            public Object invoke() { return load(); }
        });
        emailPeriodLazy = LazyKt.lazy((Function0) new Function0() {


            public final int load() {
                return getIntent().getIntExtra(Companion.getEmailPeriodKey(), 0);
            }


            @Override
            public Object invoke() { return load(); }
        });
        smsPeriodLazy = LazyKt.lazy((Function0) new Function0() {


            public final int load() {
                return getIntent().getIntExtra(Companion.getSmsPeriodKey(), 0);
            }

            @Override
            public Object invoke() { return load(); }
        });
        alertPeriodLazy = LazyKt.lazy((Function0) new Function0() {

            public final int load() {
                return getIntent().getIntExtra(Companion.getAlertPeriodKey(), 0);
            }




            @Override
            public Object invoke() { return load(); }
        });
        pushPeriodLazy = LazyKt.lazy((Function0) new Function0() {


            public final int load() {
                return getIntent().getIntExtra(Companion.getPushPeriodKey(), 0);
            }


            @Override
            public Object invoke() { return load(); }
        });
        langLazy = LazyKt.lazy((Function0) new Function0() {

            public final TranslationManager load() {
                return TranslationManager.getInstance((Context) LateChangeAlertActivity.this);
            }



            @Override
            public Object invoke() { return load(); }
        });
    }

    /**
     * Static bridge to the private showDurationPicker, used by the email and SMS listeners; the
     * alert and push listeners call showDurationPicker directly, with the same effect.
     */
    public static final void launchDurationPicker(LateChangeAlertActivity activity, int kind, int maxDays, String title, DurationFormatter.Duration duration) {
        activity.showDurationPicker(kind, maxDays, title, duration);
    }

    /**
     * setContentView must come before any findView call, and the fields must be copied from the
     * launch values before bindNotificationSettings, or the rows would show false and 0; listeners
     * are attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_late_change_alert);
        this.emailEnabled = this.getEmailEnabled();
        this.smsEnabled = this.getSmsEnabled();
        this.alertEnabled = this.getAlertEnabled();
        this.pushEnabled = this.getPushEnabled();
        this.emailPeriod = this.getEmailPeriod();
        this.smsPeriod = this.getSmsPeriod();
        this.alertPeriod = this.getAlertPeriod();
        this.pushPeriod = this.getPushPeriod();
        bindNotificationSettings();
        setNotificationListeners();
        setDurationListeners();
    }

    /**
     * Sends the current field values, not the launch values, as one request; the constructor takes
     * the flags and then the periods, each in alert, email, push, SMS order, which differs from
     * the field order here.
     */
    public final void saveSettings() {
        TeamSettingsLateChangeUpdateRequest request = (new TeamSettingsLateChangeUpdateRequest(
                this.alertEnabled,
                this.emailEnabled,
                this.pushEnabled,
                this.smsEnabled,
                this.alertPeriod,
                this.emailPeriod,
                this.pushPeriod, this.smsPeriod));
        // Declared final so the callback can dismiss it; it stays on screen until the service
        // responds.
        final AsyncProgressDialog progressDialog = new AsyncProgressDialog((Context) this);
        progressDialog.setMessage((CharSequence) this.getLang().getString(R.string.saving, new Object[0]));
        progressDialog.show();
        // Extends TeamstuffCallback, typed on Team and cast to the raw type for the updateTeam
        // call.
        TeamstuffCallback callback = (TeamstuffCallback)(new TeamstuffCallback<Team>() {

            @Override
            public void onResponse( ServiceResponse<Team> response) {
                // Dismissed before super.onResponse is called, so the dialog is closed before the
                // rest of the response handling runs.
                progressDialog.dismiss();
                super.onResponse(response);
            }

            @Override
            public void onSuccess( ServiceResponse<Team> response) {
                    // Puts the edited values back under the same keys used for the launch extras,
                    // so the caller can treat the result like a fresh set of settings.
                    Intent intent = new Intent();
                    intent.putExtra(Companion.getAlertEnabledKey(), getCurrentAlertEnabled());
                    intent.putExtra(Companion.getPushEnabledKey(), getCurrentPushEnabled());
                    intent.putExtra(Companion.getEmailEnabledKey(), getCurrentEmailEnabled());
                    intent.putExtra(Companion.getSmsEnabledKey(), getCurrentSmsEnabled());
                    intent.putExtra(Companion.getAlertPeriodKey(), getCurrentAlertPeriod());
                    intent.putExtra(Companion.getPushPeriodKey(), getCurrentPushPeriod());
                    intent.putExtra(Companion.getEmailPeriodKey(), getCurrentEmailPeriod());
                    intent.putExtra(Companion.getSmsPeriodKey(), getCurrentSmsPeriod());
                    // The caller only gets the new values when the server accepted them.
                    setResult(RESULT_OK, intent);
                    finish();
            }


            @Override
            public void onFailure( ServiceResponse<Team> response) {
                // Only shows a generic error toast; the activity stays open with the user's edits
                // kept, so saving can be tried again.
                ToastHelper.showShortToast((Context) LateChangeAlertActivity.this, R.string.generic_error_message, new Object[0]);
            }
        });
        // The team id comes from the launch intent and the request from the fields at the moment
        // of saving; later edits do not change a request already sent.
        TeamService.updateTeam(
                (Context) this, getTeamId(),
                request,
                (TeamstuffCallback) callback
        );
    }

    /**
     * Inflates the form action menu, whose complete action saveSettings handles, sets the
     * translated title, and shows the up arrow; returning true makes the menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        ActionBar actionBar = getSupportActionBar();
        this.getMenuInflater().inflate(R.menu.form_action_menu, menu);
        this.setTitle((CharSequence) this.getLang().getString(R.string.late_change_alert_title, new Object[0]));
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        return true;
    }

    /**
     * Complete starts a save and stays open until the server answers; home finishes at once
     * without a save, leaving the result unset, which Android reports to the caller as
     * RESULT_CANCELED.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        boolean flag;
        // Any other item is passed to the superclass, and its answer is returned unchanged.
        switch(item.getItemId()) {
            case R.id.action_complete: {
                saveSettings();
                flag = true;
                break;
            }

            case android.R.id.home: {
                finish();
                flag = true;
                break;
            }

            default: {
                flag = super.onOptionsItemSelected(item);
            }
        }

        return flag;
    }

    @Override
    protected void onResume() {
        // Records a screen view on every resume, not only the first, under the screen name "Team
        // Settings".
        AnalyticsTracker.INSTANCE.trackScreen("Team Settings", (Context) this);
        super.onResume();
    }

    /**
     * Redraws all four rows from the current fields; it runs once in onCreate and again after
     * every toggle or duration change, so each row always matches its field.
     */
    public final void bindNotificationSettings() {
        NotificationSettingsItemView view = (NotificationSettingsItemView) this.findView(R.id.emailNotification);
        // Each check throws if the layout lacks the row, so a missing id fails here instead of
        // causing a later null dereference.
        Intrinsics.checkExpressionValueIsNotNull(view, "emailNotification");
        this.bindNotificationItem(view, this.emailEnabled, this.emailPeriod);
        view = (NotificationSettingsItemView) this.findView(R.id.smsNotification);
        Intrinsics.checkExpressionValueIsNotNull(view, "smsNotification");
        this.bindNotificationItem(view, this.smsEnabled, this.smsPeriod);
        view = (NotificationSettingsItemView) this.findView(R.id.alertsScreenNotification);
        Intrinsics.checkExpressionValueIsNotNull(view, "alertsScreenNotification");
        this.bindNotificationItem(view, this.alertEnabled, this.alertPeriod);
        view = (NotificationSettingsItemView) this.findView(R.id.pushNotification);
        Intrinsics.checkExpressionValueIsNotNull(view, "pushNotification");
        this.bindNotificationItem(view, this.pushEnabled, this.pushPeriod);
    }

    /**
     * A disabled channel gets its duration controls set to GONE, so they take no space, yet its
     * duration text is still filled in; for example, email off with a period of 0 hides the row's
     * duration but still formats 0.
     */
    private final void bindNotificationItem(NotificationSettingsItemView view, boolean isChecked, int periodToGame) {
        view.setChecked(isChecked);
        view.setDurationVisibility(isChecked ? View.VISIBLE : View.GONE);
        view.setDurationLabelText(this.getLang().getString(R.string.before_game, new Object[0]));
        LateChangeAlertIntents formatter = LateChangeAlertIntents.INSTANCE;
        TranslationManager lang = this.getLang();
        Intrinsics.checkExpressionValueIsNotNull(lang, "lang");
        // The label comes from LateChangeAlertIntents.formatDuration with the stored period and
        // the translation manager, so its wording follows the app's language.
        String durationText = formatter.formatDuration(periodToGame, lang);
        view.setDurationInputText(durationText);
    }

    /**
     * Each row's toggle is tied to its kind code; setNotificationEnabled stores the new state and
     * then redraws every row.
     */
    public final void setNotificationListeners() {
        ((NotificationSettingsItemView)this.findView(R.id.emailNotification)).setCheckedChangedListener(
                (CompoundButton.OnCheckedChangeListener)(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
                        setNotificationEnabled(LateChangeAlertActivity.getEmailKind(), isChecked);
                    }

                }));
        ((NotificationSettingsItemView)this.findView(R.id.smsNotification)).setCheckedChangedListener(
                (CompoundButton.OnCheckedChangeListener)(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
                setNotificationEnabled(LateChangeAlertActivity.getSmsKind(), isChecked);
            }

        }));
        ((NotificationSettingsItemView)this.findView(R.id.alertsScreenNotification)).setCheckedChangedListener(
                (CompoundButton.OnCheckedChangeListener)(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
                setNotificationEnabled(LateChangeAlertActivity.getAlertKind(), isChecked);
            }

        }));
        ((NotificationSettingsItemView)this.findView(R.id.pushNotification)).setCheckedChangedListener(
                (CompoundButton.OnCheckedChangeListener)(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
                setNotificationEnabled(LateChangeAlertActivity.getPushKind(), isChecked);
            }

        }));
    }

    /**
     * Each row opens a picker prefilled with its current period, split by
     * DurationFormatter.fromSeconds into days, hours and minutes; email allows up to 30 days, the
     * other rows up to 7.
     */
    private final void setDurationListeners() {
        ((NotificationSettingsItemView)this.findView(R.id.emailNotification)).setOnDurationGroupClickListener(
                (View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick( View v) {
                DurationFormatter.Duration duration = DurationFormatter.fromSeconds(getCurrentEmailPeriod());
                LateChangeAlertActivity activity = LateChangeAlertActivity.this;
                int kind = LateChangeAlertActivity.getEmailKind();
                int maxDays = LateChangeAlertActivity.getEmailMaxDays();
                String title = getLang().getString(R.string.email_notification, new Object[0]);
                // The checks throw if the translated title or the split duration is null, before
                // the picker is built.
                Intrinsics.checkExpressionValueIsNotNull((Object)title, "lang.getString(R.string.email_notification)");
                Intrinsics.checkExpressionValueIsNotNull((Object)duration, "duration");
                LateChangeAlertActivity.launchDurationPicker(activity, kind, maxDays, title, duration);
            }

        }));
        ((NotificationSettingsItemView)this.findView(R.id.smsNotification)).setOnDurationGroupClickListener(
                (View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick( View v) {
                DurationFormatter.Duration duration = DurationFormatter.fromSeconds(getCurrentSmsPeriod());
                LateChangeAlertActivity activity = LateChangeAlertActivity.this;
                int kind = LateChangeAlertActivity.getSmsKind();
                int maxDays = LateChangeAlertActivity.getDefaultMaxDays();
                String title = getLang().getString(R.string.sms_notification, new Object[0]);
                Intrinsics.checkExpressionValueIsNotNull((Object)title, "lang.getString(R.string.sms_notification)");
                Intrinsics.checkExpressionValueIsNotNull((Object)duration, "duration");
                LateChangeAlertActivity.launchDurationPicker(activity, kind, maxDays, title, duration);
            }

        }));
        ((NotificationSettingsItemView)this.findView(R.id.alertsScreenNotification)).setOnDurationGroupClickListener(
                (View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick( View v) {
                DurationFormatter.Duration duration = DurationFormatter.fromSeconds(getCurrentAlertPeriod());
                LateChangeAlertActivity.this.showDurationPicker(
                        LateChangeAlertActivity.getAlertKind(),
                        LateChangeAlertActivity.getDefaultMaxDays(),
                        getLang().getString(R.string.alerts_screen_notification, new Object[0]),
                        duration
                );}
        }));
        ((NotificationSettingsItemView)this.findView(R.id.pushNotification)).setOnDurationGroupClickListener(
                (View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick( View v) {
                DurationFormatter.Duration duration = DurationFormatter.fromSeconds(getCurrentPushPeriod());
                LateChangeAlertActivity.this.showDurationPicker(
                        LateChangeAlertActivity.getPushKind(),
                        LateChangeAlertActivity.getDefaultMaxDays(),
                        getLang().getString(R.string.push_notification, new Object[0]),
                        duration);
            }
        }));
    }

    /**
     * Updates the flag for the given kind and redraws; an unknown kind changes nothing but still
     * triggers a redraw.
     */
    public final void setNotificationEnabled(int kind, boolean value) {
        if (kind == LateChangeAlertActivity.EMAIL_KIND) {
            this.emailEnabled = value;
        } else if (kind == LateChangeAlertActivity.PUSH_KIND) {
            this.pushEnabled = value;
        } else if (kind == LateChangeAlertActivity.ALERT_KIND) {
            this.alertEnabled = value;
        } else if (kind == LateChangeAlertActivity.SMS_KIND) {
            this.smsEnabled = value;
        }
        this.bindNotificationSettings();
    }

    /**
     * The kind is the same code handed to the picker as reqCode, so it selects which field the
     * chosen value goes into; that value is later sent in the request and the result intent.
     */
    @Override
    public void onDurationSet(int kind, int periodMinutes) {
        DurationFormatter.fromSeconds(periodMinutes);
        // A kind outside the four codes leaves every period as it was, but the rows are still
        // redrawn.
        if (kind == LateChangeAlertActivity.EMAIL_KIND) {
            this.emailPeriod = periodMinutes;
        } else if (kind == LateChangeAlertActivity.PUSH_KIND) {
            this.pushPeriod = periodMinutes;
        } else if (kind == LateChangeAlertActivity.ALERT_KIND) {
            this.alertPeriod = periodMinutes;
        } else if (kind == LateChangeAlertActivity.SMS_KIND) {
            this.smsPeriod = periodMinutes;
        }
        this.bindNotificationSettings();
    }

    /**
     * A new picker is built on each click, with this activity as its listener, and all its inputs
     * are passed as fragment arguments.
     */
    private final void showDurationPicker(int reqCode, int maxDays, String title, DurationFormatter.Duration duration) {
        DurationPickerFragment picker = new DurationPickerFragment();
        picker.setListener((DurationPickerFragment.DurationSelectedListener)this);
        // The capacity of 6 matches the six entries put below.
        Bundle bundle = new Bundle(6);
        bundle.putInt("reqCode", reqCode);
        bundle.putInt("max_days", maxDays);
        bundle.putString("title", title);
        // The duration already split by fromSeconds is passed as three separate fields under the
        // keys days, hours and mins.
        bundle.putInt("days", duration.days);
        bundle.putInt("hours", duration.hours);
        bundle.putInt("mins", duration.minutes);
        picker.setArguments(bundle);
        picker.show(this.getSupportFragmentManager(), "DurationPickerDialogDragment");
    }

    /**
     * Caches each looked-up view by id, so the repeated findView calls in the bind and listener
     * methods search the layout only once per id.
     */
    public View findView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }
}
