/*
 * The account travels in the fragment arguments as a Parcelable and is read back in onCreate. The
 * listener is a plain field: newInstance sets it, and onAttach fills it from the host context when
 * it is empty. The view shows a message naming the account, with confirm and cancel wired to it.
 * Confirming does not dismiss the dialog here; the listener receives the dialog instance along
 * with the account.
 */
package com.ixbeto.teamstuff.payments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.payments.PaymentAccount;

/**
 * Asks before a payment account is disconnected. The confirm button (ConfirmClickListener) hands
 * the account to the listener; cancel only closes the dialog.
 */
public class DisconnectDialogFragment extends DialogFragment {

    /**
     * Bundle key for the account. The arguments survive recreation of the fragment, which the
     * listener field does not.
     */
    private static final String ARG_PAYMENT_ACCOUNT = "ARG_PAYMENT_ACCOUNT";

    public interface DisconnectListener {
        void onDisconnectConfirmed(DialogFragment dialog, PaymentAccount account);
    }

    /**
     * Set by newInstance. After recreation it is refilled in onAttach only if the host context
     * implements DisconnectListener, and otherwise stays null.
     */
    DisconnectListener listener;
    PaymentAccount paymentAccount;

    public static DisconnectDialogFragment newInstance(PaymentAccount paymentAccount, DisconnectListener listener) {
        DisconnectDialogFragment fragment = new DisconnectDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT_ACCOUNT, paymentAccount);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // After recreation the listener is the host again.
        if (listener == null && context instanceof DisconnectListener) {
            listener = (DisconnectListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before onCreateView builds the message. It is null when newInstance
        // was given a null account, and the message then gets an empty name.
        paymentAccount = getArguments().getParcelable(ARG_PAYMENT_ACCOUNT);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is shown embedded rather than as a dialog, so the
        // title feature is requested only when a dialog exists.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_disconnect_account, container, false);
        TranslationManager lang = TranslationManager.getInstance(getActivity());
        TextView message = (TextView) view.findViewById(R.id.disconnect_message);
        message.setText(lang.getString(R.string.payment_disconnect_message,
                paymentAccount != null && paymentAccount.name != null ? paymentAccount.name : ""));
        view.findViewById(R.id.disconnect_confirm).setOnClickListener(new ConfirmClickListener(this));
        view.findViewById(R.id.disconnect_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    /**
     * Forwards the confirmation click, with the fragment and its payment account, to the fragment's
     * listener.
     */
    private static class ConfirmClickListener implements View.OnClickListener {
        final DisconnectDialogFragment dialogFragment;

        ConfirmClickListener(DisconnectDialogFragment dialogFragment) {
            this.dialogFragment = dialogFragment;
        }

        @Override
        public void onClick(View view) {
            dialogFragment.listener.onDisconnectConfirmed(dialogFragment, dialogFragment.paymentAccount);
        }
    }
}
