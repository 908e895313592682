/*
 * Changes the opacity of an admin row's hidden reveal child as its reveal animation starts: fully
 * opaque when expanding, dimmed to a quarter opacity when collapsing. The end-of-animation
 * callbacks do nothing.
 */
package com.ixbeto.teamstuff.clubs.search;

import com.ixbeto.teamstuff.R;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.ui.RevealLayoutView;

public final class MemberRevealListener implements RevealLayoutView.AnimationListener {
    /**
     * The row view that is searched for revealLayout on every animation start.
     */
    final View holder;

    @Override
    public void onExpanded() {
    }

    @Override
    public void onCollapsed() {
    }

    @Override
    public void onCollapseStart(long animationDuration) {
        View itemView = ((RevealLayoutView)this.holder.findViewById(R.id.revealLayout)).getChildAt(RevealLayoutView.HIDDEN_VIEW_INDEX);
        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.revealLayout.getC…utView.HIDDEN_VIEW_INDEX)");
        itemView.setAlpha(0.25F);
    }

    @Override
    public void onExpandStart(long animationDuration) {
        View itemView = ((RevealLayoutView)this.holder.findViewById(R.id.revealLayout)).getChildAt(RevealLayoutView.HIDDEN_VIEW_INDEX);
        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.revealLayout.getC…utView.HIDDEN_VIEW_INDEX)");
        itemView.setAlpha(1.0F);
    }

    MemberRevealListener(View view) {
        this.holder = view;
    }
}
