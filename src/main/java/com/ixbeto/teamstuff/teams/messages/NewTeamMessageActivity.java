/*
 * Screen for writing a message to one team. It reads the team name, team id and admin flag from
 * the launching intent, and finishes with RESULT_CANCELED if the name or id is blank. Tapping the
 * complete menu item runs submitMessage, which validates the text, hides the item and sends a
 * TeamMessage through MessageService. On success the created message is returned in the result
 * intent; on failure the item comes back and a generic error is shown. The admin flag decides
 * which views appear: the confirmation checkbox for admins, the Pro ribbon and description for
 * others.
 */
package com.ixbeto.teamstuff.teams.messages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.dialogs.ProDialogs;
import com.ixbeto.teamstuff.model.data.TeamMessage;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.MessageService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.TREditText;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.TSCheckBox;
import com.ixbeto.teamstuff.ui.view.ProRibbon;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;
import com.ixbeto.teamstuff.util.ViewHelpers;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;

public final class NewTeamMessageActivity extends TeamstuffMenuActivity {
    /**
     * Property references in the order teamName, teamId, isMemberAdminOfTeam. The getters index 0,
     * 1 and 2 into this array but only read the matching Lazy.
     */
    static final KProperty[] delegatedProperties;
    public static final Companion Companion;
    /**
     * Intent extra keys. The team-id key's value is "EXTRA_TEAM_ID", not the field name, so
     * callers should take the keys from the Companion getters.
     */
    private static String EXTRA_TEAM_NAME;
    private static String EXTRA_ARGS_TEAM_ID;
    private static String EXTRA_ARGS_ADMIN;
    private static String EXTRA_RESULT_MESSAGE;
    /**
     * Backing map for findCachedView, created on first lookup.
     */
    private HashMap viewCache;
    private final Lazy teamNameDelegate;
    private final Lazy teamIdDelegate;
    private final Lazy memberAdminDelegate;
    /**
     * Decides whether action_complete is shown. onPrepareOptionsMenu reads it, and
     * setCompleteVisible changes it.
     */
    private boolean completeVisible;

