/*
 * Shows a confirmation dialog for withdrawing a member profile invitation and deletes the
 * invitation on request. Companion.newInstance stores the email, invitation id and member in the
 * argument Bundle and attaches a listener; the three getters read those arguments lazily on first
 * use, so arguments must be set before any getter runs. onCreateView fills the texts, makes the
 * cancel button dismiss, and makes the remove button disable itself and call MemberProfileService.
 * On success the listener is told and the dialog dismissed; onResponse re-enables the button.
 */
package com.ixbeto.teamstuff.profiles.invitations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.dialogs.BaseDialogFragment;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.MemberProfileService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.TRTextView;

import java.util.HashMap;

public final class CancelInvitationDialog extends BaseDialogFragment {

    public interface RemovalListener {
        void onRemoved();
    }

    /**
     * Set only by setListener, normally from newInstance; it is not stored in the arguments, so it
     * may be null, and the success path checks for that.
     */
    private RemovalListener listener;
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and the lazy readers, which
     * read them back through the Companion getters.
     */
    private static String emailKey = "EXTRA_PROFILE_DATA_EMAIL";
    private static String invitationIdKey = "EXTRA_PROFILE_DATA_INVITATION_ID";
    private static String profileDataKey = "EXTRA_PROFILE_DATA";

    /**
     * Only instance of Companion, whose constructor is private.
     */
    public static final Companion COMPANION = new Companion();

    public CancelInvitationDialog() {}

    /**
     * kotlin Lazy runs load once on the first getEmail call and caches the string; if no arguments
     * were set, getArguments() returns null and load throws.
     */
    private final Lazy emailProvider = LazyKt.lazy(new Function0<String>() {

        public final String load() {
            return getArguments().getString(COMPANION.getEmailKey());
        }

        @Override public String invoke() {
            return load();
        }
    });

    /**
     * Same pattern for the Member parcelable, cast on the way out.
     */
    private final Lazy memberProvider = LazyKt.lazy(new Function0<Member>() {

        public final Member load() {
            return (Member)getArguments().getParcelable(COMPANION.getProfileDataKey());
        }

        @Override public Member invoke() {
            return load();
        }
    });

    /**
     * Same pattern for the invitation id sent with the delete request.
     */
    private final Lazy invitationIdProvider = LazyKt.lazy(new Function0<String>() {

        public final String load() {
            return getArguments().getString(COMPANION.getInvitationIdKey());
        }

        @Override public String invoke() {
            return load();
        }
    });

    public final void setListener(RemovalListener removalListener) {
        this.listener = removalListener;
    }

    public final RemovalListener getListener() {
        return this.listener;
    }

    @Override
    public CharSequence getTitle(TranslationManager lang) {
        // Throws if lang is null, as the title lookup depends on it.
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        return lang.getString(R.string.cancel_invitation, new Object[0]);
    }

