/*
 * Extends the photo view with a centred text overlay, and picks what to show from the kind of item
 * it is given. A member without a photo URL shows the first letter of the nickname over a dark
 * gray fill. A member with a photo URL, or a team, loads that URL. An invitation shows a member
 * icon drawable. A null item clears the image, and any other source falls back to PhotoView's URI
 * handling. Every branch except the fallback sets the overlay text's visibility.
 */
package com.ixbeto.teamstuff.ui.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.TeamInvitation;
import com.ixbeto.teamstuff.ui.animation.IconDrawable;

public class ProfilePhotoView extends PhotoView {

    /**
     * Must stay without a field initializer: init() assigns it while the PhotoView constructor
     * runs, before this class's initializers, and an initializer would then overwrite it.
     */
    protected TextView overlayText;

    // init() is already run once through the PhotoView constructors.
    public ProfilePhotoView(Context context) {
        super(context);
    }

    public ProfilePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfilePhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProfilePhotoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // The loader and the overlay icon are added by the parent first, so the text view added
        // below comes last and draws on top of both.
        super.init(context, attrs);
        // Index 3 is read from R.styleable.ProfilePhotoView, so it depends on that array's
        // order.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProfilePhotoView, 0, 0);
        final boolean showText = attributes.getBoolean(3, false);

        overlayText = new TextView(context, attrs);

        if (showText) {
            final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            overlayText.setLayoutParams(params);
            overlayText.setVisibility(View.VISIBLE);
        } else {
            overlayText.setVisibility(View.GONE);
        }

        attributes.recycle();

        addView(overlayText);
    }

    /**
     * Sets the image to match the item.
     *
     * @param item The item to display an image for.
     */
    @Override
    public void setImageSource(final ImageSource item) {
        if (item == null) {
            imageLoader.loadUrl(null);
            overlayText.setVisibility(View.GONE);
        } else if (item instanceof Member) {
            final Member user = (Member) item;
            overlayText.setTypeface(Typeface.DEFAULT);

            if (TextUtils.isEmpty(user.getPhotoUrl())) {
                overlayText.setVisibility(View.VISIBLE);
                // Uses the first character of the nickname as an initial in place of the photo.
                overlayText.setText(user.nickname.substring(0, 1));
                // Skips URL loading, shows the loader's child 1 and fills its image view with dark
                // gray as the backdrop for the initial.
                imageLoader.setDisplayedChild(1);
                imageLoader.getImageView().setImageResource(R.color.teamstuff_darkgray);
            } else {
                overlayText.setVisibility(View.GONE);
                imageLoader.loadUrl(user.getPhotoUrl());
            }

        } else if (item instanceof TeamInvitation) {
            // The overlay text is hidden for invitations.
            overlayText.setVisibility(View.GONE);
            imageLoader.setDisplayedChild(1);
            // The invitation icon is set directly as a drawable, so no URL is loaded.
            imageLoader.getImageView().setImageDrawable(new IconDrawable(getContext(), R.string.ic_member, R.color.white, R.dimen.text_size_medium));
        } else if (item instanceof Team) {
            final Team team = (Team) item;
            overlayText.setVisibility(View.GONE);
            imageLoader.loadUrl(team.logoMediumUrl);
        } else {
            // Plain ImageSource items get PhotoView's handling, which also hides the overlay icon
            // when the URI is non-empty; the overlay text keeps whatever visibility it had.
            super.setImageSource(item);
        }
    }

    public TextView getOverlayText() {
        return overlayText;
    }

}
