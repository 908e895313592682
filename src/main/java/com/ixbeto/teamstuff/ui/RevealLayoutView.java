/*
 * Shows and hides the child at index 1 when the child at index 2, or the frame itself, is clicked.
 * Showing and hiding use a circular reveal centred on the button, plus a fade and slide of the
 * hidden view's own children. addView accepts three children and wires the click listeners when
 * the third arrives. The attributes read in init give the starting open state and the slide axis.
 * openDrawer and closeDrawer start the enabled animations and then set drawerOpen at once, so the
 * field holds the target state while animations still run. AnimationListener callbacks report when
 * those animations start and end.
 */
package com.ixbeto.teamstuff.ui;

import com.ixbeto.teamstuff.R;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;


public class RevealLayoutView extends FrameLayout {
    /**
     * Child 1 is the view that hides and shows; child 2 is the button that toggles it.
     */
    public static final int HIDDEN_VIEW_INDEX = 1;

    /**
     * Starts from attribute index 1. It changes at the end of openDrawer or closeDrawer, before
     * any animation has finished.
     */
    private boolean drawerOpen = false;
    private boolean visibilityGoneOnHide = false;

    /**
     * 0 slides children horizontally and 1 vertically. Any other value leaves translation alone,
     * and getRevealOffset returns 0 for it.
     */
    private int direction;
    /**
     * When true, clicks on the frame itself are ignored, while the button still toggles.
     */
    private boolean containerClickBlocked = false;

    private OnRevealClickListener revealClickListener;

    private View hiddenView;

    //extra config for developers
    private boolean enableAnimateViewgroups = true;
    private boolean enableAnimateReveal = true;

    /**
     * Gates both click listeners; calling toggle or openDrawer directly ignores it.
     */
    private boolean revealClickEnabled = true;

    private AnimationListener animationListener;

    public interface OnRevealClickListener {
        void onRevealClick(RevealLayoutView me, boolean drawerOpen);
    }

    public interface AnimationListener {

        void onCollapseStart(long duration);

        void onCollapsed();

        void onExpandStart(long duration);

        void onExpanded();
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public boolean isRevealClickEnabled() {
        return revealClickEnabled;
    }

    public void setRevealClickEnabled(boolean enabled) {
        revealClickEnabled = enabled;
    }

    public void setVisibilityGoneOnHide(boolean visibilityGoneOnHide) {
        this.visibilityGoneOnHide = visibilityGoneOnHide;
    }

    public void setEnableAnimateReveal(boolean enableAnimateReveal) {
        this.enableAnimateReveal = enableAnimateReveal;
    }

    public void setEnableAnimateViewgroups(boolean enableAnimateViewgroups) {
        this.enableAnimateViewgroups = enableAnimateViewgroups;
    }

    public RevealLayoutView(Context context) {
        this(context, null);
    }

    public RevealLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // Index 1 is the initial open state (default closed) and index 0 is the direction (default
        // 0).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RevealLayoutView, 0, 0);
        drawerOpen = a.getBoolean(1, false);
        direction = a.getInt(0, 0);
        a.recycle();
    }

