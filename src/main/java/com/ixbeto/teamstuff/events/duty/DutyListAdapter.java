/*
 * Builds list rows for duties, each showing the duty's name, the assignee's name and a profile
 * photo. A row is inflated from event_duty_item only when no view is recycled. Its ViewHolder is
 * kept as the view's tag, so a reused convertView keeps its bound views and skips the lookup.
 */
package com.ixbeto.teamstuff.events.duty;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Duty;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;

public class DutyListAdapter extends ArrayAdapter<Duty> {

    protected DutyListAdapter() {
        super(null, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_duty_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Duty duty = getItem(position);

        // With a member, the name is the nickname followed by the parent names in parentheses when
        // there are any. For example, nickname "Sam" with parent names "Alex and Kim" gives "Sam
        // (Alex and Kim)".
        String name;
        if (duty.member != null) {
            String parentNames = duty.member.getParentNames();
            name = duty.member.nickname + (TextUtils.isEmpty(parentNames) ? "" : (" (" + parentNames + ")"));
            viewHolder.dutyAssigneeImage.setImageSource(duty.member);
        } else {
            // With no member, the row shows the translated "none" text, and the image loader is
            // given a null URL in place of a member photo.
            name = TranslationManager.getInstance(parent.getContext()).getString(R.string.none, new Object[0]);
            viewHolder.dutyAssigneeImage.getImageLoader().loadUrl(null);
        }

        viewHolder.dutyName.setText(duty.name);
        viewHolder.dutyAssignee.setText(name);
        return convertView;
    }

    /**
     * ButterKnife.bind fills the three annotated fields from the row view.
     */
    protected class ViewHolder {
        @BindView(R.id.about_player)
        TRTextView dutyName;

        @BindView(R.id.player_name)
        TRTextView dutyAssignee;

        @BindView(R.id.image_loader)
        ProfilePhotoView dutyAssigneeImage;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
