/*
 * Shows a payment item's name and its team's name in a dialog with remind and cancel buttons, and
 * hands a remind tap to a RemindListener. The item travels in the fragment arguments, while the
 * listener given to newInstance is held only in a field. A dialog rebuilt by the system through
 * the no-argument constructor therefore has no listener field, so findListener falls back to the
 * parent fragment and then the hosting activity.
 */
package com.ixbeto.teamstuff.payments.item;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.dialogs.BaseDialogFragment;
import com.ixbeto.teamstuff.model.payments.PaymentItem;
import com.ixbeto.teamstuff.ui.TRTextView;

public class PaymentRemindDialog extends BaseDialogFragment {
    private PaymentItem paymentItem;
    private RemindListener listener;

    /**
     * Puts the item in the arguments bundle so it survives recreation. The listener is kept only
     * on this instance.
     */
    public static PaymentRemindDialog newInstance(final PaymentItem paymentItem, final RemindListener listener) {
        final PaymentRemindDialog dialog = new PaymentRemindDialog();
        dialog.listener = listener;
        final Bundle args = new Bundle();
        args.putParcelable("EXTRA_STRIPE_ACCOUNT", paymentItem);
        dialog.setArguments(args);
        return dialog;
    }

    @Override public CharSequence getTitle(final TranslationManager lang) {
        return lang.getString(R.string.remind_owing);
    }

    @Override public CharSequence getSubtitle(final TranslationManager lang) {
        return null;
    }

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup parent,
            final Bundle savedInstanceState, final TranslationManager lang) {
        final View content = inflater.inflate(R.layout.dialog_payment_remind, parent);
        if (getArguments() != null) {
            // The item is read back here rather than in newInstance, so a recreated dialog also
            // gets it from its saved arguments.
            paymentItem = getArguments().getParcelable("EXTRA_STRIPE_ACCOUNT");
        }
        ((TextView)content.findViewById(R.id.payment_name)).setText(paymentItem.getName());
        ((TextView)content.findViewById(R.id.team_name)).setText(paymentItem.getTeam().getName());
        final TRTextView remindButton = (TRTextView)content.findViewById(R.id.remind);
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                // Disabling the button first means repeated taps cannot send several remind
                // requests for one dialog.
                remindButton.setEnabled(false);
                final RemindListener target = findListener();
                if (target == null) {
                    // With no listener anywhere there is nothing to handle the request, so the
                    // dialog just closes.
                    dismiss();
                    return;
                }
                // The dialog is not dismissed here; it is passed along so the listener can decide
                // when to close it.
                target.onRemindRequested(PaymentRemindDialog.this, paymentItem);
            }
        });
        ((TRTextView)content.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                dismiss();
            }
        });
        return content;
    }

    /**
     * Checks in order of priority: the listener passed explicitly, then the parent fragment, then
     * the activity. Returns null when none of them implements RemindListener.
     */
    private RemindListener findListener() {
        if (listener != null) {
            return listener;
        }
        if (getParentFragment() instanceof RemindListener) {
            return (RemindListener)getParentFragment();
        }
        if (getActivity() instanceof RemindListener) {
            return (RemindListener)getActivity();
        }
        return null;
    }

    public interface RemindListener {
        void onRemindRequested(DialogFragment dialog, PaymentItem paymentItem);
    }
}