    protected void setupClickListeners() {
        // Runs only after the third child is added, so indices 1 and 2 exist. The initial
        // visibility follows drawerOpen and whatever visibilityGoneOnHide is at that moment.
        hiddenView = getChildAt(1);
        hiddenView.setVisibility(drawerOpen ? VISIBLE : visibilityGoneOnHide ? GONE : INVISIBLE);

        View revealButton = getChildAt(2);
        // Button clicks do not check containerClickBlocked.
        revealButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRevealClickEnabled()) {
                    toggle();
                    if (revealClickListener != null) {
                        // Receives drawerOpen after toggle, so the listener sees the new target
                        // state.
                        revealClickListener.onRevealClick(RevealLayoutView.this, drawerOpen);
                    }
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRevealClickEnabled() && !containerClickBlocked) {
                    toggle();
                    if (revealClickListener != null) {
                        revealClickListener.onRevealClick(RevealLayoutView.this, drawerOpen);
                    }
                }
            }
        });
    }

    /**
     * Offset along the direction axis between the centre of from and the leading edge of to.
     * Horizontal: from spanning 0..200 has centre 100, and to.left 40 gives 60. Vertically the
     * same applies with top and bottom: the centre minus to.top. Any other direction gives 0.
     */
    private int getRevealOffset(View from, View to, int direction) {
        int finalOffsetPx = 0;
        if (direction == 0) {
            final int fullOffsetX = (from.getLeft() + from.getRight()) / 2;
            finalOffsetPx = fullOffsetX - to.getLeft();
        } else if (direction == 1) {
            final int fullOffsetY = (from.getTop() + from.getBottom()) / 2;
            finalOffsetPx = fullOffsetY - to.getTop();
        }
        return finalOffsetPx;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's other addView overloads route to this one, so inflated children are counted
        // too. The third child triggers listener setup, and a fourth throws.
        int childCount = getChildCount();
        if (childCount < 3) {
            super.addView(child, index, params);
            if (getChildCount() == 3) {
                //setup click listeners when all views are added
                setupClickListeners();
            }
        } else {
            throw new IllegalStateException("Can't add more than 2 views to a RevealLayoutView");
        }
    }

    public boolean getDrawerState() {
        return drawerOpen;
    }

    public void toggle() {
        toggleDrawer(true);
    }

    public void toggleDrawer(boolean animated) {
        if (drawerOpen) {
            closeDrawer(animated);
        } else {
            openDrawer(animated);
        }
    }

    /**
     * drawerOpen is set after the animations start but before they end. animateViewGroupChildren's
     * end listener reads it to decide whether the children end up enabled.
     */
    public void openDrawer(boolean animated) {
        if (animated) {

            if (enableAnimateViewgroups) {
                animateViewGroupChildren(false);
            }

            if (enableAnimateReveal) {
                animateCircularReveal(false);
            } else {
                applyVisibility(false);
            }

        } else {
            applyVisibility(false);
        }

        drawerOpen = true;
    }

    /**
     * Mirrors openDrawer with the hide direction; drawerOpen becomes false immediately.
     */
    public void closeDrawer(boolean animated) {
        if (animated) {
            if (enableAnimateViewgroups) {
                animateViewGroupChildren(true);
            }
            if (enableAnimateReveal) {
                animateCircularReveal(true);
            } else {
                applyVisibility(true);
            }
        } else {
            applyVisibility(true);
        }

        drawerOpen = false;
    }

    private void applyVisibility(boolean hide) {
        // Hiding uses GONE or INVISIBLE depending on visibilityGoneOnHide. The callbacks follow
        // the same pairing as the reveal animator: showing reports onCollapsed and hiding reports
        // onExpanded.
        getChildAt(1).setVisibility(hide ? (visibilityGoneOnHide ? GONE : INVISIBLE) : VISIBLE);

        if (animationListener != null) {
            if (!hide)
                animationListener.onCollapsed();
            else
                animationListener.onExpanded();
        }
    }

    private void animateCircularReveal(final boolean hide) {
        final View revealButton = getChildAt(2);
        final View hiddenView = getChildAt(1);

        // The centre of the reveal button, in this frame's coordinates, is used as the circle's
        // centre.
        final int centerX = (revealButton.getLeft() + revealButton.getRight()) / 2;
        final int centerY = (revealButton.getTop() + revealButton.getBottom()) / 2;

        if (Build.VERSION.SDK_INT >= 21) {

            //get max amount
            int finalRadius = Math.max(hiddenView.getWidth() + centerX, hiddenView.getHeight() + centerY);

            //make sure start animation is from the visible part, or else start from 0
            int startRadius = Math.max(revealButton.getWidth(), revealButton.getHeight()) / 2;

            // If the button's and the hidden view's hit rectangles do not overlap, the circle
            // grows from a point instead.
            if (!rectsIntersect(hiddenView, revealButton)) startRadius = 0;

            // Hiding swaps the radii, so the circle shrinks from finalRadius to startRadius.
            Animator anim = ViewAnimationUtils.createCircularReveal(
                    hiddenView,
                    centerX,
                    centerY,
                    hide ? finalRadius : startRadius,
                    hide ? startRadius : finalRadius);

            anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            anim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // The view must be visible for a showing reveal to be seen; when hiding, it is
                    // already visible.
                    hiddenView.setVisibility(VISIBLE);

                    if (animationListener != null) {
                        if (!hide)
                            animationListener.onCollapseStart(animation.getDuration());
                        else
                            animationListener.onExpandStart(animation.getDuration());
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The final visibility is applied only when the animation ends, so a hidden
                    // view stays on screen while its circle shrinks.
                    hiddenView.setVisibility(!hide ? VISIBLE
                            : (visibilityGoneOnHide ? GONE : INVISIBLE));

                    if (animationListener != null) {
                        if (!hide)
                            animationListener.onCollapsed();
                        else
                            animationListener.onExpanded();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            anim.start();
        } else {
            // Below API 21 there is no circular reveal, so visibility changes at once.
            applyVisibility(hide);
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(13)
    private void animateViewGroupChildren(final boolean closing) {
        final View revealButton = getChildAt(2);
        final View hiddenView = getChildAt(1);

        // Only a ViewGroup hidden view on API 13 or later gets per-child animation; otherwise this
        // does nothing.
        if (Build.VERSION.SDK_INT >= 13 && hiddenView instanceof ViewGroup) {

            ViewGroup viewGroup = (ViewGroup) hiddenView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                final View child = viewGroup.getChildAt(i);

                if (direction == 0) {
                    // Opening places each child at the hidden view's centre along the axis,
                    // transparent, and animates it to no offset and full alpha. Closing starts
                    // from no offset and full alpha, and moves toward the button's centre while
                    // fading out.
                    child.setTranslationX(closing ? 0 : getRevealOffset(hiddenView, child, direction));
                } else if (1 == direction) {
                    child.setTranslationY(closing ? 0 : getRevealOffset(hiddenView, child, direction));
                }
                child.setAlpha(closing ? 1 : 0);

                child.animate()
                        .alpha(closing ? 0 : 1)
                        .translationX(closing && 0 == direction ? getRevealOffset(revealButton, child, direction) : 0)
                        .translationY(closing && 1 == direction ? getRevealOffset(revealButton, child, direction) : 0)
                        .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Children are disabled while moving so they cannot be clicked
                                // mid-animation.
                                child.setEnabled(false);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // drawerOpen already holds the target state, so children end
                                // enabled only when the drawer was opened.
                                child.setEnabled(drawerOpen);
                            }
                        });
            }
        }
    }

    private boolean rectsIntersect(View v1, View v2) {
        Rect r1 = new Rect();
        Rect r2 = new Rect();
        v1.getHitRect(r1);
        v2.getHitRect(r2);
        // Both hit rectangles are in the parent's coordinates. Rect.intersect returns whether they
        // overlap and narrows r1, which is a discarded local.
        return r1.intersect(r2);
    }

    public void setOnRevealClickListener(OnRevealClickListener onRevealClickListener) {
        revealClickListener = onRevealClickListener;
    }

}
