/*
 * Shows a roster member's profile photo with a coloured border and a small icon bubble, both
 * reflecting that member's attendance status. Each constructor inflates the layout into this frame
 * and caches the photo and bubble views. bind then passes the entry's status to setStatus, which
 * picks a colour, an icon string and a text size, and loads the member's photo. setStatus casts
 * the photo loader's image view to CircleImageView, so the inflated layout must supply that type.
 */
package com.ixbeto.teamstuff.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.image.CircleImageView;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;

/**
 * View used to display the attendance status of a member in the roster
 */

public class MemberAttendanceView extends FrameLayout {

    private ProfilePhotoView profilePhoto;
    private FontIconView profileBubble;

    public MemberAttendanceView(Context context) {
        super(context);
        init(context);
    }

    public MemberAttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemberAttendanceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ProfilePhotoView getProfilePhoto() {
        return profilePhoto;
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_member_attendance, this, true);
        profilePhoto = (ProfilePhotoView) findViewById(R.id.memberAttendanceProfilePhoto);
        profileBubble = (FontIconView) findViewById(R.id.memberAttendanceProfilePhotoBubble);
    }

    public void setStatus(int status) {
        // Status 1 gives green with the coming icon, 0 gives red with the close icon, and 2 gives
        // grey with the same close icon. -1 and any other value fall to orange with the
        // unconfirmed icon at the larger xxsmall size.
        int colorResource, iconResource, iconSize;

        if (status == 1) {
            colorResource = R.color.teamstuff_green;
            iconResource = R.string.ic_coming;
            iconSize = R.dimen.text_size_xxxsmall;
        } else if (status == 0) {
            colorResource = R.color.teamstuff_red;
            iconResource = R.string.ic_notcoming_close;
            iconSize = R.dimen.text_size_xxxsmall;
        } else if (status == 2) {
            colorResource = R.color.background_grey;
            iconResource = R.string.ic_notcoming_close;
            iconSize = R.dimen.text_size_xxxsmall;
        } else if (status == -1) {
            colorResource = R.color.teamstuff_orange;
            iconResource = R.string.ic_unconfirmed;
            iconSize = R.dimen.text_size_xxsmall;
        } else {
            colorResource = R.color.teamstuff_orange;
            iconResource = R.string.ic_unconfirmed;
            iconSize = R.dimen.text_size_xxsmall;
        }

        ((CircleImageView)profilePhoto.getImageLoader().getImageView()).setBorderColorResource(colorResource);
        // The border and the bubble tint use the same colour resource, so the two always match for
        // a given status.
        ViewCompat.setBackgroundTintList(profileBubble, getResources().getColorStateList(colorResource));
        // getDimension already returns pixels, so the size is applied in px units to avoid scaling
        // it a second time.
        profileBubble.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(iconSize));
        profileBubble.setText(iconResource);
    }

    public void bind(RosterEntry entry) {
        setStatus(entry.getAttendanceStatus());
        // A null member leaves the photo source as it was, and only the status styling changes.
        if (entry.member != null) {
            profilePhoto.setImageSource(entry.member);
        }
    }

    public void setDrawable(Drawable drawable) {
        // The loader is switched to its child at index 1 before the drawable is set, so the image
        // shows rather than whichever child was displayed.
        profilePhoto.getImageLoader().setDisplayedChild(1);
        profilePhoto.getImageLoader().getImageView().setImageDrawable(drawable);
    }
}
