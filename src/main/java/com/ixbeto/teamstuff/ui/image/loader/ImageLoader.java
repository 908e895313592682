/*
 * Switches between a small progress bar at child 0 and an image view at child 1 while the
 * Universal Image Loader singleton fetches a URL into the image view. The view registers itself as
 * the load listener, flips the displayed child in each callback and then forwards the event to an
 * optional external listener. An empty URL or a failed load shows the default drawable instead.
 * Subclasses change the image view through createImageView and the attributes through
 * obtainAttributes.
 */
package com.ixbeto.teamstuff.ui.image.loader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.ixbeto.teamstuff.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Displays an ImageView for an image loaded with a
 * {@link com.nostra13.universalimageloader.core.ImageLoader}
 */
public class ImageLoader extends ViewSwitcher
    implements ImageLoadingListener {

    protected ImageView imageView;
    protected int defaultImageResource;
    protected String loadableUrl;
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    protected ImageLoadingListener loadingListener;

    public ImageLoader(Context context) {
        super(context);
        init(context, null);
    }

    public ImageLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(lp);
        // The progress bar must be added first: createImageView inserts at index 1, which throws
        // unless a child already exists at index 0.
        addView(progressBar, 0);

        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Called from the constructor, so an override runs before the subclass's own field
        // initialisers; it must set imageView, which the lines below use.
        createImageView(context, attrs);

        TypedArray attributes = obtainAttributes(context, attrs);
        // The indices address entries of the ImageLoader styleable; the default resource falls
        // back to R.drawable.no_photo and the URL to null.
        defaultImageResource = attributes.getResourceId(1, R.drawable.no_photo);
        loadableUrl = attributes.getString(0);
        imageView.setImageResource(defaultImageResource);
        attributes.recycle();
        // Edit mode shows the default image and starts no load; otherwise the progress bar shows
        // until a callback switches children.
        setDisplayedChild(0);
        if (isInEditMode()) {
            setDisplayedChild(1);
        }
        else {
            if (!TextUtils.isEmpty(loadableUrl)) {
                loadUrl(loadableUrl);
            }
            else {
                showFallback();
            }
        }
    }

    protected TypedArray obtainAttributes(Context context, AttributeSet attrs) {
        return context.obtainStyledAttributes(attrs,
            R.styleable.ImageLoader, 0, 0);
    }

    // Creates the image view at child index 1; subclasses may supply another view
    protected void createImageView(Context context, AttributeSet attrs) {
        imageView = new ImageView(context, attrs);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        imageView.setLayoutParams(lp);
        addView(imageView, 1);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void loadUrl(String url) {
        // Stored first, so getLoadableUrl reports the URL even when it is empty and the fallback
        // is shown.
        loadableUrl = url;
        if (TextUtils.isEmpty(loadableUrl)) {
            showFallback();
        }
        else {
            // Passes this view as the ImageLoadingListener callback, so the methods below switch
            // children and then forward to loadingListener.
            imageLoader.displayImage(loadableUrl, imageView, this);
        }
    }

    private void showFallback() {
        // Drops any pending display for imageView before the default image is set, then reports a
        // cancel with a null URI.
        imageLoader.cancelDisplayTask(imageView);
        imageView.setImageResource(defaultImageResource);
        setDisplayedChild(1);
        if (loadingListener != null) {
            loadingListener.onLoadingCancelled(null, imageView);
        }
    }

    public int getDefaultImageResource() {
        return defaultImageResource;
    }

    public void setDefaultImageResource(int defaultImageResource) {
        this.defaultImageResource = defaultImageResource;
        // Reloads the current URL, so with an empty URL the new default shows at once, and
        // otherwise a fresh load starts.
        loadUrl(loadableUrl);
    }

    public String getLoadableUrl() {
        return loadableUrl;
    }

    /**
     * Sets the url without loading it
     */
    public void setLoadableUrl(String loadableUrl) {
        this.loadableUrl = loadableUrl;
    }

    public ImageLoadingListener getImageLoadingListener() {
        return loadingListener;
    }

    public void setImageLoadingListener(ImageLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Shows the progress bar while the library loads.
        setDisplayedChild(0);
        if (loadingListener != null) {
            loadingListener.onLoadingStarted(imageUri, view);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // showFallback already calls loadingListener.onLoadingCancelled with a null URI. On this
        // path the listener is therefore called twice, onLoadingCancelled first.
        showFallback();
        if (loadingListener != null) {
            loadingListener.onLoadingFailed(imageUri, view, failReason);
        }

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Success and cancel both show the image child, and only then reach the external listener.
        setDisplayedChild(1);
        if (loadingListener != null) {
            loadingListener.onLoadingComplete(imageUri, view, loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        setDisplayedChild(1);
        if (loadingListener != null) {
            loadingListener.onLoadingCancelled(imageUri, view);
        }
    }
}
