/*
 * Shows a delete confirmation whose title, message and labels come from TranslationManager, with
 * the name, date and type taken from the arguments. A checkbox toggles a reason field, and its
 * state is copied into withReason, which the confirm listener reads to choose between the typed
 * reason and null. The host hears the outcome through listener, a two-argument Kotlin function
 * that setListener builds around a DeleteEventListener.
 */
package com.ixbeto.teamstuff.events;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.dialogs.BaseDialogFragment;

/**
 * Asks to confirm deleting a game or training, optionally with a reason that is sent with the
 * deletion. Its listeners are the named nested classes at the end of this file, so this class
 * declares no anonymous classes of its own.
 */
public class DeleteEventDialog extends BaseDialogFragment {

    private static final String ARG_NAME = "ARG_NAME";
    private static final String ARG_IS_TRAINING = "ARG_IS_TRAINING";
    private static final String ARG_DATE = "ARG_DATE";

    public interface DeleteEventListener {
        /**
         * reason is null unless the user chose to give one.
         */
        void onConfirmed(boolean isConfirmed, String reason);
    }

    /**
     * Copies the checkbox state. It is package-private so the nested listeners can write and read
     * it.
     */
    boolean withReason;
    /**
     * Assigned in onCreateView, so updateReasonVisibility and the confirm listener depend on the
     * view having been built.
     */
    EditText reasonInput;
    /**
     * A no-op by default, so confirming without a set listener only dismisses the dialog.
     */
    Function2<Boolean, String, Unit> listener = (confirmed, reason) -> Unit.INSTANCE;

    public static DeleteEventDialog newInstance(String name, boolean isTraining, String date) {
        DeleteEventDialog dialog = new DeleteEventDialog();
        // Capacity 3 matches the three arguments stored below.
        Bundle args = new Bundle(3);
        args.putString(ARG_NAME, name);
        args.putBoolean(ARG_IS_TRAINING, isTraining);
        args.putString(ARG_DATE, date);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(DeleteEventListener deleteListener) {
        // Each call replaces the previous listener. The wrapper returns Unit.INSTANCE because a
        // Function2 must return a value.
        listener = (confirmed, reason) -> {
            deleteListener.onConfirmed(confirmed, reason);
            return Unit.INSTANCE;
        };
    }

    @Override
    public CharSequence getTitle(TranslationManager lang) {
        // Needs the arguments that newInstance sets; without them getArguments() is null and this
        // line throws.
        return lang.getString(getArguments().getBoolean(ARG_IS_TRAINING)
                ? R.string.delete_training_title : R.string.delete_game_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, TranslationManager lang) {
        View view = inflater.inflate(R.layout.dialog_delete_event, container, false);
        ((TextView) view.findViewById(R.id.deleteEventMessage)).setText(lang.getString(R.string.delete_event_message,
                getArguments().getString(ARG_NAME), getArguments().getString(ARG_DATE)));
        CheckBox reasonToggle = (CheckBox) view.findViewById(R.id.deleteEventWithReason);
        reasonToggle.setText(lang.getString(R.string.delete_event_with_reason));
        reasonInput = (EditText) view.findViewById(R.id.deleteEventReason);
        reasonInput.setHint(lang.getString(R.string.delete_event_reason_hint));
        // Takes the checkbox's starting state before its listener is attached, so the reason field
        // begins with a matching visibility.
        withReason = reasonToggle.isChecked();
        updateReasonVisibility();
        // From here on every toggle updates withReason and the field's visibility together.
        reasonToggle.setOnCheckedChangeListener(new ReasonToggleListener(this));
        TextView confirm = (TextView) view.findViewById(R.id.deleteEventConfirm);
        confirm.setText(lang.getString(R.string.delete));
        // Confirm and cancel each get their own listener, so only confirm ever calls the host.
        confirm.setOnClickListener(new ConfirmClickListener(this));
        TextView cancel = (TextView) view.findViewById(R.id.deleteEventCancel);
        cancel.setText(lang.getString(R.string.cancel));
        cancel.setOnClickListener(new CancelClickListener(this));
        return view;
    }

    /**
     * The reason field shows only while the reason checkbox is on.
     */
    void updateReasonVisibility() {
        // GONE rather than INVISIBLE, so the hidden field takes no space.
        reasonInput.setVisibility(withReason ? View.VISIBLE : View.GONE);
    }

    /**
     * Checkbox listener for the delete dialog; it decides whether a cancellation reason is sent.
     */
    private static class ReasonToggleListener implements CompoundButton.OnCheckedChangeListener {
        final DeleteEventDialog dialog;

        ReasonToggleListener(DeleteEventDialog dialog) {
            this.dialog = dialog;
        }

        @Override // android.widget.CompoundButton.OnCheckedChangeListener
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The confirm click reads withReason, so it must track the checkbox state here.
            this.dialog.withReason = isChecked;
            this.dialog.updateReasonVisibility();
        }
    }

    private static class ConfirmClickListener implements View.OnClickListener {
        final DeleteEventDialog dialog;

        ConfirmClickListener(DeleteEventDialog dialog) {
            this.dialog = dialog;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // Reason stays null unless the checkbox is on, even if text was typed.
            String cancellationReason = null;
            if (this.dialog.withReason) {
                // The text is taken as typed and not trimmed, so a checked box with an empty field
                // sends an empty string, not null.
                cancellationReason = this.dialog.reasonInput.getText().toString();
            }
            // The listener gets true and the reason or null before the dialog closes.
            this.dialog.listener.invoke(true, cancellationReason);
            this.dialog.dismiss();
        }
    }

    private static class CancelClickListener implements View.OnClickListener {
        final DeleteEventDialog dialog;

        CancelClickListener(DeleteEventDialog dialog) {
            this.dialog = dialog;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // Cancel only closes the dialog; the listener is not invoked here.
            this.dialog.dismiss();
        }
    }
}