    @Override
    public CharSequence getSubtitle(TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        // Returning null asks the base dialog for no subtitle.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState, TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        // attachToRoot is false, so the base dialog places the view itself; a null inflater yields
        // a null view, every later step is skipped and null is returned.
        final View view = inflater != null ? inflater.inflate(R.layout.dialog_cancel_profile_invitation, viewGroup, false) : null;

        TRTextView textView;
        if (view != null && (textView = (TRTextView) view.findViewById(R.id.cancelText)) != null) {
            // The member's nickname is the format argument; this is the first getMember call,
            // which loads the member from the arguments.
            textView.setText(lang.getString(R.string.cancel_invitation_subtext, new Object[]{getMember().nickname}));
        }

        if (view != null) {
            TRTextView cancelEmail = (TRTextView) view.findViewById(R.id.cancelEmail);
            if (cancelEmail != null) {
                cancelEmail.setText(getEmail());
            }
        }

        if (view != null) {
            TRTextView cancelBtn = (TRTextView) view.findViewById(R.id.cancelBtn);
            if (cancelBtn != null) {
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override public final void onClick(View view) {
                        // Closes without calling the listener, so nothing is removed.
                        dismiss();
                    }
                });
            }
        }

        if (view != null) {
            TRTextView removeBtn = (TRTextView) view.findViewById(R.id.removeBtn);
            if (removeBtn != null) {
                // Captured because the click parameter named view hides the inflated root.
                final View rootView = view;
                removeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override public final void onClick(View view) {
                        TRTextView removeBtn = (TRTextView)rootView.findViewById(R.id.removeBtn);
                        Intrinsics.checkExpressionValueIsNotNull(removeBtn, "view.removeBtn");
                        // Disabled so repeated taps cannot send another delete while this request
                        // is in flight.
                        removeBtn.setEnabled(false);
                        // Sends the member id and invitation id, both read from the arguments.
                        MemberProfileService.deleteMemberProfileInvitation(getContext(), getMember().id, getInvitationId(), new TeamstuffCallback<Void>(false) {
                            @Override
                            public void onSuccess(ServiceResponse<Void> response) {
                                // The listener runs before dismiss, so it is told about the
                                // removal while the dialog is still attached.
                                RemovalListener listener = CancelInvitationDialog.this.getListener();
                                if (listener != null) {
                                    listener.onRemoved();
                                }
                                dismiss();
                            }

                            @Override
                            public void onResponse(ServiceResponse<Void> response) {
                                // Re-enables the button so the user can try again, then leaves the
                                // rest of the response handling to the base callback.
                                TRTextView removeBtn = (TRTextView)rootView.findViewById(R.id.removeBtn);
                                Intrinsics.checkExpressionValueIsNotNull(removeBtn, "view.removeBtn");
                                removeBtn.setEnabled(true);
                                super.onResponse(response);
                            }
                        });
                    }
                });
            }
        }
        return view;
    }

    // Views already looked up, keyed by id
    private HashMap viewCache;

    /**
     * Empties the map but keeps it, so the next findCachedView reuses it.
     */
    @Override public void clearViewCache() {
        if(viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears after the base teardown so views from the destroyed hierarchy are not returned if
        // the view is recreated.
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * The map is created on the first call; a miss looks the id up in getView() and stores the
     * result, even a null, which keeps missing and is looked up again next time.
     */
    @Override public View findCachedView(int id) {
        if(viewCache == null) {
            viewCache = new HashMap();
        }

        View result = (View)viewCache.get(id);
        if(result == null) {
            View view = getView();
            // Before onCreateView or after the view is destroyed there is nothing to search, so
            // null is returned and nothing is cached.
            if(view == null) {
                result = null;
            } else {
                result = view.findViewById(id);
                viewCache.put(id, result);
            }
        }
        return result;
    }

    // Metadata of the properties backed by the lazy argument readers
    static final KProperty[] delegatedProperties = {

            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CancelInvitationDialog.class), "email", "getEmail()Ljava/lang/String;")), 

            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CancelInvitationDialog.class), "member", "getMember()Lcom/ixbeto/teamstuff/model/Member;")), 

            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CancelInvitationDialog.class), "invitationId", "getInvitationId()Ljava/lang/String;"))
    };

    public final static class Companion {

        public final String getEmailKey() {
            return emailKey;
        }

        public final String getInvitationIdKey() {
            return invitationIdKey;
        }

        public final String getProfileDataKey() {
            return profileDataKey;
        }

        /**
         * Throws if any of the four arguments is null; the listener goes into the field while the
         * other three go into the Bundle.
         */
        public final CancelInvitationDialog newInstance(String email, Member member, String invitationId, RemovalListener listener) {
            Intrinsics.checkParameterIsNotNull(email, "email");
            Intrinsics.checkParameterIsNotNull(member, "member");
            Intrinsics.checkParameterIsNotNull(invitationId, "invitationId");
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            CancelInvitationDialog dialog = new CancelInvitationDialog();
            dialog.setListener(listener);
            Bundle args = new Bundle();
            args.putString(COMPANION.getEmailKey(), email);
            args.putString(COMPANION.getInvitationIdKey(), invitationId);
            args.putParcelable(COMPANION.getProfileDataKey(), member);
            // Arguments are set before the dialog is returned, so they exist when the lazy readers
            // run.
            dialog.setArguments(args);

            return dialog;
        }

        private Companion() {}

    }

    /**
     * Index 0 is the email entry of delegatedProperties; the value itself comes from
     * emailProvider.
     */
    public final String getEmail() {
        Lazy lazy = emailProvider;
        KProperty p = delegatedProperties[0];
        return (String)lazy.getValue();
    }

    /**
     * Index 1 matches the member entry; throws if the arguments are missing.
     */
    public final Member getMember() {
        Lazy lazy = memberProvider;
        KProperty p = delegatedProperties[1];
        return (Member)lazy.getValue();
    }

    /**
     * Index 2 matches the invitation id entry.
     */
    public final String getInvitationId() {
        Lazy lazy = invitationIdProvider;
        KProperty p = delegatedProperties[2];
        return (String)lazy.getValue();
    }
}
