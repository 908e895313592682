/*
 * Shows a circular Fresco profile image with text layered on top, stacking three full-size
 * children in a FrameLayout: the drawee at the bottom, then a centered overlay FontIconView, then
 * a small bottom-aligned icon FontIconView that starts hidden. A ProfileImageSource is fed either
 * straight to the drawee or through a pipeline request with a postprocessor, and both paths
 * refresh the overlay text from the same source. With the context-only constructor no children are
 * created, so the nullable fields stay null and every setter does nothing through its safe calls.
 */
package com.ixbeto.teamstuff.ui.image

import android.annotation.TargetApi
import android.content.Context
import android.net.Uri
import android.os.Build
import android.support.annotation.ColorRes
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.util.ProfileImageSource
import com.ixbeto.teamstuff.util.setPaddingBottom
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeController
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.imagepipeline.request.Postprocessor

class ProfileDrawee : FrameLayout {
    var draweeView: SimpleDraweeView? = null
    var iconText: FontIconView? = null
    var overlayText: FontIconView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context, attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context,
            attrs, defStyleAttr, defStyleRes) {
        initViews(context, attrs)
    }

    /**
     * Children are added in drawing order, so later addView calls paint the texts over the image;
     * attrs go to each child, so XML attributes meant for the drawee or the font view reach them
     * too.
     */
    private fun initViews(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProfileDrawee, 0, 0)
        val newDraweeText = FontIconView(context, attrs)
        newDraweeText.layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
        newDraweeText.gravity = Gravity.CENTER
        overlayText = newDraweeText

        val newIconText = FontIconView(context, attrs)
        // The dimension resource is already in pixels, so COMPLEX_UNIT_PX keeps it from being
        // scaled a second time.
        newIconText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                newIconText.resources.getDimension(R.dimen.font_icon_xxsmall))
        newIconText.setTextColor(newIconText.resources.getColor(R.color.silver))
        newIconText.setPaddingBottom(
                newIconText.resources.getDimensionPixelSize(R.dimen.list_padding))
        newIconText.layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
        newIconText.gravity = Gravity.BOTTOM or Gravity.CENTER
        newIconText.setVisibleOrGone(false)
        iconText = newIconText

        val newDraweeView = SimpleDraweeView(context, attrs)
        newDraweeView.layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        }
        // Keeps any rounding params already parsed from attrs, such as a border, and only forces
        // circle mode; when none exist, fresh circle params are created.
        newDraweeView.hierarchy?.let { it.roundingParams = it.roundingParams?.setRoundAsCircle(true) ?: RoundingParams.asCircle() }
        draweeView = newDraweeView

        typedArray.recycle()
        addView(newDraweeView)
        addView(newDraweeText)
        addView(newIconText)
    }

    fun setBorderColorResource(@ColorRes colorRes: Int) {
        draweeView?.hierarchy?.apply {
            // The params object is changed in place and then assigned back, because the hierarchy
            // applies rounding only when its setter runs; if the hierarchy has no params, null is
            // assigned.
            val params = draweeView?.hierarchy?.roundingParams?.apply {
                setBorderColor(resources.getColor(colorRes))
            }
            roundingParams = params
        }
    }

    fun setBorderWidth(width: Float) {
        draweeView?.hierarchy?.apply {
            // Same read, change and reassign steps as setBorderColorResource, with the width given
            // in pixels.
            val params = draweeView?.hierarchy?.roundingParams?.apply {
                setBorderWidth(width)
            }
            roundingParams = params
        }
    }

    fun setOverlayText(text: String?) {
        overlayText?.setText(text)
    }

    private fun updateOverlayText(item: ProfileImageSource?) {
        setOverlayText(item?.getDraweeImageText(context))
    }

    fun setImageItem(item: ProfileImageSource?) {
        draweeView?.setImageURI(item?.getDraweeImageUri())
        updateOverlayText(item)
    }

    /**
     * Builds its own image request so the postprocessor runs on the decoded image; passing the old
     * controller lets Fresco reuse it instead of allocating a new one.
     */
    fun setImageItemWithRequest(item: ProfileImageSource?, postprocessor: Postprocessor?) {
        val imageUri = item?.getDraweeImageUri() ?: ""
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUri))
                .setPostprocessor(postprocessor)
                .build()
        val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(draweeView?.controller)
                .build() as PipelineDraweeController
        draweeView?.controller = controller
        updateOverlayText(item)
    }
}
