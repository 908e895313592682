/*
 * Drop-down popup offering two event kinds, game and training, that opens
 * CreateOrEditEventActivity for the chosen kind. The constructor fills a list with
 * EventTypeAdapter rows. It wires a click that builds the intent from the team, event and date
 * fields and then dismisses the popup. showAsDropDown shows the window, centres its notch under
 * the anchor once laid out, and keeps the anchor selected until dismissal.
 */
package com.ixbeto.teamstuff.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.events.CreateOrEditEventActivity;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.ui.dialog.ScrollListenerPopupWindow;
import com.ixbeto.teamstuff.util.ActivityNavigator;

import java.util.Date;

public class EventTypePopup extends ScrollListenerPopupWindow {

    /**
     * team, date and event are sent as intent extras with whatever values they hold when a row is
     * clicked.
     */
    private Team team;
    private Date date;
    private Event event;

    public EventTypePopup(final Activity activity) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.popup_window_list, null);

        ListView listView = (ListView) rootView.findViewById(R.id.popup_spinner_content);
        listView.setAdapter(new EventTypeAdapter(activity));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, CreateOrEditEventActivity.class);
                // Row 0 is game and row 1 is training, matching EventTypeAdapter, so "event_type"
                // is true only for training.
                intent.putExtra("event_type", position == 1);
                intent.putExtra("event_team", team);
                intent.putExtra("event_data", event);
                intent.putExtra("date_data", date);

                // Starts the editor for a result with request code 6010, sliding it in from the
                // bottom while the current screen fades out. The popup is dismissed right after.
                ActivityNavigator.startForResult(activity,
                        intent,
                        false,
                        false,
                        R.anim.abc_slide_in_bottom,
                        R.anim.abc_fade_out,
                        6010);

                dismiss();
            }
        });

        setContentView(rootView);

        // The transparent background lets only the inflated layout show. Together with
        // outside-touchable and focusable, it lets a touch outside the window close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    @Override
    public void showAsDropDown(final View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);

        final View notch = getContentView().findViewById(R.id.notch);
        // Posted so it runs after the window is laid out, when screen positions and the notch
        // width are known. The notch's left padding is the anchor's centre minus the popup's left
        // edge minus half the notch width. For example, an anchor at x=100 that is 40 wide has its
        // centre at 120; with the popup at 80 and a 16-pixel notch, the padding is 120-80-8=32.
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

        // The anchor shows as selected while the popup is open. The dismiss listener clears that
        // state and replaces any listener set earlier.
        anchor.setSelected(true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setSelected(false);
            }
        });
    }

    /**
     * Fixed two-row adapter; getItem and getItemId both return the position itself.
     */
    public static class EventTypeAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public EventTypeAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            // Reuses a recycled row when one is given. Title and icon are set on every call, so a
            // reused row still shows the right kind.
            View retview = (view == null) ? (this.inflater.inflate(R.layout.popup_spinner_item, null)) : view;
            TRTextView title = (TRTextView) retview.findViewById(R.id.popup_spinner_item_title);
            title.setFormattedText(titleResource(i));
            ImageView icon = (ImageView) retview.findViewById(R.id.popup_spinner_item_icon);
            icon.setImageResource(iconResource(i));

            // The last row's padding is replaced by only 2 pixels at the bottom, and its other
            // sides become 0.
            if (i == getCount() - 1) {
                retview.setPadding(0, 0, 0, 2);
            }

            return retview;
        }

        private int titleResource(int position) {
            return (position == 0) ? R.string.game : R.string.training;
        }

        private int iconResource(int position) {
            return (position == 0) ? R.drawable.ic_game : R.drawable.ic_training;
        }
    }
}
