/*
 * Click handler that flips the floating tray bubble and its notch between shown and gone inside
 * the held root view.
 */
package com.ixbeto.teamstuff.schedule;

import com.ixbeto.teamstuff.R;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

final class FloatingTrayClickListener implements android.view.View.OnClickListener {

    final View rootView;

    public final void onClick(View it) {

        TRTextView floatingTrayBubble = (TRTextView) rootView.findViewById(R.id.floatingTrayBubble);
        Intrinsics.checkExpressionValueIsNotNull(floatingTrayBubble, "view.floatingTrayBubble");
        // Each view's state is read with isVisibleOrInvisible, negated with ^ true and written
        // back through setVisibleOrGone. The views are looked up by id again on every click.
        ViewExtensionsKt.setVisibleOrGone(floatingTrayBubble, ViewExtensionsKt.isVisibleOrInvisible(rootView.findViewById(R.id.floatingTrayBubble)) ^ true);

        ViewExtensionsKt.setVisibleOrGone(rootView.findViewById(R.id.floatingTrayBubbleNotch), ViewExtensionsKt.isVisibleOrInvisible(rootView.findViewById(R.id.floatingTrayBubbleNotch)) ^ true);
    }

    FloatingTrayClickListener(View view)
    {
        super();
        this.rootView = view;
    }
}