    static {
        // The key strings are assigned after Companion is created, which works because the getters
        // read the fields only at call time.
        delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NewTeamMessageActivity.class), "teamName", "getTeamName()Ljava/lang/String;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NewTeamMessageActivity.class), "teamId", "getTeamId()Ljava/lang/String;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NewTeamMessageActivity.class), "isMemberAdminOfTeam", "isMemberAdminOfTeam()Z"))};
        Companion = new Companion(null);
        EXTRA_TEAM_NAME = "EXTRA_TEAM_NAME";
        EXTRA_ARGS_TEAM_ID = "EXTRA_TEAM_ID";
        EXTRA_ARGS_ADMIN = "EXTRA_IS_MEMBER_ADMIN_OF_TEAM";
        EXTRA_RESULT_MESSAGE = "EXTRA_MESSAGE_RESULT";
    }

    public NewTeamMessageActivity() {
        final class TeamNameLambda extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return compute();
            }

            public final String compute() {
                return NewTeamMessageActivity.this.getIntent().getStringExtra(NewTeamMessageActivity.Companion.getExtraTeamName());
            }

            TeamNameLambda() {
                super(0);
            }
        }
        // The intent is read lazily on first access, because getIntent() has no intent yet while
        // the activity constructor runs. After that the value is cached for the activity's life.
        teamNameDelegate = LazyKt.lazy(new TeamNameLambda());
        final class TeamIdLambda extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return compute();
            }

            public final String compute() {
                return NewTeamMessageActivity.this.getIntent().getStringExtra(NewTeamMessageActivity.Companion.getExtraTeamId());
            }

            TeamIdLambda() {
                super(0);
            }
        }
        teamIdDelegate = LazyKt.lazy(new TeamIdLambda());
        final class MemberAdminLambda extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return compute();
            }

            public final boolean compute() {
                // If the extra is missing, the member is treated as not an admin.
                return NewTeamMessageActivity.this.getIntent().getBooleanExtra(NewTeamMessageActivity.Companion.getExtraIsMemberAdminOfTeam(), false);
            }

            MemberAdminLambda() {
                super(0);
            }
        }
        memberAdminDelegate = LazyKt.lazy(new MemberAdminLambda());
        completeVisible = true;
    }

    /**
     * Gives the anonymous listener and the network callback access to the activity's lang
     * translator.
     */
    public static final TranslationManager langOf(NewTeamMessageActivity activity) {
        return activity.lang;
    }

    public static final String teamNameExtra() {
        return EXTRA_TEAM_NAME;
    }

    public static final String teamIdExtra() {
        return EXTRA_ARGS_TEAM_ID;
    }

    public static final String memberAdminExtra() {
        return EXTRA_ARGS_ADMIN;
    }

    public static final String messageResultExtra() {
        return EXTRA_RESULT_MESSAGE;
    }

    /**
     * Returns null if the launching intent has no team name extra; onCreate guards against that.
     */
    public final String getTeamName() {
        Lazy delegate = teamNameDelegate;
        KProperty property = delegatedProperties[0];
        return (String) delegate.getValue();
    }

    public final String getTeamId() {
        Lazy delegate = teamIdDelegate;
        KProperty property = delegatedProperties[1];
        return (String) delegate.getValue();
    }

    public final boolean isMemberAdminOfTeam() {
        Lazy delegate = memberAdminDelegate;
        KProperty property = delegatedProperties[2];
        return (Boolean) delegate.getValue();
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu run again, so the new flag takes effect
     * right away.
     */
    public final void setCompleteVisible(boolean visible) {
        this.completeVisible = visible;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_team_messages, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem findItem;
        // If the menu is null or has no action_complete item, nothing is changed.
        if (!(menu == null || (findItem = menu.findItem(R.id.action_complete)) == null)) {
            findItem.setVisible(this.completeVisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // A null item leaves valueOf null, so the call falls through to the superclass.
        Integer valueOf = menuItem != null ? Integer.valueOf(menuItem.getItemId()) : null;
        final class SubmitLambda extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }

            public final void execute() {
                NewTeamMessageActivity.this.submitMessage();
            }

            SubmitLambda() {
                super(0);
            }
        }
        if (valueOf == null || valueOf.intValue() != R.id.action_complete) {
            return super.onOptionsItemSelected(menuItem);
        }
        // For the complete item, submitMessage runs through runThenTrue, and its result is
        // returned as the handled flag.
        return TeamstuffUtilsKt.runThenTrue(new SubmitLambda());
    }

    @Override
    public void onCreate(Bundle bundle) {
        this.menuAvailable = false;
        super.onCreate(bundle);
        String teamName = getTeamName();
        String teamId = getTeamId();
        // The non-short-circuit | evaluates both checks. For example, teamId "  " is blank, so the
        // screen finishes before setContentView, and setupViews never runs.
        if ((teamName == null || StringsKt.isBlank(teamName)) | (teamId == null || StringsKt.isBlank(teamId))) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_new_team_message);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.INSTANCE.trackScreen("Team Messages", this);
        // The title is set again on every resume from the translated new_message string.
        setTitle((CharSequence) this.lang.getString(R.string.new_message, new Object[0]));
    }

    public final void setupViews() {
        boolean z = true;
        TextView textView = (TextView) findCachedView(R.id.teamNameLabel);
        textView.setText(getTeamName());
        // For example, an admin never sees the ribbon. A subscribed non-admin who is not
        // onboarding does not see it either, while an unsubscribed non-admin does.
        ProRibbon proRibbon = (ProRibbon) findCachedView(R.id.proFeatureRibbon);
        // The Pro ribbon is for non-admins without Pro, or still in Pro onboarding
        ViewExtensionsKt.setVisibleOrGone(proRibbon, !isMemberAdminOfTeam() & (this.prefs.isProMemberOnboarding() | (!this.prefs.isProSubscribed())));
        ((ProRibbon) findCachedView(R.id.proFeatureRibbon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // Shows the Pro upgrade dialog with the players flavour text and the screen label.
                // Its result comes back through the lambda below, and the dialog is tagged with
                // the ProDialogs class name.
                ProDialogs.Companion dialogs = ProDialogs.Companion;
                String flavour = NewTeamMessageActivity.langOf(NewTeamMessageActivity.this)
                        .getString(R.string.teamstuff_pro_team_messages_players_flavour, new Object[0]);
                final class UpgradeResultLambda extends Lambda implements Function1 {
                    @Override
                    public Object invoke(Object result) {
                        // The dialog's result arrives boxed as a Number and is unboxed to an int.
                        invoke(((Number) result).intValue());
                        return Unit.INSTANCE;
                    }

                    public final void invoke(int result) {
                        // Reload the screen once the upgrade went through
                        if (result == ProDialogs.Companion.getRESULT_UPGRADED()) {
                            // finish comes first, then the same intent starts a new instance that
                            // reads the same extras, so its ribbon visibility is computed again.
                            NewTeamMessageActivity.this.finish();
                            NewTeamMessageActivity.this.startActivity(NewTeamMessageActivity.this.getIntent());
                        }
                    }

                    UpgradeResultLambda() {
                        super(1);
                    }
                }
                dialogs.newInstance(flavour, null, "Team Screen - Team Messages", new UpgradeResultLambda())
                        .show(NewTeamMessageActivity.this.getSupportFragmentManager(), TeamstuffUtilsKt.getClassName(ProDialogs.Companion));
            }
        });
        TSCheckBox tSCheckBox = (TSCheckBox) findCachedView(R.id.requestConfirmationBtn);
        // The confirmation checkbox shows only for admins, and the whole-team description only for
        // non-admins; z starts true and is cleared for admins.
        ViewExtensionsKt.setVisibleOrGone(tSCheckBox, isMemberAdminOfTeam());
        TextView textView2 = (TextView) findCachedView(R.id.wholeTeamMessagingDescription);
        if (isMemberAdminOfTeam()) {
            z = false;
        }
        ViewExtensionsKt.setVisibleOrGone(textView2, z);
    }

    /**
     * Returns a translated error for empty or whitespace-only text, and null when the text is
     * acceptable.
     */
    public final String validateMessage(String messageText) {
        if ((StringsKt.isBlank(messageText) ? 1 : 0) != 0) {
            return this.lang.getString(R.string.team_msg_validate_enter_message, new Object[0]);
        }
        return null;
    }

    /**
     * A null or blank message hides the error label and restores the normal input background. Any
     * other text is shown and puts the input on the error background.
     */
    public final void showError(String str) {
        if (!(str == null || StringsKt.isBlank(str))) {
            TRTextView tRTextView = (TRTextView) findCachedView(R.id.errorText);
            ViewExtensionsKt.setVisibleOrGone(tRTextView, true);
            TRTextView tRTextView2 = (TRTextView) findCachedView(R.id.errorText);
            tRTextView2.setText(str);
            ViewHelpers.setBackgroundKeepPadding((TREditText) findCachedView(R.id.messageInput), R.drawable.bg_white_rounded_error);
            return;
        }
        TRTextView tRTextView3 = (TRTextView) findCachedView(R.id.errorText);
        ViewExtensionsKt.setVisibleOrGone(tRTextView3, false);
        ViewHelpers.setBackgroundKeepPadding((TREditText) findCachedView(R.id.messageInput), R.drawable.edit_text_selector);
    }

    public final void submitMessage() {
        TREditText tREditText = (TREditText) findCachedView(R.id.messageInput);
        String validateMessage = validateMessage(tREditText.getText().toString());
        // Called before the check so that valid input also clears an earlier error.
        showError(validateMessage);
        if (validateMessage == null || validateMessage.length() == 0) {
            // Hiding the item blocks a second tap while the request is pending. It is shown again
            // only on failure; success finishes the screen.
            setCompleteVisible(false);
            TeamMessage teamMessage = new TeamMessage();
            teamMessage.setTeamId(getTeamId());
            TREditText tREditText2 = (TREditText) findCachedView(R.id.messageInput);
            teamMessage.setText(tREditText2.getText().toString());
            // The sender is the member id from the stored credentials.
            teamMessage.setMemberId(this.prefs.getCredentials().id);
            // Non-short-circuit &, so isChecked is read even for non-admins, whose checkbox is
            // hidden; their tracking stays false.
            teamMessage.setTrackUnreadMembers(isMemberAdminOfTeam() & ((TSCheckBox) findCachedView(R.id.requestConfirmationBtn)).isChecked());
            MessageService.createMessage(getApplicationContext(), teamMessage, new TeamstuffCallback<TeamMessage>() {
                @Override
                public void onSuccess(ServiceResponse<TeamMessage> response) {
                    // The created message is returned as a Parcelable under the result key, or
                    // null if the response is null.
                    NewTeamMessageActivity.this.setResult(RESULT_OK,
                            new Intent().putExtra(NewTeamMessageActivity.Companion.getExtraMessageResult(),
                                    (Parcelable) (response != null ? response.result : null)));
                    NewTeamMessageActivity.this.finish();
                }

                @Override
                public void onFailure(ServiceResponse<TeamMessage> response) {
                    NewTeamMessageActivity.this.setCompleteVisible(true);
                    NewTeamMessageActivity.this.showError(NewTeamMessageActivity.langOf(NewTeamMessageActivity.this)
                            .getString(R.string.generic_error_message, new Object[0]));
                }
            });
            // The analytics event is sent once for each submission that passes validation,
            // whatever the request's later outcome.
            HitBuilders.EventBuilder newEventBuilder = AnalyticsTracker.INSTANCE.newEventBuilder();
            AnalyticsExtensionsKt.sendHitInContext(newEventBuilder.setCategory("Teams").setAction("Add Team Message"), this);
        }
    }

    @Override
    public void finish() {
        // Every exit uses the fade-in/slide-out-bottom transition, including the early cancel in
        // onCreate and the finish after a successful send.
        super.finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_slide_out_bottom);
    }

    // Looks views up once and keeps them by id
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View findViewById = (View) this.viewCache.get(Integer.valueOf(i));
        // A missing id stores null, which get returns again, so a missing view is looked up anew
        // on each call.
        if (findViewById == null) {
            findViewById = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
        }
        return findViewById;
    }

    /**
     * Exposes the four extra keys so launching screens and result readers use the same strings as
     * this activity.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getExtraTeamName() {
            return NewTeamMessageActivity.teamNameExtra();
        }

        public final String getExtraTeamId() {
            return NewTeamMessageActivity.teamIdExtra();
        }

        public final String getExtraIsMemberAdminOfTeam() {
            return NewTeamMessageActivity.memberAdminExtra();
        }

        public final String getExtraMessageResult() {
            return NewTeamMessageActivity.messageResultExtra();
        }
    }
}
