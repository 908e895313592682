/*
 * Shows saved locations and place-autocomplete predictions in a RecyclerView, followed by one
 * trailing "add" row. Callers fill the list returned by getLocations. Each entry is a Pair3 whose
 * first value is a saved Location and whose second is a prediction. onBindViewHolder picks a bind
 * method by row type, and each bind method fills the shared item_location views and sends clicks
 * to the LocationAdapterListener given at construction. The add row's wording depends on whether
 * any entries exist and on the selectionAllowed flag.
 */
package com.ixbeto.teamstuff.location;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.data.Location;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.RecyclerView.PlaceholderViewHolder;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;
import com.ixbeto.teamstuff.util.Pair3;
import com.google.android.libraries.places.compat.AutocompletePrediction;

import java.util.ArrayList;
import java.util.List;

public final class LocationAdapter extends RecyclerView.Adapter<PlaceholderViewHolder> {
    /**
     * View type of the trailing add row. It has to differ from locationViewType, which keeps its
     * default of 0.
     */
    private final int addViewType = 1;
    private final LocationAdapterListener listener;
    private final boolean selectionAllowed;
    /**
     * Never assigned, so every location or prediction row uses view type 0.
     */
    private int locationViewType;

    /**
     * Callbacks fired from row clicks; which one fires depends on what the row was bound to.
     */
    public interface LocationAdapterListener {
        void onPredictionClicked(AutocompletePrediction prediction);

        void onLocationSelected(Location location);

        void onLocationEditClicked(Location location);

        void onAddClicked();
    }

    /**
     * An entry with both values null binds nothing, so its row keeps whatever a recycled holder
     * last showed.
     */
    private final List<Pair3<Location, AutocompletePrediction>> locations;

    public LocationAdapter(LocationAdapterListener listener, boolean selectionAllowed) {
        this.listener = listener;
        this.selectionAllowed = selectionAllowed;
        locations = new ArrayList<>();
    }

    /**
     * Returns the live list rather than a copy, so callers edit the adapter's data directly and
     * must notify it afterwards.
     */
    public final List<Pair3<Location, AutocompletePrediction>> getLocations() {
        return locations;
    }

    public final int getAddRowCount() {
        return 1;
    }

    @Override
    public int getItemCount() {
        // Example: three entries give four rows, with positions 0 to 2 for entries and 3 for the
        // add row; an empty list still gives the single add row.
        return locations.size() + getAddRowCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the list of locations show the "add" row
        return (position < 0 || locations.size() <= position) ?
                addViewType :
                locationViewType;
    }

