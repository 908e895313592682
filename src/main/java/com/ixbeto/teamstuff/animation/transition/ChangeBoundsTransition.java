/*
 * Adds a clip-bounds animation to the framework bounds transition. The start capture records the
 * anchor's rectangle in the target's coordinates, and the end capture records the target's full
 * area. createAnimator then animates the view's clip between the two, and a listener removes the
 * clip when the animation ends. When the anchor is not inside the target, the clip starts from the
 * target's whole area.
 */
package com.ixbeto.teamstuff.animation.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.RectEvaluator;
import android.annotation.TargetApi;
import android.graphics.Rect;
import android.transition.ChangeBounds;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

/**
 * A bounds change that grows its target out of an anchor view inside it: the target's visible
 * area starts as the anchor's rectangle and opens to the target's full size.
 */
@TargetApi(21)
public class ChangeBoundsTransition extends ChangeBounds {

    private static final String PROP_CLIP = "teamstuff:changeBoundsTransition:clip";

    private final View anchor;

    public ChangeBoundsTransition(View anchor) {
        this.anchor = anchor;
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        super.captureStartValues(transitionValues);
        transitionValues.values.put(PROP_CLIP, anchorBounds(transitionValues.view));
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        super.captureEndValues(transitionValues);
        View view = transitionValues.view;
        transitionValues.values.put(PROP_CLIP, new Rect(0, 0, view.getWidth(), view.getHeight()));
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if (endValues == null) {
            return super.createAnimator(sceneRoot, startValues, endValues);
        }
        final View view = endValues.view;
        // A view with no start state takes its start clip from the anchor as it is laid out now.
        Rect from = startValues != null ? (Rect) startValues.values.get(PROP_CLIP) : anchorBounds(view);
        Rect to = (Rect) endValues.values.get(PROP_CLIP);
        // Equal rectangles leave nothing to clip, for example no anchor inside and an unchanged
        // size, so the plain bounds animator is used.
        if (from == null || to == null || from.equals(to)) {
            return super.createAnimator(sceneRoot, startValues, endValues);
        }
        // The clip is set before the animator runs so the first frame is already clipped; on this
        // path only the clip animator is returned, and super's bounds animator is not created.
        view.setClipBounds(from);
        // RectEvaluator interpolates each edge: from (20,300,120,340) to (0,0,400,800) is
        // (10,150,260,570) halfway.
        ObjectAnimator animator = ObjectAnimator.ofObject(view, "clipBounds", new RectEvaluator(), from, to);
        animator.addListener(new ClearClipListener(view));
        return animator;
    }

    /**
     * The anchor's rectangle in the view's own coordinates, or the whole view when the anchor is
     * not inside it.
     */
    private Rect anchorBounds(View view) {
        Rect bounds = new Rect();
        anchor.getDrawingRect(bounds);
        // getDrawingRect gives the anchor's rectangle in its own coordinates;
        // offsetDescendantRectToMyCoords adds every offset up to the view, which needs the anchor
        // to be its descendant, hence the check.
        if (view instanceof ViewGroup && anchor != view && isDescendant((ViewGroup) view, anchor)) {
            ((ViewGroup) view).offsetDescendantRectToMyCoords(anchor, bounds);
            return bounds;
        }
        return new Rect(0, 0, view.getWidth(), view.getHeight());
    }

    private static boolean isDescendant(ViewGroup group, View child) {
        // Walks up the parents until one is the group, or until the chain reaches a parent that is
        // not a View or is null.
        for (Object parent = child.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == group) {
                return true;
            }
        }
        return false;
    }

    private static final class ClearClipListener extends AnimatorListenerAdapter {
        private final View view;

        ClearClipListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.setClipBounds(null);
        }
    }
}
