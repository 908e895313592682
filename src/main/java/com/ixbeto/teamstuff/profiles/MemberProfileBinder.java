/*
 * Fills a profile header view from member data and routes taps on the header's controls to a
 * ProfileActionListener. bindListeners wires the close icon, the edit icon and the photo to the
 * three callbacks. bindMember and bindMembership are two alternative ways to fill the same name,
 * photo and subtitle views. bindMember lists the member's distinct role names, makes the photo
 * tappable when editing is allowed, and hides both edit and close. bindMembership shows the team
 * number and position, disables the photo, shows close, and shows edit only for an editable player
 * membership.
 */
package com.ixbeto.teamstuff.profiles;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.MemberType;
import com.ixbeto.teamstuff.model.TeamMembership;
import com.ixbeto.teamstuff.profiles.invitations.MemberHelper;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MemberProfileBinder {
    /**
     * Root of the header layout; every child view is found by id under it each time it is used.
     */
    private final View view;

    public interface ProfileActionListener {
        void onCloseClicked();

        void onEditClicked();

        void onPhotoClicked();
    }

    public MemberProfileBinder(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.view = view;
    }

    public final View getView() {
        return this.view;
    }

    /**
     * These listeners stay attached across later bind calls, and the enabled and visible states
     * that those calls set decide whether a tap reaches them.
     */
    public final void bindListeners(ProfileActionListener profileActionListener) {
        Intrinsics.checkParameterIsNotNull(profileActionListener, "listener");
        ((FontIconView) this.view.findViewById(R.id.closeBtn)).setOnClickListener(
                new CloseClickListener(profileActionListener));
        ((FontIconView) this.view.findViewById(R.id.profileEditIcon)).setOnClickListener(
                new EditClickListener(profileActionListener));
        ((ProfileDrawee) this.view.findViewById(R.id.profileDrawee)).setOnClickListener(
                new PhotoClickListener(profileActionListener));
    }

    public final void bindMember(Member member, List<? extends MemberType> list, boolean canEditPhoto) {
        Intrinsics.checkParameterIsNotNull(member, "member");
        Intrinsics.checkParameterIsNotNull(list, "memberTypes");
        TextView textView = (TextView) this.view.findViewById(R.id.profileNameText);
        Intrinsics.checkExpressionValueIsNotNull(textView, "view.profileNameText");
        // With no membership passed, MemberHelper works out the display name from the member
        // alone.
        textView.setText(MemberHelper.INSTANCE.getMemberDisplayName(null, member));
        ((ProfileDrawee) this.view.findViewById(R.id.profileDrawee)).setImageItem(member);
        ProfileDrawee profileDrawee = (ProfileDrawee) this.view.findViewById(R.id.profileDrawee);
        Intrinsics.checkExpressionValueIsNotNull(profileDrawee, "view.profileDrawee");
        // A disabled view does not fire click listeners, so the photo callback only runs when
        // canEditPhoto is true.
        profileDrawee.setEnabled(canEditPhoto);
        FontIconView iconText = ((ProfileDrawee) this.view.findViewById(R.id.profileDrawee)).getIconText();
        if (iconText != null) {
            // The camera glyph appears over the photo only when the photo can be edited.
            iconText.setText(R.string.ic_camera);
        }
        FontIconView iconText2 = ((ProfileDrawee) this.view.findViewById(R.id.profileDrawee)).getIconText();
        if (iconText2 != null) {
            ViewExtensionsKt.setVisibleOrGone(iconText2, canEditPhoto);
        }
        Iterable<? extends MemberType> iterable = list;
        // The capacity is the input's size when it is a Collection, and 10 otherwise.
        Collection arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (MemberType memberType : iterable) {
            // Each member type becomes a string resource id, so types that share one label merge
            // in the next step.
            arrayList.add(Integer.valueOf(TeamMembership.getMemberTypeResource(memberType.memberType)));
        }
        // distinct keeps the order of first occurrence; for example, resource ids A, B, A become
        // A, B.
        List memberTypeResources = kotlin.collections.CollectionsKt.distinct(arrayList);
        TRTextView tRTextView = (TRTextView) this.view.findViewById(R.id.profileNumberAndPositionText);
        Intrinsics.checkExpressionValueIsNotNull(tRTextView, "view.profileNumberAndPositionText");
        Iterable<Integer> iterable2 = memberTypeResources;
        Collection arrayList2 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable2, 10));
        for (Integer num : iterable2) {
            int resourceId = num.intValue();
            TRTextView tRTextView2 = (TRTextView) this.view.findViewById(R.id.profileNumberAndPositionText);
            Intrinsics.checkExpressionValueIsNotNull(tRTextView2, "view.profileNumberAndPositionText");
            // Each id is translated through the subtitle view's own TranslationManager.
            arrayList2.add(tRTextView2.getLang().getString(resourceId, new Object[0]));
        }
        // Labels are joined with a comma and a space, with no prefix or postfix. A limit of -1
        // means no truncation, so the ellipsis never appears, and an empty list of member types
        // gives empty text.
        tRTextView.setText(kotlin.collections.CollectionsKt.joinToString(arrayList2, ", ", "", "", -1, "...", null));
        FontIconView fontIconView = (FontIconView) this.view.findViewById(R.id.profileEditIcon);
        Intrinsics.checkExpressionValueIsNotNull(fontIconView, "view.profileEditIcon");
        // In this mode the edit and close icons are both hidden, even though bindListeners may
        // have wired them.
        ViewExtensionsKt.setVisibleOrGone(fontIconView, false);
        FontIconView fontIconView2 = (FontIconView) this.view.findViewById(R.id.closeBtn);
        Intrinsics.checkExpressionValueIsNotNull(fontIconView2, "view.closeBtn");
        ViewExtensionsKt.setVisibleOrGone(fontIconView2, false);
    }

    public final void bindMembership(Member member, TeamMembership teamMembership, boolean canEdit) {
        Intrinsics.checkParameterIsNotNull(member, "member");
        TextView textView = (TextView) this.view.findViewById(R.id.profileNameText);
        Intrinsics.checkExpressionValueIsNotNull(textView, "view.profileNameText");
        textView.setText(MemberHelper.INSTANCE.getMemberDisplayName(teamMembership, member));
        ((ProfileDrawee) this.view.findViewById(R.id.profileDrawee)).setImageItem(member);
        ProfileDrawee profileDrawee = (ProfileDrawee) this.view.findViewById(R.id.profileDrawee);
        Intrinsics.checkExpressionValueIsNotNull(profileDrawee, "view.profileDrawee");
        profileDrawee.setEnabled(false);
        // The player number is read only when a membership exists; otherwise null is passed on.
        String playerNumber = TeamstuffUtilsKt.ifNotBlank(teamMembership != null ? teamMembership.playerNumber : null, null);
        TRTextView langTextView = (TRTextView) this.view.findViewById(R.id.profileNumberAndPositionText);
        Intrinsics.checkExpressionValueIsNotNull(langTextView, "view.profileNumberAndPositionText");
        TranslationManager lang = langTextView.getLang();
        Intrinsics.checkExpressionValueIsNotNull(lang, "view.profileNumberAndPositionText.lang");
        // The position label is resolved with the subtitle view's TranslationManager and the
        // number is formatted with its Resources, and then MemberHelper combines the two into one
        // text.
        String positionLabel = MemberHelper.INSTANCE.getPositionLabel(teamMembership, lang);
        MemberHelper memberHelper = MemberHelper.INSTANCE;
        TRTextView tRTextView = (TRTextView) this.view.findViewById(R.id.profileNumberAndPositionText);
        Intrinsics.checkExpressionValueIsNotNull(tRTextView, "view.profileNumberAndPositionText");
        Resources resources = tRTextView.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "view.profileNumberAndPositionText.resources");
        CharSequence formatNumberAndPosition = memberHelper.formatNumberAndPosition(playerNumber, positionLabel, resources);
        TRTextView tRTextView2 = (TRTextView) this.view.findViewById(R.id.profileNumberAndPositionText);
        Intrinsics.checkExpressionValueIsNotNull(tRTextView2, "view.profileNumberAndPositionText");
        tRTextView2.setText(formatNumberAndPosition);
        FontIconView fontIconView = (FontIconView) this.view.findViewById(R.id.profileEditIcon);
        Intrinsics.checkExpressionValueIsNotNull(fontIconView, "view.profileEditIcon");
        // Edit shows only when canEdit is true and a membership exists and reports a player; for a
        // missing membership, booleanOr receives null with false as its second argument.
        ViewExtensionsKt.setVisibleOrGone(fontIconView, canEdit && TeamstuffUtilsKt.booleanOr(teamMembership != null ? Boolean.valueOf(teamMembership.isPlayer()) : null, false));
        FontIconView fontIconView2 = (FontIconView) this.view.findViewById(R.id.closeBtn);
        Intrinsics.checkExpressionValueIsNotNull(fontIconView2, "view.closeBtn");
        ViewExtensionsKt.setVisibleOrGone(fontIconView2, true);
        ProfileDrawee profileDrawee2 = (ProfileDrawee) this.view.findViewById(R.id.profileDrawee);
        Intrinsics.checkExpressionValueIsNotNull(profileDrawee2, "view.profileDrawee");
        profileDrawee2.setEnabled(false);
    }
}
