package com.ixbeto.teamstuff.ui.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.image.loader.CircleImageLoader;

/**
 * Shows an image loaded from an URI with an optional overlay icon.
 */
public class PhotoView extends FrameLayout {

    protected CircleImageLoader imageLoader;
    protected ImageView overlayIcon;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Called from every constructor, so an override runs before the subclass's own field
     * initializers. An initializer there would overwrite what init set.
     */
    protected void init(Context context, AttributeSet attrs) {
        imageLoader = new CircleImageLoader(context, attrs);

        // Attributes are read by index into R.styleable.PhotoView, so reordering that array
        // changes which value each index reads.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PhotoView, 0, 0);
        final boolean showIcon = a.getBoolean(2, false);
        int overlayWidth = (int) a.getDimension(1, 0);
        int overlayHeight = (int) a.getDimension(0, 0);
        // The TypedArray must be recycled only after every value has been read.
        a.recycle();

        overlayIcon = new ImageView(context, attrs);
        overlayIcon.setImageResource(R.drawable.ic_action_photo);
        // setAlpha(float) exists only from Honeycomb on. On older versions the icon stays opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            overlayIcon.setAlpha(0.6f);
        }
        // Missing dimensions default to 0, which gives the icon zero size.
        LayoutParams params = new LayoutParams(overlayWidth, overlayHeight);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        overlayIcon.setLayoutParams(params);

        if (showIcon) {
            overlayIcon.setVisibility(View.VISIBLE);
        } else {
            overlayIcon.setVisibility(View.INVISIBLE);
        }

        // Children added later draw on top, so the icon overlays the image.
        addView(imageLoader);
        addView(overlayIcon);
    }

    /**
     * Sets the image to the one at the given URI.
     *
     * @param imageUri The Uri of the image to be applied.
     */
    public void loadImage(String imageUri) {
        imageLoader.loadUrl(imageUri);
    }

    /**
     * Sets the image to match the item.
     *
     * @param item The item to display an image for.
     */
    public void setImageSource(final ImageSource item) {
        // check if we have a valid photo url
        if (item != null && !TextUtils.isEmpty(item.getImageUri())) {
            imageLoader.loadUrl(item.getImageUri());
            // The icon is hidden as GONE, and this method never shows it again.
            overlayIcon.setVisibility(View.GONE);
        } else {
            // A null item or an empty URI loads null. The icon's visibility is left unchanged.
            imageLoader.loadUrl(null);
        }
    }

    public CircleImageLoader getImageLoader() {
        return imageLoader;
    }

    public ImageView getOverlayIcon() {
        return overlayIcon;
    }

    /**
     * Interface to be implemented by an object that contains an image.
     */
    public interface ImageSource {
        /**
         * The Uri of the image.
         */
        String getImageUri();
    }

}
