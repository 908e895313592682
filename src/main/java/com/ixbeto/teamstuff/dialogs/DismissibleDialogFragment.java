/*
 * Shows one IssueType as a dismissible dialog. The type is stored in the arguments as a
 * Serializable, and the title, icon glyph, icon colour and message are all read from it. Every
 * dismissal, by the button or otherwise, passes through onDismiss, which notifies the optional
 * listener.
 */
package com.ixbeto.teamstuff.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;

/**
 * Tells the user of an issue (IssueType: icon, colour, title and message) until it is dismissed.
 * The dismiss listener is a plain field, so it is null in an instance rebuilt by the framework.
 */
public class DismissibleDialogFragment extends BaseDialogFragment {
    private static final String issueTypeKey = "ARG_ISSUE_TYPE";

    private DialogInterface.OnDismissListener dismissListener;

    public static DismissibleDialogFragment newInstance(IssueType issueType, DialogInterface.OnDismissListener listener) {
        DismissibleDialogFragment dialog = new DismissibleDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(issueTypeKey, issueType);
        dialog.setArguments(args);
        dialog.dismissListener = listener;
        return dialog;
    }

    public IssueType getIssueType() {
        // Cast back from the Serializable stored by newInstance.
        return (IssueType) getArguments().getSerializable(issueTypeKey);
    }

    @Override
    public CharSequence getTitle(TranslationManager lang) {
        return lang.getString(getIssueType().getTitleRes());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, TranslationManager lang) {
        View view = inflater.inflate(R.layout.dialog_dismissible, container, false);
        IssueType issueType = getIssueType();
        TextView icon = (TextView) view.findViewById(R.id.dismissibleIcon);
        // The icon is a text glyph, so the icon resource is set as text.
        icon.setText(issueType.getIconRes());
        // getColor turns the colour resource into an ARGB int for the glyph.
        icon.setTextColor(getResources().getColor(issueType.getColorRes()));
        ((TextView) view.findViewById(R.id.dismissibleMessage)).setText(lang.getString(issueType.getMessageRes()));
        view.findViewById(R.id.dismissibleButton).setOnClickListener(new DismissClickListener(this));
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            // The listener is called before the framework's own dismiss handling in super.
            dismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }
}
