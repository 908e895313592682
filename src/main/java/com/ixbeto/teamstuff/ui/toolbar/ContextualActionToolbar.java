/*
 * Frame layout that holds two toolbars, a normal one and a contextual action one, and switches
 * between them. Adding the second child assigns the roles by child index and hides the action
 * toolbar. toggle() then flips a shared flag and either swaps visibility at once on older
 * platforms or slides the action toolbar vertically, settling visibility in the animation's start
 * and end callbacks. toggle() uses both toolbar fields, so it needs both children to have been
 * added first.
 */
package com.ixbeto.teamstuff.ui.toolbar;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ContextualActionToolbar extends FrameLayout {


    private Toolbar toolbar;
    private Toolbar actionToolbar;
    public Toolbar getToolbar() { return toolbar; }
    public Toolbar getActionToolbar() { return actionToolbar; }

    /**
     * False means the normal toolbar is showing; it is flipped before each transition, so the
     * animation callbacks read the target state rather than the old one.
     */
    private boolean actionVisible = false;

    public ContextualActionToolbar(Context context){ super(context); }
    public ContextualActionToolbar(Context context, AttributeSet attrs){ super(context, attrs); }
    public ContextualActionToolbar(Context context, AttributeSet attrs, int defStyle){ super(context, attrs, defStyle); }

    @TargetApi(21)
    public ContextualActionToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) { super(context, attrs, defStyleAttr, defStyleRes); }

    public void toggle() {
        actionVisible = !actionVisible;

        // Below HONEYCOMB_MR1 View.animate() is not used, so the two visibilities are swapped
        // instantly with no slide.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            actionToolbar.setVisibility(actionVisible ? View.VISIBLE : View.GONE);
            toolbar.setVisibility(actionVisible ? View.GONE : View.VISIBLE);
        } else {
            // slide the action toolbar in from above, or back up out of view
            actionToolbar.animate()
                    .translationY(actionVisible ? 0 : -actionToolbar.getHeight())
                    .setDuration(getResources().getInteger(
                            android.R.integer.config_shortAnimTime))
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Both toolbars are visible during the slide, so the normal toolbar
                            // stays in place underneath the moving action toolbar.
                            toolbar.setVisibility(View.VISIBLE);
                            actionToolbar.setVisibility(View.VISIBLE);

                            if (actionVisible) {
                                // When showing, the action toolbar is first placed one full height
                                // above its resting place and slides down to 0; e.g. a height of
                                // 56 starts it at -56.
                                actionToolbar.setTranslationY(-actionToolbar.getHeight());
                            }
                        }

                        @Override public void onAnimationCancel(Animator animation) { }
                        @Override public void onAnimationRepeat(Animator animation) { }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the slide, whichever toolbar is out of view becomes GONE,
                            // leaving only one visible.
                            if (actionVisible) {
                                toolbar.setVisibility(View.GONE);
                            } else {
                                actionToolbar.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    @Override public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A third child is rejected before it is attached, so the two roles can't be disturbed.
        if (getChildCount() >= 2) throw new IllegalStateException("Can't add more than 2 views to a ContextualActionToolbar");

        super.addView(child, index, params);

        // This runs once, when the second child arrives; child index 0 becomes the normal toolbar
        // and index 1 the action toolbar, and each must be a Toolbar or the cast fails.
        if (getChildCount() == 2) initChildToolbars();
    }

    private void initChildToolbars() {
        toolbar = (Toolbar) getChildAt(0);
        actionToolbar = (Toolbar) getChildAt(1);

        // This initial state matches actionVisible being false.
        actionToolbar.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
    }

}
