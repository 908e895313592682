package com.ixbeto.teamstuff.ui.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import java.io.Serializable

/**
 * One page per tip, each inflated from layoutRes: an image (tipImage), a title (tipTitle) and a
 * text (tipText).
 */
class TipPagerAdapter(fm: FragmentManager, private val items: List<TipItem>, private val layoutRes: Int) : FragmentStatePagerAdapter(fm) {

    /**
     * A tip from resources; title and text given as strings win over the resource ids.
     */
    data class TipItem(val imageRes: Int, val titleRes: Int, val title: String? = null, val textRes: Int = 0, val text: String? = null) : Serializable

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Fragment = TipFragment().apply {
        arguments = Bundle().apply {
            putInt(TipFragment.layoutKey, layoutRes)
            putSerializable(TipFragment.itemKey, items[position])
        }
    }

    class TipFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val args = arguments ?: return null
            val item = args.getSerializable(itemKey) as TipItem
            val view = inflater.inflate(args.getInt(layoutKey), container, false)
            val lang = TranslationManager.getInstance(context)
            if (item.imageRes != 0) view.findViewById<ImageView>(R.id.tipImage)?.setImageResource(item.imageRes)
            view.findViewById<TextView>(R.id.tipTitle)?.text = item.title ?: if (item.titleRes != 0) lang.getString(item.titleRes) else null
            view.findViewById<TextView>(R.id.tipText)?.text = item.text ?: if (item.textRes != 0) lang.getString(item.textRes) else null
            return view
        }

        companion object {
            const val layoutKey = "ARG_LAYOUT"
            const val itemKey = "ARG_TIP_ITEM"
        }
    }
}
