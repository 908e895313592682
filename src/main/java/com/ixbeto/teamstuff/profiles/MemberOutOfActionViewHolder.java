/*
 * Binds one list row that shows a member's out-of-action state. bindOutOfAction shows or hides the
 * whole row according to the member's flag, fills in the date range text and the reason text, and
 * hides the reason when MemberHelper reports that there is none. bindDismissAction is separate: it
 * reveals the dismiss icon and wires it to a callback supplied by the caller.
 */
package com.ixbeto.teamstuff.profiles;

import com.ixbeto.teamstuff.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.profiles.invitations.MemberHelper;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

public final class MemberOutOfActionViewHolder extends RecyclerView.ViewHolder {
    private final View view;

    public MemberOutOfActionViewHolder(View view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.view = view;
    }

    public final void bindOutOfAction(Member member) {
        Intrinsics.checkParameterIsNotNull(member, "member");
        // The row's root collapses when the member is not out of action, but the texts below are
        // still filled in.
        ViewExtensionsKt.setVisibleOrGone(this.view, member.outOfAction);
        TRTextView tRTextView = (TRTextView) this.view.findViewById(R.id.outOfActionDateText);
        Intrinsics.checkExpressionValueIsNotNull(tRTextView, "view.outOfActionDateText");
        // The start and end dates go to letPairValues together with DateRangeFormatter, which
        // itself rejects a null date; the result becomes the date text.
        tRTextView.setText(TeamstuffUtilsKt.letPairValues(member.outOfActionStartDate, member.outOfActionEndDate, DateRangeFormatter.INSTANCE));
        TRTextView tRTextView2 = (TRTextView) this.view.findViewById(R.id.outOfActionMessageText);
        Intrinsics.checkExpressionValueIsNotNull(tRTextView2, "view.outOfActionMessageText");
        ViewExtensionsKt.setVisibleOrGone(tRTextView2, MemberHelper.INSTANCE.hasOutOfActionReason(member));
        TRTextView tRTextView3 = (TRTextView) this.view.findViewById(R.id.outOfActionMessageText);
        Intrinsics.checkExpressionValueIsNotNull(tRTextView3, "view.outOfActionMessageText");
        // The reason text is set even when its view was just hidden.
        tRTextView3.setText(member.outOfActionReason);
    }

    public final void bindDismissAction(Function0<Unit> onClick) {
        Intrinsics.checkParameterIsNotNull(onClick, "onClick");
        FontIconView fontIconView = (FontIconView) this.view.findViewById(R.id.ooaDismissBtn);
        Intrinsics.checkExpressionValueIsNotNull(fontIconView, "view.ooaDismissBtn");
        // bindOutOfAction never touches this icon, so its visibility stays as set here until other
        // code changes it.
        ViewExtensionsKt.setVisibleOrGone(fontIconView, true);
        ((FontIconView) this.view.findViewById(R.id.ooaDismissBtn)).setOnClickListener(
                new DismissClickListener(onClick));
    }
}
