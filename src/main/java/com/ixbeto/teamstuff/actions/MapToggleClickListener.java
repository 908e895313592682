/*
 * Shows or hides a map held in a ViewFlipper on each click, flipping a boolean that starts
 * collapsed. The label is kept in step with it: expanded shows the flipper with the "hide" text
 * and an up arrow, and collapsed hides it with the "show" text and a down arrow.
 */
package com.ixbeto.teamstuff.actions;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ViewFlipper;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.TRTextView;

public final class MapToggleClickListener implements View.OnClickListener {

    /**
     * Starts false, so the first click expands; the flipper's starting visibility in the layout
     * has to match, or the label text and arrow will be out of step with the map.
     */
    protected boolean expanded = false;
    private final ViewFlipper flipper;
    private final TRTextView mapLabel;

    public MapToggleClickListener(@NonNull final ViewFlipper flipper,
                                  @NonNull final TRTextView mapLabel) {
        this.flipper = flipper;
        this.mapLabel = mapLabel;
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        if(expanded) {
            mapLabel.setFormattedText(R.string.hide_map);
            mapLabel.setCompoundDrawablesWithIntrinsicBounds(0,
                    0,
                    R.drawable.arrowsmall_up_selector,
                    0);
            flipper.setVisibility(View.VISIBLE);
        } else {
            mapLabel.setFormattedText(R.string.show_map);
            mapLabel.setCompoundDrawablesWithIntrinsicBounds(0,
                    0,
                    R.drawable.arrowsmall_down_selector,
                    0);
            // GONE rather than INVISIBLE, so the collapsed map takes no layout space.
            flipper.setVisibility(View.GONE);
        }
    }
}
