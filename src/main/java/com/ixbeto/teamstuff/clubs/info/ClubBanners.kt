/*
 * Hosts the club info list. onCreateView hands the club and this fragment to ClubInfoAdapter,
 * which calls back here for taps on email, phone, website and sponsors. Each contact tap does
 * nothing when the club or that detail is missing; otherwise it passes the tap to the matching
 * action listener.
 */
package com.ixbeto.teamstuff.clubs.info

import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.actions.EmailClickListener
import com.ixbeto.teamstuff.actions.LinkClickListener
import com.ixbeto.teamstuff.actions.PhoneClickListener
import com.ixbeto.teamstuff.model.Club
import com.ixbeto.teamstuff.model.Sponsor

/**
 * The club's info tab: its banners and address on a map header, its contact details and sponsors.
 */
class ClubBanners : Fragment(), ClubInfoAdapter.ClubInfoListener {

    companion object helper {
        private const val clubKey = "ARG_CLUB"

        fun newInstance(club: Club?): ClubBanners = ClubBanners().apply {
            arguments = Bundle().apply { putParcelable(clubKey, club) }
        }

        /** The banner image URLs worth showing: none for a missing list, and no blank ones. */
        fun bannersFor(bannerUrls: List<String>?): List<String> = bannerUrls.orEmpty().filter { it.isNotBlank() }
    }

    val club: Club? by lazy { arguments?.getParcelable<Club>(clubKey) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_club_info, container, false)
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        // context!! throws when the fragment has no context; the adapter gets club as it is read
        // now, which may be null.
        recycler.adapter = ClubInfoAdapter(context!!, inflater, childFragmentManager, recycler, club, this)
        return view
    }

    override fun onEmailClick(v: View) {
        club?.publicEmail?.let { EmailClickListener(context, it).onClick(v) }
    }

    override fun onPhoneClick(v: View) {
        club?.phoneNumber?.let { PhoneClickListener(context, it).onClick(v) }
    }

    override fun onWebsiteClick(v: View) {
        club?.url?.let { LinkClickListener(context, it).onClick(v) }
    }

    /** Sponsors carry no link, so a tap shows the sponsor's full description. */
    override fun onSponsorClick(v: View, sponsor: Sponsor) {
        // A null listener on the positive button means a tap only dismisses the dialog; the button
        // text comes from TranslationManager rather than plain resources.
        AlertDialog.Builder(context)
                .setTitle(sponsor.name)
                .setMessage(sponsor.description)
                .setPositiveButton(TranslationManager.getInstance(context).getString(R.string.ok), null)
                .show()
    }
}