    @Override
    public PlaceholderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // item_location is used for location rows and item_location_add for every other type; a
        // null parent yields a holder with a null view.
        return (viewType == locationViewType) ?
                new PlaceholderViewHolder(parent != null ? ViewExtensionsKt.inflateView(parent, R.layout.item_location, false) : null) :
                new PlaceholderViewHolder(parent != null ? ViewExtensionsKt.inflateView(parent, R.layout.item_location_add, false) : null);
    }

    @Override
    public void onBindViewHolder(PlaceholderViewHolder holder, final int position) {
        // Recomputes the type from the position, so the same bounds check decides both the layout
        // and the binding.
        int viewType = getItemViewType(position);
        if (viewType == locationViewType) {
            // When both values are set, the saved location is shown and the prediction is ignored.
            final Pair3<Location, AutocompletePrediction> pair = locations.get(position);
            if (pair.getFirst() != null) {
                bindLocation(holder, pair.getFirst(), listener);
            } else if (pair.getSecond() != null) {
                bindPrediction(holder, pair.getSecond(), listener);
            }
        } else if (viewType == addViewType) {
            // hasResults is true as soon as one entry exists, whether it is a location or a
            // prediction.
            bindAddRow(holder, !locations.isEmpty(), listener);
        }
    }

    /**
     * Binds a prediction row: sight icon, primary and secondary text, no edit icon, and a row
     * click that reports the prediction.
     */
    private void bindPrediction(PlaceholderViewHolder holder, final AutocompletePrediction prediction, final LocationAdapterListener callback) {
        FontIconView locationIcon = (FontIconView) holder.itemView.findViewById(R.id.locationIcon);
        if (locationIcon != null) {
            locationIcon.setText(R.string.ic_sight);
        }
        TRTextView locationTitle = (TRTextView) holder.itemView.findViewById(R.id.locationTitle);
        if (locationTitle != null) {
            locationTitle.setText(prediction.getPrimaryText(null));
        }
        TRTextView locationDescription = (TRTextView) holder.itemView.findViewById(R.id.locationDescription);
        if (locationDescription != null) {
            locationDescription.setText(prediction.getSecondaryText(null));
            // Reads the text back from the view for the blank check; a missing or whitespace-only
            // secondary text hides the line.
            CharSequence description = locationDescription.getText();
            ViewExtensionsKt.setVisibleOrGone(locationDescription, description != null && !StringsKt.isBlank(description));
        }
        FontIconView locationEditIcon = (FontIconView) holder.itemView.findViewById(R.id.locationEditIcon);
        if (locationEditIcon != null) {
            // Hidden explicitly because a recycled holder last bound as a saved location would
            // still show the edit icon.
            ViewExtensionsKt.setVisibleOrGone(locationEditIcon, false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onPredictionClicked(prediction);
            }
        });
    }

    /**
     * Binds a saved-location row: location icon, name, address, and a visible edit icon. A row
     * click selects the location and an edit-icon click asks to edit it.
     */
    private void bindLocation(PlaceholderViewHolder holder, final Location location, final LocationAdapterListener callback) {
        FontIconView locationIcon = (FontIconView) holder.itemView.findViewById(R.id.locationIcon);
        if (locationIcon != null) {
            locationIcon.setText(R.string.ic_location);
        }
        TRTextView locationTitle = (TRTextView) holder.itemView.findViewById(R.id.locationTitle);
        if (locationTitle != null) {
            locationTitle.setText(location.getLocationName());
        }
        TRTextView locationDescription = (TRTextView) holder.itemView.findViewById(R.id.locationDescription);
        if (locationDescription != null) {
            locationDescription.setText(location.getAddress());
            CharSequence description = locationDescription.getText();
            // An address that is null or only whitespace collapses the description line.
            ViewExtensionsKt.setVisibleOrGone(locationDescription, description != null && !StringsKt.isBlank(description));
        }
        FontIconView locationEditIcon = (FontIconView) holder.itemView.findViewById(R.id.locationEditIcon);
        if (locationEditIcon != null) {
            ViewExtensionsKt.setVisibleOrGone(locationEditIcon, true);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onLocationSelected(location);
            }
        });
        // The edit listener is set only here. A holder later rebound as a prediction keeps it, but
        // its icon is hidden there.
        if (locationEditIcon != null) {
            locationEditIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onLocationEditClicked(location);
                }
            });
        }
    }

    /**
     * Title choice: any entries give location_no_more_results; an empty list gives
     * location_no_address when selection is allowed and location_no_results otherwise.
     */
    private void bindAddRow(PlaceholderViewHolder holder, boolean hasResults, final LocationAdapterListener callback) {
        TRTextView addLocationTitle = (TRTextView) holder.itemView.findViewById(R.id.addLocationTitle);
        if (addLocationTitle != null) {
            addLocationTitle.setFormattedText(hasResults ? R.string.location_no_more_results :
                    selectionAllowed ? R.string.location_no_address : R.string.location_no_results);
        }
        // The subtitle is set only when selection is allowed; otherwise the layout's own subtitle
        // text stays.
        if (selectionAllowed) {
            TRTextView addLocationSubtitle = (TRTextView) holder.itemView.findViewById(R.id.addLocationSubtitle);
            if (addLocationSubtitle != null) {
                addLocationSubtitle.setFormattedText(R.string.select_no_location);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onAddClicked();
            }
        });
    }
}
