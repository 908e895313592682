package com.ixbeto.teamstuff.ui

import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.actions.DirectionsClickListener
import com.ixbeto.teamstuff.ui.RecyclerView.StickyHeaderAdapter

/**
 * Sticky list header: the banner images, shown in turn every rotationMillis while rotating, above
 * the place (pin, title, details, address). A tap on the place opens directions to the address.
 */
class BannerViewHolder(
        private var banners: List<String>,
        private var info: BannerInfo,
        private val fragmentManager: FragmentManager?,
        container: StickyHeaderAdapter.ClippingLayout,
        private val pinRes: Int = R.drawable.ic_map_pin_team
) : StickyHeaderAdapter.StickyHeaderViewHolder(container) {

    data class BannerInfo(val title: String?, val details: String?, val address: String?, val locationData: String?)

    private val handler = Handler(Looper.getMainLooper())
    private var bannerIndex = 0
    private val rotation = object : Runnable {
        override fun run() {
            bannerIndex++
            showBanner()
            handler.postDelayed(this, rotationMillis)
        }
    }

    init {
        bind()
    }

    fun bind() = bind(banners, info)

    fun bind(banners: List<String>, info: BannerInfo) {
        this.banners = banners
        this.info = info
        showBanner()
        itemView.findViewById<ImageView>(R.id.bannerPin)?.setImageResource(pinRes)
        setText(R.id.bannerTitle, info.title)
        setText(R.id.bannerDetails, info.details)
        setText(R.id.bannerAddress, info.address)
        val place = itemView.findViewById<View>(R.id.bannerLocation)
        val target = if (info.address.isNullOrBlank()) info.locationData else info.address
        place?.setOnClickListener(if (target.isNullOrBlank()) null else DirectionsClickListener(itemView.context, target, info.title))
    }

    fun startRotation() {
        stopRotation()
        if (banners.size > 1) handler.postDelayed(rotation, rotationMillis)
    }

    fun stopRotation() = handler.removeCallbacks(rotation)

    fun recycle() = stopRotation()

    private fun showBanner() {
        val image = itemView.findViewById<SimpleDraweeView>(R.id.bannerImage) ?: return
        image.visibility = if (banners.isEmpty()) View.GONE else View.VISIBLE
        if (banners.isNotEmpty()) image.setImageURI(banners[bannerIndex % banners.size])
    }

    private fun setText(id: Int, text: String?) {
        val view = itemView.findViewById<TextView>(id) ?: return
        view.text = text
        view.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    companion object FACTORY {
        private const val rotationMillis = 5000L

        fun create(parent: ViewGroup?): StickyHeaderAdapter.ClippingLayout {
            val inflater = LayoutInflater.from(parent!!.context)
            return StickyHeaderAdapter.StickyHeaderViewHolder.wrapInContainer(inflater.inflate(R.layout.view_banner, parent, false), true)
        }
    }
}
