/*
 * A screen that collects a new team's name, sport, league and info text, plus kids-team and
 * open-invite toggles, and checks them with TeamHelper. Edits to the name and info fields are
 * checked after a debounce and show inline errors. The menu's complete action sends a create-team
 * request alongside a lookup of the current member. The completeVisible flag drives that menu
 * item: it is hidden while a submit runs and restored on failure. On success the ViewSwitcher
 * moves to a confirmation page with email, share-invite and open-team actions, and every view
 * lookup goes through the findCachedView memo.
 */
package com.ixbeto.teamstuff.teams;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ViewSwitcher;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.actions.ShareClickListener;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.service.helper.ParallelJobTask;
import com.ixbeto.teamstuff.service.request.CreateTeamRequest;
import com.ixbeto.teamstuff.service.resources.MemberService;
import com.ixbeto.teamstuff.service.resources.TeamService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.AnimatedSuccessButton;
import com.ixbeto.teamstuff.ui.TREditText;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.TSCheckBox;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.ui.listener.DebouncedTextWatcher;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.KeyboardUtils;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;
import com.ixbeto.teamstuff.util.ViewHelpers;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CreateTeamActivity extends AppCompatActivity {
    /**
     * Read by onPrepareOptionsMenu; it starts true so that the complete action shows before any
     * submit.
     */
    private boolean completeVisible = true;
    /**
     * Stores the flag, then asks the framework to rebuild the menu, which re-runs
     * onPrepareOptionsMenu so the complete item's visibility follows the new value.
     */
    public final void setCompleteVisible(boolean visible) {
        this.completeVisible = visible;
        this.supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        ActionBar actionBar = this.getSupportActionBar();
        // Inflates the menu that holds action_complete, whose visibility onPrepareOptionsMenu
        // later sets from completeVisible.
        this.getMenuInflater().inflate(R.menu.form_action_menu, menu);
        this.setTitle(R.string.create_new_team);
        // The screen requires an action bar; with none this throws a NullPointerException instead
        // of going on to set display options.
        if(actionBar == null) {
            Intrinsics.throwNpe();
        }
        // Shows the home icon, the up arrow and the title, so that tapping up arrives in
        // onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Tolerates a null menu or a menu without the complete item, and always defers to the
        // superclass for the return value.
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.action_complete);
            if (item != null) {
                item.setVisible(this.completeVisible);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        boolean cond;
        // Home closes the screen and complete submits the form, and both report the event as
        // handled; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                cond = true;
                break;
            case R.id.action_complete:
                this.submitTeam();
                cond = true;
                break;
            default:
                cond = super.onOptionsItemSelected(item);
        }

        return cond;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findCachedView call, because lookups run findViewById
        // against this content.
        this.setContentView(R.layout.activity_create_team);
        ((LinearLayout) this.findCachedView(R.id.kidsTeamGroup)).setOnClickListener((new View.OnClickListener() {
            // Tapping anywhere on the row flips the kids-team checkbox. A checked box gives 0 !=
            // 0, which is false and unchecks it; an unchecked box gives 1 != 0, which is true.
            public final void onClick(View it) {
                TSCheckBox checkBox = (TSCheckBox) CreateTeamActivity.this.findCachedView(R.id.kidsTeam);
                Intrinsics.checkExpressionValueIsNotNull(checkBox, "kidsTeam");
                TSCheckBox current = (TSCheckBox) CreateTeamActivity.this.findCachedView(R.id.kidsTeam);
                Intrinsics.checkExpressionValueIsNotNull(current, "kidsTeam");
                checkBox.setChecked((current.isChecked() ? 0 : 1) != 0);
            }
        }));
        ((LinearLayout) this.findCachedView(R.id.openInviteGroup)).setOnClickListener((new View.OnClickListener() {
            // The same row-wide toggle for the open-invite checkbox; XOR with true inverts the
            // current state.
            public final void onClick(View it) {
                TSCheckBox checkBox = (TSCheckBox) CreateTeamActivity.this.findCachedView(R.id.openInvite);
                Intrinsics.checkExpressionValueIsNotNull(checkBox, "openInvite");
                TSCheckBox current = (TSCheckBox) CreateTeamActivity.this.findCachedView(R.id.openInvite);
                Intrinsics.checkExpressionValueIsNotNull(current, "openInvite");
                checkBox.setChecked((current.isChecked() ^ true));
            }
        }));
        ((TREditText) this.findCachedView(R.id.teamName)).addTextChangedListener((TextWatcher)(new DebouncedTextWatcher() {
            // Runs once typing settles. Null text counts as empty, so a cleared or whitespace-only
            // name shows the error and any non-blank name hides it.
            public void onTextDebounced(String text) {
                String name;
                TeamHelper helper = TeamHelper.INSTANCE;
                TeamHelper validator = helper;
                name = (text != null ? text : "");

                CreateTeamActivity.this.setTeamNameError(validator.isNameValid(name) ^ true);
            }
        }));
        ((TREditText) this.findCachedView(R.id.teamInfo)).addTextChangedListener((TextWatcher)(new DebouncedTextWatcher() {
            // Shows the info error once the text passes TeamHelper's 250-character limit, passing
            // the current length for the message. Null text counts as empty with length 0.
            public void onTextDebounced(String text) {
                String info = "";
                int length;
                TeamHelper helper = TeamHelper.INSTANCE;
                TeamHelper validator = helper;

                if (text != null) {
                    info = text;
                }

                String formatted = info;
                length = text != null ? text.length() : 0;
                CreateTeamActivity.this.setTeamInfoError(validator.isInfoValid(formatted) ^ true, length);
            }
        }));
    }

    /**
     * Logs a screen view on every resume, including returning from another screen, not only on
     * first creation.
     */
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.INSTANCE.trackScreen("Create Team", (Context)this);
    }

    /**
     * Shows or hides the name error label and switches the field between the error background and
     * the normal selector, keeping the field's current padding across the swap.
     */
    public final void setTeamNameError(boolean show) {
        TRTextView errorView = (TRTextView) this.findCachedView(R.id.teamNameError);
        Intrinsics.checkExpressionValueIsNotNull(errorView, "teamNameError");
        ViewExtensionsKt.setVisibleOrGone((View)errorView, show);
        TREditText nameField = (TREditText) this.findCachedView(R.id.teamName);
        int background = show ? R.drawable.bg_white_rounded_error : R.drawable.edit_text_selector;
        ViewHelpers.setBackgroundKeepPadding((View)nameField, background);
    }

    /**
     * Works like setTeamNameError but also fills the label with the character-limit string and the
     * length. For example, a 260-character entry shows the error with 260 in it, and a
     * 250-character entry hides it.
     */
    public final void setTeamInfoError(boolean show, int length) {
        TRTextView errorView = (TRTextView) this.findCachedView(R.id.teamInfoError);
        Intrinsics.checkExpressionValueIsNotNull(errorView, "teamInfoError");
        ViewExtensionsKt.setVisibleOrGone((View)errorView, show);
        ((TRTextView) this.findCachedView(R.id.teamInfoError)).setFormattedText(R.string.text_input_character_limit, length);
        TREditText infoField = (TREditText) this.findCachedView(R.id.teamInfo);
        int background = show ? R.drawable.bg_white_rounded_error : R.drawable.edit_text_selector;
        ViewHelpers.setBackgroundKeepPadding((View)infoField, background);
    }

    /**
     * Switches to the confirmation page and wires its actions. Either argument may be null when
     * submitTeam lacks that response, and each use below handles null by hiding a row, choosing
     * the plain text or passing a null id or URL.
     */
    public final void showSuccess(final Member updatedUser, final Team created) {
        ViewSwitcher container = (ViewSwitcher) this.findCachedView(R.id.container);
        Intrinsics.checkExpressionValueIsNotNull(container, "container");
        // Index 1 selects the confirmation page in the switcher.
        container.setDisplayedChild(1);
        TRTextView nameLabel = (TRTextView) this.findCachedView(R.id.teamNameLabel);
        Intrinsics.checkExpressionValueIsNotNull(nameLabel, "teamNameLabel");
        TREditText nameField = (TREditText) this.findCachedView(R.id.teamName);
        Intrinsics.checkExpressionValueIsNotNull(nameField, "teamName");
        // The header takes the text still in the name field rather than the returned team, so it
        // is filled even when created is null.
        nameLabel.setText((CharSequence)nameField.getText());
        ((AnimatedSuccessButton) this.findCachedView(R.id.successIcon)).showSuccess((AnimatedSuccessButton.SuccessAnimationListener)(new AnimatedSuccessButton.SuccessAnimationListener() {
            // When the animation starts, the keyboard is hidden and the scroll view jumps to the
            // top, so the confirmation is seen from its beginning.
            public void onStart() {
                KeyboardUtils.hideKeyboard((Context)CreateTeamActivity.this, (ScrollView) CreateTeamActivity.this.findCachedView(R.id.scrollView));
                ((ScrollView) CreateTeamActivity.this.findCachedView(R.id.scrollView)).scrollTo(0, 0);
            }

            public void onEnd() {
            }
        }));
        // The confirmation subheader varies with whether the created team has a non-blank open
        // invitation URL.
        int res = TeamHelper.INSTANCE.getConfirmationText(created);
        ((TRTextView) this.findCachedView(R.id.teamCreatedSubheader)).setFormattedText(res);
        LinearLayout emailConfirmation = (LinearLayout) this.findCachedView(R.id.emailConfirmation);
        Intrinsics.checkExpressionValueIsNotNull(emailConfirmation, "emailConfirmation");
        // The email prompt shows only for a returned member whose verified flag is false; a null
        // member hides it.
        ViewExtensionsKt.setVisibleOrGone((View)emailConfirmation, TeamHelper.INSTANCE.isUnverified(updatedUser));
        ((LinearLayout) this.findCachedView(R.id.emailConfirmation)).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                // A VIEW intent with the message/rfc822 type lets the system offer a mail app, and
                // the tap is then logged to analytics.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setType("message/rfc822");
                CreateTeamActivity.this.startActivity(intent);
                EventBuilder builder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Create Team").setAction("Launch Email Client");
                Intrinsics.checkExpressionValueIsNotNull(builder, "AnalyticsService.buildEv\u2026CREATE_TEAM_EMAIL_OPENED)");
                EventBuilder event = builder;
                AnalyticsExtensionsKt.sendHitInContext(event, (Context)CreateTeamActivity.this);
            }
        }));
        ((LinearLayout) this.findCachedView(R.id.openInviteConfirmation)).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                Team team = created;
                // Shares the team's open invitation URL, or null when no team came back. In that
                // case the row stays hidden, because hasOpenInvite below is false.
                ShareClickListener shareListener = new ShareClickListener((Context)CreateTeamActivity.this, team != null ? team.openInvitationUrl : null);
                shareListener.onClick(it);
                EventBuilder builder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Create Team").setAction("Share Invite Link");
                Intrinsics.checkExpressionValueIsNotNull(builder, "AnalyticsService.buildEv\u2026REATE_TEAM_INVITE_SHARED)");
                EventBuilder event = builder;
                AnalyticsExtensionsKt.sendHitInContext(event, (Context)CreateTeamActivity.this);
            }
        }));
        LinearLayout inviteConfirmation = (LinearLayout) this.findCachedView(R.id.openInviteConfirmation);
        Intrinsics.checkExpressionValueIsNotNull(inviteConfirmation, "openInviteConfirmation");
        // The share row is visible only when the team has a non-null, non-blank invitation URL.
        ViewExtensionsKt.setVisibleOrGone((View)inviteConfirmation, TeamHelper.INSTANCE.hasOpenInvite(created));
        // A Kotlin one-argument function that opens the new team's screen and logs a view event. A
        // single instance serves both the success icon and the go-to-team link.
        final class TeamOpenAction extends Lambda implements Function1 {

            public Object invoke(Object view) {
                this.openTeam((View)view);
                return Unit.INSTANCE;
            }

            public final void openTeam(View it) {
                Intrinsics.checkParameterIsNotNull(it, "<anonymous parameter 0>");
                CreateTeamActivity activity = CreateTeamActivity.this;
                Team team = created;
                // With no returned team, the navigator receives a null id.
                String teamId = (team != null) ? team.id : null;
                ActivityNavigator.navigateTo((Activity)activity, TeamActivity.class, teamId);
                EventBuilder builder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Create Team").setAction("Team Viewed");
                Intrinsics.checkExpressionValueIsNotNull(builder, "AnalyticsService.buildEv\u2026tions.CREATE_TEAM_VIEWED)");
                EventBuilder event = builder;
                AnalyticsExtensionsKt.sendHitInContext(event, (Context)CreateTeamActivity.this);
            }

            TeamOpenAction() {
                super(1);
            }
        }

        // Wrapped in FunctionClickListener so that the two views below share one click action.
        Function1 openAction = (Function1)(new TeamOpenAction());
        ((AnimatedSuccessButton) this.findCachedView(R.id.successIcon)).setOnClickListener((View.OnClickListener)(new FunctionClickListener(openAction)));
        ((TRTextView) this.findCachedView(R.id.goToTeam)).setOnClickListener((View.OnClickListener)(new FunctionClickListener(openAction)));
    }

    /**
     * Reads the four text fields and does nothing unless TeamHelper accepts them; the inline
     * errors come only from the debounced watchers. When the input is valid, it hides the complete
     * item, builds the request, shows a progress dialog, logs analytics and runs the team creation
     * and the member lookup in parallel.
     */
    public final void submitTeam() {
        TeamHelper helper = TeamHelper.INSTANCE;
        TREditText nameField = (TREditText) this.findCachedView(R.id.teamName);
        Intrinsics.checkExpressionValueIsNotNull(nameField, "teamName");
        String name = nameField.getText().toString();
        TREditText sportField = (TREditText) this.findCachedView(R.id.teamSport);
        Intrinsics.checkExpressionValueIsNotNull(sportField, "teamSport");
        String sport = sportField.getText().toString();
        TREditText leagueField = (TREditText) this.findCachedView(R.id.teamLeague);
        Intrinsics.checkExpressionValueIsNotNull(leagueField, "teamLeague");
        String league = leagueField.getText().toString();
        TREditText infoField = (TREditText) this.findCachedView(R.id.teamInfo);
        Intrinsics.checkExpressionValueIsNotNull(infoField, "teamInfo");
        String info = infoField.getText().toString();
        // The name must be non-blank and the info at most 250 characters; sport and league always
        // pass.
        if(helper.isValid(name, sport, league, info)) {
            // Hiding the complete item stops a second submit while this one is in flight; only the
            // failure path shows it again.
            this.setCompleteVisible(false);
            Preferences prefs = Preferences.getInstance((Context)this);
            Intrinsics.checkExpressionValueIsNotNull(prefs, "Preferences.getPreferences(this)");
            // The stored credentials supply the user id for the member lookup and the email used
            // as the request's admin email.
            String userKey = prefs.getCredentials().id;
            prefs = Preferences.getInstance((Context)this);
            Intrinsics.checkExpressionValueIsNotNull(prefs, "Preferences.getPreferences(this)");
            String userEmail = prefs.getCredentials().email;
            helper = TeamHelper.INSTANCE;
            nameField = (TREditText) this.findCachedView(R.id.teamName);
            Intrinsics.checkExpressionValueIsNotNull(nameField, "teamName");
            name = nameField.getText().toString();
            sportField = (TREditText) this.findCachedView(R.id.teamSport);
            Intrinsics.checkExpressionValueIsNotNull(sportField, "teamSport");
            sport = sportField.getText().toString();
            leagueField = (TREditText) this.findCachedView(R.id.teamLeague);
            Intrinsics.checkExpressionValueIsNotNull(leagueField, "teamLeague");
            league = leagueField.getText().toString();
            infoField = (TREditText) this.findCachedView(R.id.teamInfo);
            Intrinsics.checkExpressionValueIsNotNull(infoField, "teamInfo");
            info = infoField.getText().toString();
            // The two checkbox states become the request's kids-team and open-invite flags.
            TSCheckBox checkBox = (TSCheckBox) this.findCachedView(R.id.kidsTeam);
            Intrinsics.checkExpressionValueIsNotNull(checkBox, "kidsTeam");
            boolean isKidsTeam = checkBox.isChecked();
            checkBox = (TSCheckBox) this.findCachedView(R.id.openInvite);
            Intrinsics.checkExpressionValueIsNotNull(checkBox, "openInvite");
            boolean isOpen = checkBox.isChecked();
            // Throws if the stored credentials carry no email, because buildRequest requires a
            // non-null admin email.
            Intrinsics.checkExpressionValueIsNotNull(userEmail, "userEmail");
            final CreateTeamRequest createRequest = helper.buildRequest(name, sport, league, info, isKidsTeam, isOpen, userEmail);
            // The dialog stays up until onResponse dismisses it, before the success or failure
            // handling runs.
            final AsyncProgressDialog progress = new AsyncProgressDialog((Context)this);
            progress.setMessage((CharSequence)TranslationManager.getInstance((Context)this).getString(R.string.saving, new Object[0]));
            progress.show();
            // Logs the creation event before the network work starts, adding the kids'-team label
            // only when that box is checked.
            EventBuilder builder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Create Team").setAction("Team Created");
            checkBox = (TSCheckBox) this.findCachedView(R.id.kidsTeam);
            Intrinsics.checkExpressionValueIsNotNull(checkBox, "kidsTeam");
            boolean kidsChecked = checkBox.isChecked();
            if(kidsChecked) {
                builder.setLabel("Kids\' Team");
            }

            EventBuilder labeled = builder;
            Intrinsics.checkExpressionValueIsNotNull(labeled, "AnalyticsService.buildEv\u2026.EventLabels.KIDS_TEAM) }");
            EventBuilder event = labeled;
            AnalyticsExtensionsKt.sendHitInContext(event, (Context)this);
            (new ParallelJobTask() {
                // These keys link each registered callback to the response that getResponse reads
                // back, so the strings must match across all three uses.
                private final String teamTaskKey = "TEAM_TASK";
                private final String memberTaskKey = "MEMBER_TASK";

                // Callbacks are registered under the same two keys that executeJobs and
                // getResponse use; the team callback gets an extra false argument.
                protected void registerJobs() {
                    this.callback(this.teamTaskKey, false);
                    this.callback(this.memberTaskKey);
                }

                protected void executeJobs() {
                    // Starts the team creation and the member fetch together, and each reports
                    // through the callback registered under its key.
                    TeamService.createTeam((Context)CreateTeamActivity.this, createRequest, this.callback(this.teamTaskKey));
                    MemberService.getMember((Context)CreateTeamActivity.this, userKey, this.callback(this.memberTaskKey));
                }

                // Dismisses the progress dialog first, then continues with the base class's
                // response handling.
                protected void onResponse() {
                    progress.dismiss();
                    super.onResponse();
                }

                protected void onSuccess() {
                    // Passes the member and team results to showSuccess, using null for a missing
                    // response.
                    ServiceResponse userResult = (ServiceResponse)this.getResponse(this.memberTaskKey);
                    ServiceResponse teamResult = (ServiceResponse)this.getResponse(this.teamTaskKey);
                    CreateTeamActivity.this.showSuccess(userResult != null ? (Member)userResult.result : null, teamResult != null ? (Team)teamResult.result : null);
                }

                protected void onFailure() {
                    // A missing team response throws here instead of reaching the error toast.
                    ServiceResponse result = (ServiceResponse)this.getResponse(this.teamTaskKey);
                    Intrinsics.checkExpressionValueIsNotNull(result, "getResponse<Team>(TEAM_TASK)");
                    // The team may have been created even when the member lookup failed.
                    if(result.isOkWithResult()) {
                        this.onSuccess();
                    } else {
                        // On a real failure the complete item returns so the user can retry, and a
                        // generic error toast is shown.
                        CreateTeamActivity.this.setCompleteVisible(true);
                        ToastHelper.showShortToast((Context)CreateTeamActivity.this, R.string.generic_error_message, new Object[0]);
                    }

                }
            }).execute();
        }

    }

    /**
     * Created lazily on first lookup; maps a view id to the view last found for it.
     */
    private HashMap viewCache;

    /**
     * Returns the cached view for the id and queries findViewById only on a miss. A null result is
     * stored, but since a null get counts as a miss it is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }
}
