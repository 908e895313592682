/*
 * Compound view that shows a map image for an address, with an optional tap-to-show toggle and an
 * optional directions action. The constructor inflates the map layout, reads the MapView
 * attributes, wires MapToggleClickListener and DirectionsClickListener onto the inflated views,
 * and then adds the content to this frame. setLocation stores the address and label, starts a
 * MapImageLoader on the flipper and passes both to the directions listener when one exists.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.actions.DirectionsClickListener;
import com.ixbeto.teamstuff.actions.MapToggleClickListener;
import com.ixbeto.teamstuff.util.MapImageLoader;

public class MapView extends FrameLayout {

    protected final TranslationManager mapProvider;
    protected final TRTextView showMapButton;
    protected final ViewFlipper mapFlipper;
    protected final ImageView mapFailedView;
    protected String address;
    protected String label;
    private DirectionsClickListener directionsListener;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mapProvider = TranslationManager.getInstance(context);
        // Inflated without a parent and added only at the end of the constructor, after the
        // attributes have been applied.
        View content = View.inflate(context, R.layout.map_view, null);
        showMapButton = (TRTextView) content.findViewById(R.id.show_map);
        mapFlipper = (ViewFlipper) content.findViewById(R.id.map_flipper);
        mapFailedView = (ImageView) content.findViewById(R.id.loading_map_failed_admin);

        // In the layout editor the attributes are not read, so no location, toggle or directions
        // listener is set.
        if (!content.isInEditMode()) {
            final TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.MapView);
            try {

                // Attribute indexes: 0 is the label, 1 the address, 2 the directions flag and 3
                // the collapsible-map flag; both flags default to true.
                final String address = ar.getString(1);
                final String label = ar.getString(0);
                if (!TextUtils.isEmpty(address)) {
                    // This runs before directionsListener exists, so the address and label reach
                    // the listener only through the this.address and this.label copies made below.
                    setLocation(address, label);
                }

                // When the flag is true, the map starts hidden behind the show-map button, which
                // toggles the flipper; when it is false, the button is hidden and the map is
                // shown.
                if (ar.getBoolean(3, true)) {
                    showMapButton.setOnClickListener(new MapToggleClickListener(mapFlipper, showMapButton));
                    showMapButton.setFormattedText(R.string.show_map);
                    showMapButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            0, R.drawable.arrowsmall_down_selector, 0);
                    mapFlipper.setVisibility(View.GONE);
                } else {
                    //Make the show map button gone
                    // the map is shown
                    showMapButton.setVisibility(View.GONE);
                    mapFlipper.setVisibility(View.VISIBLE);
                }

                if (ar.getBoolean(2, true)) {
                    directionsListener = new DirectionsClickListener(getContext());
                    if (!TextUtils.isEmpty(address)) {
                        directionsListener.setLabel(this.label);
                        directionsListener.setLocation(this.address);
                    }
                    // Tapping either the map image or the directions view triggers the same
                    // directions listener.
                    mapFlipper.findViewById(R.id.map).setOnClickListener(directionsListener);
                    mapFlipper.findViewById(R.id.map_directions).setOnClickListener(directionsListener);
                } else {
                    mapFlipper.findViewById(R.id.map_directions).setVisibility(View.GONE);
                }
            } finally {
                ar.recycle();
            }
        }
        addView(content);
    }

    public void setLocation(String address, String label) {
        this.label = label;
        this.address = address;
        // Each call starts a new loader for the given address.
        new MapImageLoader(getContext(), mapFlipper, this.address).show();

        if (directionsListener != null) {
            directionsListener.setLabel(label);
            directionsListener.setLocation(address);
        }
    }

    public void setMapNotFoundDrawable(int resId) {
        mapFailedView.setImageResource(resId);
    }

}
