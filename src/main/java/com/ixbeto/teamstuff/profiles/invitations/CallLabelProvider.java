/*
 * Builds the suffix that follows the doctor's name when the member has a doctor phone: a spaced
 * dash and then the localized call string, looked up through the row's value text view. As a
 * Function0, invoke returns that label, so the adapter can hand the provider to invokeIf.
 */
package com.ixbeto.teamstuff.profiles.invitations;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;

final class CallLabelProvider extends Lambda implements Function0 {

    final View itemView;

    @NotNull
    public final String getCallLabel() {
        TRTextView view = (TRTextView) itemView.findViewById(R.id.itemValue);
        // Throws IllegalStateException if the row layout has no itemValue view.
        Intrinsics.checkExpressionValueIsNotNull(view, "view.itemValue");
        return " - " + (view.getLang().getString(R.string.call, new Object[0]));
    }

    CallLabelProvider(View view) {
        super(0);
        this.itemView = view;
    }

    @Override
    public Object invoke() {
        return this.getCallLabel();
    }
}
