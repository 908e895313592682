/*
 * Composes a message to a club and sends it. The club name and id come from intent extras, and the
 * activity finishes at once if either is missing or blank. Otherwise it shows the layout with five
 * recipient checkboxes, a message field and a send button. The checkbox listeners keep "Everyone"
 * exclusive with the four groups and keep at least one box checked. On send, the text and
 * recipients are validated and any error is shown. A ClubMessage then goes to ClubService: success
 * returns RESULT_OK and finishes, while failure re-enables the button and shows a toast. All view
 * lookups go through findCachedView.
 */
package com.ixbeto.teamstuff.clubs.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.model.ClubMessage;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.ClubService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.TREditText;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.TSCheckBox;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class NewClubMessageActivity extends TeamstuffMenuActivity {

    /**
     * Shared ExtraKeys instance whose getters return the two intent extra keys that onCreate
     * reads.
     */
    public static final NewClubMessageActivity.ExtraKeys Companion = new NewClubMessageActivity.ExtraKeys((DefaultConstructorMarker) null);

    /**
     * Both extras must be present and non-blank, or onCreate finishes without building any views.
     */
    private static String clubNameExtra = "EXTRA_CLUB_NAME";
    private static String clubIdExtra = "EXTRA_CLUB_ID";

    /**
     * Created lazily by findCachedView and maps a view id to the View that findViewById returned
     * for it.
     */
    private HashMap viewCache;

    /**
     * clubName is only shown in the label; clubId is put on the outgoing message and also passed
     * to ClubService.addClubMessage.
     */
    public String clubName;
    public String clubId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        menuAvailable = false;
        super.onCreate(savedInstanceState);
        String nameExtra = this.getIntent().getStringExtra(NewClubMessageActivity.Companion.getClubNameKey());
        // A missing extra becomes "", so the blank checks below treat a missing value and an empty
        // value the same way.
        this.clubName = nameExtra == null ? "" : nameExtra;
        String idExtra = this.getIntent().getStringExtra(NewClubMessageActivity.Companion.getClubIdKey());
        this.clubId = idExtra == null ? "" : idExtra;
        CharSequence name = (CharSequence) this.clubName;
        boolean nameMissing = name == null || StringsKt.isBlank(name);
        CharSequence id = (CharSequence) this.clubId;
        boolean idMissing = id == null || StringsKt.isBlank(id);

        // Both the club name and the club id are required
        if (nameMissing | idMissing) {
            // setContentView and setupViews are skipped here, so no listeners are attached, and
            // the overridden finish plays its exit animation.
            this.finish();
        } else {
            // setContentView has to run before setupViews, because every findCachedView lookup
            // searches this layout.
            this.setContentView(R.layout.activity_new_club_message);
            this.setupViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.INSTANCE.trackScreen("Clubs Messages", (Context) this);
        // The title comes from the lang string table and is set again on every resume, not only
        // once in onCreate.
        this.setTitle((CharSequence) this.lang.getString(R.string.new_message, new Object[0]));
    }

    /**
     * Runs once from onCreate after the layout is set, and attaches listeners to the five
     * recipient boxes and the send button.
     */
    public final void setupViews() {
        TextView clubNameLabel = (TextView) this.findCachedView(R.id.clubNameLabel);
        clubNameLabel.setText((CharSequence) this.clubName);
        // "Everyone" clears the individual groups; the last checked box cannot be unchecked
        TSCheckBox checkBox = (TSCheckBox) this.findCachedView(R.id.chkEveryone);
        CompoundButton.OnCheckedChangeListener everyoneListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each setChecked(false) here runs that group box's ExclusiveCheckListener with
                // false; that listener sees "Everyone" still checked through hasRecipient, so it
                // does not re-check the group.
                if (isChecked) {
                    TSCheckBox box = (TSCheckBox) NewClubMessageActivity.this.findCachedView(R.id.chkCoaches);
                    box.setChecked(false);
                    box = (TSCheckBox) NewClubMessageActivity.this.findCachedView(R.id.chkManagers);
                    box.setChecked(false);
                    box = (TSCheckBox) NewClubMessageActivity.this.findCachedView(R.id.chkPlayers);
                    box.setChecked(false);
                    box = (TSCheckBox) NewClubMessageActivity.this.findCachedView(R.id.chkFans);
                    box.setChecked(false);
                } else if (!NewClubMessageActivity.this.hasRecipient()) {
                    // Unchecking "Everyone" with no group checked turns it back on, so at least
                    // one recipient box is always set.
                    compoundButton.setChecked(true);
                }

            }
        };
        checkBox.setOnCheckedChangeListener(everyoneListener);
        // One listener instance is shared by all four group boxes, each wrapped in its own
        // CheckedChangeListener.
        Function2 exclusiveListener = (Function2) (new ExclusiveCheckListener());
        checkBox = (TSCheckBox) this.findCachedView(R.id.chkCoaches);
        checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) new CheckedChangeListener(exclusiveListener));
        checkBox = (TSCheckBox) this.findCachedView(R.id.chkManagers);
        checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) new CheckedChangeListener(exclusiveListener));
        checkBox = (TSCheckBox) this.findCachedView(R.id.chkPlayers);
        checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) new CheckedChangeListener(exclusiveListener));
        checkBox = (TSCheckBox) this.findCachedView(R.id.chkFans);
        checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) new CheckedChangeListener(exclusiveListener));
        TRTextView sendButton = (TRTextView) this.findCachedView(R.id.sendBtn);
        View.OnClickListener sendListener = new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                NewClubMessageActivity.this.sendMessage();
            }
        };
        sendButton.setOnClickListener(sendListener);
    }

    /**
     * Returns an error string, or null when the input is valid. Blank text is checked first, then
     * the five boxes. For example, "   " with Players checked returns the enter-message error, and
     * "Hi" with nothing checked returns the choose-recipients error.
     */
    public final String validateMessage(String messageText) {
        return StringsKt.isBlank((CharSequence) messageText) ? this.lang.getString(R.string.club_msg_validate_enter_message, new Object[0]) : (!((TSCheckBox) this.findCachedView(R.id.chkEveryone)).isChecked() && !((TSCheckBox) this.findCachedView(R.id.chkCoaches)).isChecked() && !((TSCheckBox) this.findCachedView(R.id.chkManagers)).isChecked() && !((TSCheckBox) this.findCachedView(R.id.chkPlayers)).isChecked() && !((TSCheckBox) this.findCachedView(R.id.chkFans)).isChecked() ? this.lang.getString(R.string.club_msg_validate_choose_recipients, new Object[0]) : null);
    }

    /**
     * A null or blank message hides errorText; anything else makes it visible with that text. This
     * is how a valid send clears an earlier error.
     */
    public final void showError(String message) {
        boolean isNullOrBlank;
        if (message != null && !StringsKt.isBlank((CharSequence) message)) {
            isNullOrBlank = false;
        } else {
            isNullOrBlank = true;
        }

        TRTextView errorText;
        if (isNullOrBlank) {
            errorText = (TRTextView) this.findCachedView(R.id.errorText);
            ViewExtensionsKt.setVisibleOrGone((View) errorText, false);
        } else {
            errorText = (TRTextView) this.findCachedView(R.id.errorText);
            ViewExtensionsKt.setVisibleOrGone((View) errorText, true);
            ((TRTextView) this.findCachedView(R.id.errorText)).setText((CharSequence) message);
        }

    }

    public final void sendMessage() {
        TREditText messageInput = (TREditText) this.findCachedView(R.id.messageInput);
        // The error is recomputed and shown on every click, so a fixed problem clears its old
        // error before sending.
        String msgError = this.validateMessage(messageInput.getText().toString());
        this.showError(msgError);
        CharSequence error = (CharSequence) msgError;
        boolean isValid;
        if (error != null && error.length() != 0) {
            isValid = false;
        } else {
            isValid = true;
        }

        if (isValid) {
            TRTextView sendButton = (TRTextView) this.findCachedView(R.id.sendBtn);
            // Clicks on the disabled button do not fire, so the message is sent once; only
            // onFailure enables it again, and onSuccess finishes the activity.
            sendButton.setEnabled(false);
            ClubMessage message = new ClubMessage();
            message.clubId = this.clubId;
            TREditText textInput = (TREditText) this.findCachedView(R.id.messageInput);
            message.text = textInput.getText().toString();
            TSCheckBox box = (TSCheckBox) this.findCachedView(R.id.chkEveryone);
            // Each flag records its box's state at the moment of sending.
            message.sendToEveryone = Boolean.valueOf(box.isChecked());
            box = (TSCheckBox) this.findCachedView(R.id.chkCoaches);
            message.sendToCoaches = Boolean.valueOf(box.isChecked());
            box = (TSCheckBox) this.findCachedView(R.id.chkManagers);
            message.sendToManagers = Boolean.valueOf(box.isChecked());
            box = (TSCheckBox) this.findCachedView(R.id.chkPlayers);
            message.sendToPlayers = Boolean.valueOf(box.isChecked());
            box = (TSCheckBox) this.findCachedView(R.id.chkFans);
            message.sendToFans = Boolean.valueOf(box.isChecked());
            Context context = (Context) this;

            ClubService.addClubMessage(context, this.clubId, message, (TeamstuffCallback) (new TeamstuffCallback<ClubMessage>() {
                @Override
                public void onSuccess(ServiceResponse<ClubMessage> response) {
                    // The result is set before finish so the calling activity receives RESULT_OK.
                    NewClubMessageActivity.this.setResult(RESULT_OK);
                    NewClubMessageActivity.this.finish();
                }

                @Override
                public void onFailure(ServiceResponse<ClubMessage> response) {
                    TRTextView button = (TRTextView) NewClubMessageActivity.this.findCachedView(R.id.sendBtn);
                    button.setEnabled(true);
                    NewClubMessageActivity.this.runOnUiThread((Runnable) (new Runnable() {
                        @Override
                        public final void run() {
                            // The toast text comes from the lang string table, and the toast is
                            // posted through runOnUiThread.
                            ToastHelper.showShortToast((Context) NewClubMessageActivity.this, (CharSequence) NewClubMessageActivity.this.lang.getString(R.string.generic_error_message, new Object[0]));
                        }
                    }));
                }
            }));
            // The analytics event is built and sent after addClubMessage returns, whichever
            // callback runs.
            HitBuilders.EventBuilder builder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Clubs").setAction("Add Club Message");
            ArrayList<String> labels = new ArrayList<>();
            // When "Everyone" is set it is the only label; otherwise the checked groups are added
            // in the fixed order Coaches, Managers, Players, Fans.
            if (message.sendToEveryone.booleanValue()) {
                labels.add("Everyone");
            } else {
                boolean checked = message.sendToCoaches.booleanValue();
                if (checked) {
                    labels.add("Coaches");
                }

                checked = message.sendToManagers.booleanValue();
                if (checked) {
                    labels.add("Managers");
                }

                checked = message.sendToPlayers.booleanValue();
                if (checked) {
                    labels.add("Players");
                }

                checked = message.sendToFans.booleanValue();
                if (checked) {
                    labels.add("Fans");
                }
            }

            // The event label lists the recipient groups separated by ", "
            Iterator<String> iterator = labels.iterator();
            // Validation above ensured that at least one box is checked, so labels holds at least
            // one entry when this point is reached.
            if (!iterator.hasNext()) {
                throw new UnsupportedOperationException("Empty collection can\'t be reduced.");
            } else {
                String accumulator = iterator.next();

                while (iterator.hasNext()) {
                    String label = iterator.next();
                    // For example, Coaches and Fans checked gives the label "Coaches, Fans".
                    accumulator = accumulator + ", " + label;
                }

                AnalyticsExtensionsKt.sendHitInContext(builder.setLabel(accumulator), (Context) this);
            }
        }
    }

    /**
     * True if any of the five boxes is checked; the non-short-circuit | makes all five lookups run
     * on every call.
     */
    public final boolean hasRecipient() {
        return ((TSCheckBox) this.findCachedView(R.id.chkEveryone)).isChecked() | ((TSCheckBox) this.findCachedView(R.id.chkCoaches)).isChecked() | ((TSCheckBox) this.findCachedView(R.id.chkManagers)).isChecked() | ((TSCheckBox) this.findCachedView(R.id.chkPlayers)).isChecked() | ((TSCheckBox) this.findCachedView(R.id.chkFans)).isChecked();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish uses this fade-in and slide-out-bottom transition, including the early exit
        // in onCreate and the finish after a successful send.
        this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_slide_out_bottom);
    }

    /**
     * Looks up each id once and stores the View by id. A null result is stored too, but get then
     * returns null, so the next call looks it up again.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    /**
     * A Kotlin two-argument function that unpacks the (button, checked) pair, calls handleChecked,
     * and returns Unit.
     */
    final class ExclusiveCheckListener extends Lambda implements Function2 {

        @Override
        public Object invoke(Object compoundButton, Object isChecked) {
            handleChecked((CompoundButton) compoundButton, ((Boolean) isChecked).booleanValue());
            return Unit.INSTANCE;
        }

        public final void handleChecked(CompoundButton it, boolean isChecked) {
            if (isChecked) {
                // Unchecking "Everyone" here runs its listener with false; that listener finds
                // this group checked and leaves the boxes as they are.
                if (((TSCheckBox) NewClubMessageActivity.this.findCachedView(R.id.chkEveryone)).isChecked()) {
                    ((TSCheckBox) NewClubMessageActivity.this.findCachedView(R.id.chkEveryone)).setChecked(false);
                }
            } else {
                boolean hasRecipient = NewClubMessageActivity.this.hasRecipient();
                // For example, if only Players is checked and the user unchecks it, hasRecipient
                // is false and Players is checked again.
                if (!hasRecipient) {
                    it.setChecked(true);
                }
            }

        }

        ExclusiveCheckListener() {
            // 2 is the arity passed to Lambda, matching the two parameters of invoke.
            super(2);
        }
    }

    /**
     * Gives callers the keys to use when putting the club name and id into the intent.
     */
    public static final class ExtraKeys {
        public final String getClubNameKey() {
            return NewClubMessageActivity.clubNameExtra;
        }

        public final String getClubIdKey() {
            return NewClubMessageActivity.clubIdExtra;
        }

        private ExtraKeys() {
        }

        public ExtraKeys(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
