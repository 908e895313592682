/*
 * Picks translated texts and string resource ids for a profile hand-over flow that has two modes:
 * share when the flag is true and transfer when it is false. Every method takes the same flag, so
 * a caller passes one boolean through all of them to keep the title, subtitle, email label, action
 * text and confirmation text of a screen in the same mode. It is a stateless singleton.
 */
package com.ixbeto.teamstuff.profiles;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileStrings {
    public static final ProfileStrings INSTANCE = new ProfileStrings();

    private ProfileStrings() {
    }

    public final String getAddOrTransferText(boolean share, TranslationManager translationManager) {
        Intrinsics.checkParameterIsNotNull(translationManager, "lang");
        String string;

        if (share) {
            string = translationManager.getString(R.string.add_parent, new Object[0]);
            // These checks throw if the TranslationManager returns null instead of a string.
            Intrinsics.checkExpressionValueIsNotNull((Object) string, "lang.getString(R.string.add_parent)");
            return string;
        }
        string = translationManager.getString(R.string.transfer_account, new Object[0]);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "lang.getString(R.string.transfer_account)");
        return string;
    }

    /**
     * Returns a resource id rather than text, so the caller does the lookup.
     */
    public final int getTitleResource(boolean share) {
        return share ? R.string.share_profile_title : R.string.transfer_profile_title;
    }

    public final String getSubtitleText(boolean share, TranslationManager translationManager) {
        String string;
        Intrinsics.checkParameterIsNotNull(translationManager, "lang");
        String concat;
        if (share) {
            // Share mode joins two subtitle strings with a blank line between them; for example, A
            // and B become A, two newlines, then B.
            concat = translationManager.getString(R.string.share_profile_subtitle, new Object[0]) + "\n\n" +
                    translationManager.getString(R.string.share_profile_subtitle_line2, new Object[0]);
            return concat;
        }
        string = translationManager.getString(R.string.transfer_profile_subtitle, new Object[0]);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "lang.getString(R.string.transfer_profile_subtitle)");

        return string;
    }

    public final String getEmailLabel(boolean share, TranslationManager translationManager) {
        String string;

        Intrinsics.checkParameterIsNotNull(translationManager, "lang");
        if (share) {
            string = translationManager.getString(R.string.email_address, new Object[0]);
            Intrinsics.checkExpressionValueIsNotNull((Object) string, "lang.getString(R.string.email_address)");
            return string;
        }
        string = translationManager.getString(R.string.transfer_to_email, new Object[0]);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "lang.getString(R.string.transfer_to_email)");
        return string;
    }

    /**
     * Like getTitleResource, this returns an id for the caller to resolve.
     */
    public final int getConfirmSubtitleResource(boolean share) {
        return share ? R.string.share_profile_confirm_subtitle : R.string.transfer_profile_confirm_subtitle;
    }
}
