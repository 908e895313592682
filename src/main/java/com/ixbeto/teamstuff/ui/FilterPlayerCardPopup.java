/*
 * Drop-down "view by" menu for choosing how player cards are filtered. The constructor adds one
 * row per requested FilterType. Each row is tagged with its type and shares one click listener,
 * which reports the type to OnFilterSelectedListener and closes the popup. The FilterType enum
 * supplies each row's label and icon. showAsDropDown centres the notch under the anchor after
 * layout and keeps the anchor selected until dismissal; showAsDropDownWithHeight sets the notch
 * height first.
 */
package com.ixbeto.teamstuff.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.dialog.ScrollListenerPopupWindow;

import java.util.EnumSet;

public class FilterPlayerCardPopup extends ScrollListenerPopupWindow {
    public enum FilterType {
        FILTER_TYPE_PLAYERS, FILTER_TYPE_PLAYER_NUMBERS, FILTER_TYPE_PARENTS, FILTER_TYPE_ADMINS;

        /**
         * ALL holds every constant, so COUNT is 4.
         */
        public static final EnumSet<FilterType> ALL = EnumSet.allOf(FilterType.class);
        public static final int COUNT = FilterType.ALL.size();

        public int getLabelResource() {
            switch (this) {
                case FILTER_TYPE_PARENTS:
                    return R.string.parents;

                case FILTER_TYPE_PLAYERS:
                    return R.string.players;

                case FILTER_TYPE_PLAYER_NUMBERS:
                    return R.string.player_number;

                // FILTER_TYPE_ADMINS and any unlisted value both get the player label.
                default:
                case FILTER_TYPE_ADMINS:
                    return R.string.player;
            }
        }

        public int getIconResource() {
            switch (this) {
                // FILTER_TYPE_ADMINS has no case of its own, so it falls to the default and gets
                // the players icon.
                default:
                case FILTER_TYPE_PLAYERS:
                    return R.drawable.ic_action_filter_player;

                case FILTER_TYPE_PLAYER_NUMBERS:
                    return R.drawable.ic_action_filter_number;

                case FILTER_TYPE_PARENTS:
                    return R.drawable.ic_action_filter_parents;
            }
        }

        @Override
        public String toString() {
            switch (this) {
                case FILTER_TYPE_PLAYERS:
                    return "Players";

                case FILTER_TYPE_PARENTS:
                    return "Parents";

                case FILTER_TYPE_PLAYER_NUMBERS:
                    return "Player Numbers";

                // FILTER_TYPE_ADMINS reaches the default and returns its enum name.
                default:
                    return super.toString();
            }
        }
    }

    private OnFilterSelectedListener listener;
    /**
     * Shared by every row; the clicked row's tag says which filter it stands for.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // A tag that is not a FilterType throws here. The error is logged, the listener is
                // not called and the popup stays open.
                FilterType filterType = (FilterType) view.getTag();
                // With no listener set, the popup still dismisses.
                if (listener != null) {
                    listener.onFilterSelected(filterType);
                }
                dismiss();
            } catch (ClassCastException exception) {
                Log.e("FilterPlayerCardPopup", exception.getMessage());
            }
        }
    };

    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public FilterPlayerCardPopup(Activity activity, EnumSet<FilterType> filterTypes, OnFilterSelectedListener listener) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.popup_window, null);

        LinearLayout itemContainer = (LinearLayout) rootView.findViewById(R.id.popup_spinner_content);

        // Rows always appear in the order players, numbers, parents, whatever order the set has.
        // FILTER_TYPE_ADMINS never gets a row, and an empty set leaves only the title.
        if (filterTypes.contains(FilterType.FILTER_TYPE_PLAYERS)) {
            itemContainer.addView(createItemView(inflater, FilterType.FILTER_TYPE_PLAYERS));
        }
        if (filterTypes.contains(FilterType.FILTER_TYPE_PLAYER_NUMBERS)) {
            itemContainer.addView(createItemView(inflater, FilterType.FILTER_TYPE_PLAYER_NUMBERS));
        }
        if (filterTypes.contains(FilterType.FILTER_TYPE_PARENTS)) {
            itemContainer.addView(createItemView(inflater, FilterType.FILTER_TYPE_PARENTS));
        }

        TRTextView title = (TRTextView) rootView.findViewById(R.id.popup_spinner_title);
        title.setFormattedText(R.string.view_by);

        setContentView(rootView);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setListener(listener);
    }

    /**
     * Builds one enabled row from popup_spinner_item with the type's label and icon. The row is
     * tagged with the type so itemClickListener can tell the rows apart.
     */
    private View createItemView(LayoutInflater inflater, FilterType filterType) {
        View itemContainer = inflater.inflate(R.layout.popup_spinner_item, null);
        itemContainer.setEnabled(true);

        TRTextView title = (TRTextView) itemContainer.findViewById(R.id.popup_spinner_item_title);
        title.setFormattedText(filterType.getLabelResource());
        title.setEnabled(true);

        ImageView imageView = (ImageView) itemContainer.findViewById(R.id.popup_spinner_item_icon);
        imageView.setImageResource(filterType.getIconResource());
        imageView.setEnabled(true);

        itemContainer.setTag(filterType);
        itemContainer.setOnClickListener(itemClickListener);

        return itemContainer;
    }

    /**
     * Sets the notch's layout height before the window is shown, so the new height takes effect
     * for this showing.
     */
    public void showAsDropDownWithHeight(View anchor, int xoff, int yoff, int height, boolean transparentWhenScroll) {
        View notch = getContentView().findViewById(R.id.notch);
        notch.getLayoutParams().height = height;
        showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(final View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);

        final View notch = getContentView().findViewById(R.id.notch);
        // Runs after layout, when screen positions are known. The left padding is the anchor
        // centre minus the popup's left edge minus half the notch width. For example, an anchor at
        // 200 that is 60 wide has its centre at 230; with the popup at 150 and a 20-pixel notch,
        // the padding is 70.
        getContentView().post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                int[] popupLocation = new int[2];
                anchor.getLocationOnScreen(location);
                getContentView().getLocationOnScreen(popupLocation);
                int popupCenter = location[0] + anchor.getWidth() / 2;
                notch.setPadding(popupCenter - popupLocation[0] - notch.getWidth() / 2, 0, 0, 0);
            }
        });

        // The anchor stays selected while the popup is open. The dismiss listener clears it and
        // replaces any earlier listener.
        anchor.setSelected(true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setSelected(false);
            }
        });
    }

    /**
     * Receives the chosen FilterType; the popup dismisses right after the call.
     */
    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterType filterType);
    }
}
