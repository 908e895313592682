/*
 * Hosts a TransformImageView and a FixedCropOverlayView inflated from one layout, and keeps both
 * aligned to a square crop area centred in the view. Crop settings come from XML attributes and
 * are pushed to the overlay once it exists. Each measure pass recomputes the square from the
 * smaller side and cropViewRatio and hands it to both children. Callers read back the loaded URI
 * and the crop bounds in bitmap coordinates.
 */
package com.ixbeto.teamstuff.ui.image.cropping;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.image.LoadedDrawable;
import com.ixbeto.teamstuff.ui.image.TransformImageView;
import com.ixbeto.teamstuff.util.UriDrawableLoader;

/**
 * Crop view
 */
public class CropImageView extends FrameLayout {

    private TransformImageView imageView;
    private FixedCropOverlayView overlayView;

    private boolean guidelinesEnabled;
    private Uri loadedImageUri;
    private CropShape cropShape;
    private float cropViewRatio;
    private int viewHeight;
    private int viewWidth;
    /**
     * The overlay stores these same objects rather than copies, so each set() in onMeasure changes
     * what it draws next.
     */
    private RectF viewViewport = new RectF();
    private RectF imageViewport = new RectF();

    private int degreesRotated = 0;

    /**
     * Maps the integer shape attribute to an enum by position: 0 gives RECTANGLE and 1 gives OVAL;
     * any other value makes the array access throw.
     */
    private static final CropShape[] shapes = new CropShape[]{
        CropShape.RECTANGLE,
        CropShape.OVAL
    };

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read before initView, which passes guidelinesEnabled and cropShape on to the overlay.
        TypedArray ta =
            context.obtainStyledAttributes(attrs, R.styleable.CropImageView, 0, 0);
        try {
            guidelinesEnabled = ta.getBoolean(6, true);
            cropShape = shapes[ta.getInt(2, 0)];
            cropViewRatio = ta.getFraction(3, 1, 1, 0.75f);
        } finally {
            ta.recycle();
        }

        initView(context);
    }

    private void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.crop_image_view, this, true);
        imageView = (TransformImageView) v.findViewById(R.id.ImageView_image);
        overlayView = (FixedCropOverlayView) v.findViewById(R.id.CropOverlayView);

        overlayView.setInitialAttributeValues(guidelinesEnabled);
        overlayView.setCropShape(cropShape);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sizes are taken from the specs whatever their mode, so an AT_MOST or UNSPECIFIED spec
        // still sets the viewport from its size value.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        int imgViewSize;
        // Worked example: a 1080 by 1920 spec with ratio 0.75 picks the width and gives an 810 px
        // side, left 135 and top 555, so imageViewport becomes (135, 555, 945, 1365), a square
        // centred in the view.
        if (viewWidth < viewHeight) {
            imgViewSize = (int)(viewWidth * cropViewRatio);
        } else {
            imgViewSize = (int)(viewHeight * cropViewRatio);
        }

        int imgViewLeft = (viewWidth - imgViewSize) / 2;
        int imgViewTop = (viewHeight - imgViewSize) / 2;
        viewViewport.set(0, 0, viewWidth, viewHeight);
        overlayView.setViewViewport(viewViewport);

        imageViewport.set(imgViewLeft, imgViewTop, viewWidth - imgViewLeft, viewHeight - imgViewTop);
        overlayView.setImageViewport(imageViewport);
        imageView.setBoundContraints(imageViewport);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Pins the layout params to the last spec size once it is known; setLayoutParams is called
        // only when they differ, because it requests another layout.
        if (viewWidth > 0 && viewHeight > 0) {
            ViewGroup.LayoutParams layout = getLayoutParams();
            if (layout.width != viewWidth || layout.height != viewHeight) {
                layout.width = viewWidth;
                layout.height = viewHeight;
                setLayoutParams(layout);
            }
        }
    }

    /**
     * Gets the crop window's current shape setting.
     *
     * @return the crop shape
     */
    public CropShape getCropShape() {
        return cropShape;
    }

    /**
     * Sets whether guidelines are drawn.
     *
     * @param enabled whether guidelines are enabled
     */
    public void setGuidelines(boolean enabled) {
        // Only the overlay stores this flag; the guidelinesEnabled field here keeps the XML value.
        overlayView.setGuidelines(enabled);
    }

    /**
     * Sets the ratio at which the crop view should sit within the
     * entire available view.
     *
     * @param ratio float that determines the ratio of the image
     * view within the entire view
     */
    public void setCropViewRatio(float ratio) {
        // Stored only; it takes effect at the next onMeasure, the one place the ratio is read.
        this.cropViewRatio = ratio;
    }

    /**
     * Sets the crop window's current shape setting.
     *
     * @param cropShape new crop window shape
     */
    public void setCropShape(CropShape cropShape) {
        if (cropShape != this.cropShape) {
            this.cropShape = cropShape;
            overlayView.setCropShape(cropShape);
        }
    }

    /**
     * Sets the given image to crop
     *
     * @param uri the drawable uri to crop
     */
    public void setImageUri(Uri uri) throws RuntimeException{
        // The URI is recorded only after loading returns, so if loadDrawable throws,
        // getLoadedImageUri keeps the previous value.
        LoadedDrawable loader = UriDrawableLoader.loadDrawable(getContext(), uri, imageView);
        this.loadedImageUri = uri;

        imageView.setImageDrawable(loader);
    }

    /////////////////
    // Save / Restore // region
    /////////////////

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        // Wraps the superclass state under a key so onRestoreInstanceState can unwrap it; the
        // rotation count is stored alongside it.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("DEGREES_ROTATED", degreesRotated);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /////////////////
    // Getters // region
    /////////////////

    /**
     * Gets the crop window's bitmap based bounds.
     *
     * @return the clip bounds as an integer rect
     */
    public Rect getBitmapClipBounds() {
        Rect clipBounds = new Rect();
        RectF bounds = imageView.getBitmapClipBounds();
        // Float bounds are cast to int, which truncates toward zero: 10.9 becomes 10 and -0.5
        // becomes 0.
        clipBounds.set((int)bounds.left, (int)bounds.top,
            (int)bounds.right, (int)bounds.bottom);
        return clipBounds;
    }

    public Uri getLoadedImageUri() {
        return loadedImageUri;
    }
}
