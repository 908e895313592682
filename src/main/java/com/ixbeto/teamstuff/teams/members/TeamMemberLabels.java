/*
 * Stateless singleton of wording helpers for the share-or-transfer players flow. Every method
 * takes a share flag: true picks the "share" variant and false the "transfer" one. String getters
 * resolve the text through the supplied TranslationManager and require a non-null result, while
 * the methods ending in Res return a string resource id for the caller to resolve.
 */
package com.ixbeto.teamstuff.teams.members;

import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;

public final class TeamMemberLabels {

    /**
     * Only instance; the private constructor keeps others from being created.
     */
    public static final TeamMemberLabels INSTANCE = new TeamMemberLabels();

    private TeamMemberLabels() {
    }

    /**
     * Connecting word for the target team: R.string.with when sharing, R.string.to when
     * transferring. lang must be non-null or the parameter check throws.
     */
    public final String getPreposition(boolean share, TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        String string;
        if (share) {
            string = lang.getString(R.string.with, new Object[0]);
            Intrinsics.checkExpressionValueIsNotNull((Object) string, "lang.getString(R.string.with)");
        } else {
            string = lang.getString(R.string.to, new Object[0]);
            Intrinsics.checkExpressionValueIsNotNull((Object) string, "lang.getString(R.string.to)");
        }
        return string;
    }

    /**
     * Uses the same two resources as getShareOrTransferActionTitle, so both titles always match
     * for a given flag.
     */
    public final String getShareOrTransferDialogTitle(boolean share, TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        String str;
        if (share) {
            str = lang.getString(R.string.share_players, new Object[0]);
            Intrinsics.checkExpressionValueIsNotNull((Object) str, "lang.getString(R.string.share_players)");
        } else {
            str = lang.getString(R.string.transfer_players, new Object[0]);
            Intrinsics.checkExpressionValueIsNotNull((Object) str, "lang.getString(R.string.transfer_players)");
        }
        return str;
    }

    /**
     * Resource id only, with no lookup; share=true gives the shared-players header, false the
     * transfer one.
     */
    public final int getConfirmHeaderRes(boolean share) {
        return share ? R.string.shared_players_confirm_header : R.string.transfer_players_confirm_header;
    }

    /**
     * Prompt asking which team the players go to, e.g. share=false yields the
     * transferring_which_team text.
     */
    public final String getTeamPrompt(boolean share, TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        String string;
        if (share) {
            string = lang.getString(R.string.sharing_which_team, new Object[0]);
            Intrinsics.checkExpressionValueIsNotNull((Object) string, "lang.getString(R.string.sharing_which_team)");
        } else {
            string = lang.getString(R.string.transferring_which_team, new Object[0]);
            Intrinsics.checkExpressionValueIsNotNull((Object) string, "lang.getString(R.string.transferring_which_team)");
        }
        return string;
    }

    /**
     * Like getConfirmHeaderRes, returns an id for the notification message rather than resolved
     * text.
     */
    public final int getNotificationMessageRes(boolean share) {
        return share ? R.string.share_players_notification_message : R.string.transfer_players_notification_message;
    }

    /**
     * Action label; resolves exactly the resources used for the dialog title.
     */
    public final String getShareOrTransferActionTitle(boolean share, TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        String string;
        if (share) {
            string = lang.getString(R.string.share_players, new Object[0]);
            Intrinsics.checkExpressionValueIsNotNull((Object) string, "lang.getString(R.string.share_players)");
        } else {
            string = lang.getString(R.string.transfer_players, new Object[0]);
            Intrinsics.checkExpressionValueIsNotNull((Object) string, "lang.getString(R.string.transfer_players)");
        }
        return string;
    }

    /**
     * If the translation manager returns null, the result check throws instead of passing null on
     * to the caller.
     */
    public final String getSubheader(boolean share, TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        String string;
        if (share) {
            string = lang.getString(R.string.share_players_subheader, new Object[0]);
            Intrinsics.checkExpressionValueIsNotNull((Object) string, "lang.getString(R.string.share_players_subheader)");
        } else {
            string = lang.getString(R.string.transfer_players_subheader, new Object[0]);
            Intrinsics.checkExpressionValueIsNotNull((Object) string, "lang.getString(R.string.\u2026ansfer_players_subheader)");
        }
        return string;
    }

    /**
     * Prompt asking which players are moved: sharing_which_players when share is true,
     * transferring_which_players otherwise.
     */
    public final String getPlayersPrompt(boolean share, TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        String string;
        if (share) {
            string = lang.getString(R.string.sharing_which_players, new Object[0]);
            Intrinsics.checkExpressionValueIsNotNull((Object) string, "lang.getString(R.string.sharing_which_players)");
        } else {
            string = lang.getString(R.string.transferring_which_players, new Object[0]);
            Intrinsics.checkExpressionValueIsNotNull((Object) string, "lang.getString(R.string.\u2026ansferring_which_players)");
        }
        return string;
    }
}
