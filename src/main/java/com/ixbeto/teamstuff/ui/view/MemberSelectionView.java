/*
 * Shows a member's profile photo that switches between a selected and an unselected look, for rows
 * where several members can be picked. init inflates the layout and styles the bubble once: a
 * light-blue check icon, hidden, with a grey border on the photo. After that, toggleSelected only
 * swaps the border colour and the bubble's visibility and flips a private flag. isSelected reports
 * that flag rather than the View's own selected state.
 */
package com.ixbeto.teamstuff.ui.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;

/**
 * View displaying a roster entry, used in rows that allow multiple selection
 */
public class MemberSelectionView extends FrameLayout {

    private ProfileDrawee profilePhoto;
    private FontIconView profileBubble;
    /**
     * Starts false to match the grey border and hidden bubble that init sets up.
     */
    private boolean selected = false;

    public MemberSelectionView(Context context) {
        super(context);
        init(context);
    }

    public MemberSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemberSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ProfileDrawee getProfilePhoto() {
        return profilePhoto;
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_member_selection, this, true);
        profilePhoto = (ProfileDrawee) findViewById(R.id.memberSelectionProfilePhoto);
        profileBubble = (FontIconView) findViewById(R.id.memberSelectionProfilePhotoBubble);

        profileBubble.setVisibility(GONE);
        profileBubble.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_xsmall));
        ViewCompat.setBackgroundTintList(profileBubble, getResources().getColorStateList(R.color.teamstuff_lightblue));
        profileBubble.setText(R.string.ic_coming);
        profilePhoto.setBorderColorResource(R.color.teamstuff_grey_disabled);
    }

    /**
     * setSelected is not overridden, so calling it does not change what this returns.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public void toggleSelected()
    {
        // Each branch sets the border, the bubble and the flag together, so the look always
        // matches isSelected.
        if (selected)
        {
            profilePhoto.setBorderColorResource(R.color.teamstuff_grey_disabled);
            profileBubble.setVisibility(GONE);
            selected = false;
        }
        else
        {
            profilePhoto.setBorderColorResource(R.color.teamstuff_lightblue);
            profileBubble.setVisibility(VISIBLE);
            selected = true;
        }
    }
}
