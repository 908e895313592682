/*
 * Builds the contact dialog from its arguments alone. newInstance stores the names, the phone
 * number, the email and the analytics source. The base class reads the title and subtitle from
 * these, and onCreateView binds one button for each way to make contact. Each button sends an
 * analytics event first and then runs its email or phone action.
 */
package com.ixbeto.teamstuff.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.actions.EmailClickListener;
import com.ixbeto.teamstuff.actions.PhoneClickListener;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;

/**
 * Offers the ways to reach a member: email, call and text, each shown only when the member has
 * that detail. A member reached through a parent shows the parent's names under the title. Each
 * contact tap is logged under the caller's source label and detail.
 */
public class ContactDialogFragment extends BaseDialogFragment {
    private static final String nameKey = "ARG_MEMBER_NAME";
    private static final String parentNamesKey = "ARG_PARENT_NAMES";
    private static final String phoneKey = "ARG_PHONE";
    private static final String emailKey = "ARG_EMAIL";
    private static final String sourceLabelKey = "ARG_SOURCE_LABEL";
    private static final String sourceDetailKey = "ARG_SOURCE_DETAIL";

    public static ContactDialogFragment newInstance(String memberId, String memberName, String parentId, String parentNames,
                                                    String phoneNumber, String email, String sourceLabel, String sourceDetail) {
        ContactDialogFragment dialog = new ContactDialogFragment();
        Bundle args = new Bundle();
        args.putString(nameKey, memberName);
        // Parent names are kept only together with a parent id. Otherwise the subtitle is null and
        // the base hides it; e.g. a member with no parent id shows no subtitle even when names
        // were given.
        args.putString(parentNamesKey, parentId != null ? parentNames : null);
        args.putString(phoneKey, phoneNumber);
        args.putString(emailKey, email);
        args.putString(sourceLabelKey, sourceLabel);
        args.putString(sourceDetailKey, sourceDetail);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public CharSequence getTitle(TranslationManager lang) {
        // getArguments() is non-null for instances made by newInstance.
        return getArguments().getString(nameKey);
    }

    @Override
    public CharSequence getSubtitle(TranslationManager lang) {
        return getArguments().getString(parentNamesKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, TranslationManager lang) {
        View view = inflater.inflate(R.layout.dialog_contact, container, false);
        String email = getArguments().getString(emailKey);
        String phone = getArguments().getString(phoneKey);
        bind(view.findViewById(R.id.contactEmail), email, "Email", new EmailClickListener(getActivity(), email));
        // Call and Text share the phone number and differ only in the listener's boolean.
        bind(view.findViewById(R.id.contactCall), phone, "Call", new PhoneClickListener(getActivity(), phone, true));
        bind(view.findViewById(R.id.contactText), phone, "Text", new PhoneClickListener(getActivity(), phone, false));
        return view;
    }

    private void bind(View button, String value, final String action, final View.OnClickListener listener) {
        // TextUtils.isEmpty hides the button for both null and empty values; the click listener is
        // set either way.
        button.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments are read at tap time. The event carries the source label as its
                // category, the fixed action name, and the source detail as its label.
                AnalyticsExtensionsKt.sendHitInContext(AnalyticsTracker.newEventBuilder()
                        .setCategory(getArguments().getString(sourceLabelKey))
                        .setAction(action)
                        .setLabel(getArguments().getString(sourceDetailKey)), getContext());
                // Runs after the event call, so the event is sent before the action starts.
                listener.onClick(v);
            }
        });
    }
}
