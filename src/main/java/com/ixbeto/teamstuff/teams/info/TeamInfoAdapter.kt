/*
 * Feeds a sticky-header RecyclerView with a team's profile. Position 0 is a banner, followed by
 * optional club, league and info rows, then a contact row, an optional resources section (section
 * header, one row per resource, footer), and finally a TeamViewHolder row bound to the team. Every
 * position is recomputed from teamDetails on each call through a chain of count functions, each
 * building on the one before, so getItemViewType, getItemCount and bindItem agree without cached
 * state. createItem picks a layout per view type and bindItem dispatches to the bind helpers,
 * which route taps to the optional TeamInfoListener.
 */
package com.ixbeto.teamstuff.teams.info

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixbeto.teamstuff.TeamstuffLinks
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.event.TeamDetails
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.model.TeamResource
import com.ixbeto.teamstuff.teams.TeamResourceHelper
import com.ixbeto.teamstuff.ui.BannerViewHolder
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.RecyclerView.HeaderViewHolder
import com.ixbeto.teamstuff.ui.RecyclerView.PlaceholderViewHolder
import com.ixbeto.teamstuff.ui.RecyclerView.StickyHeaderAdapter
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.ViewHelpers
import com.ixbeto.teamstuff.util.inflateView
import com.ixbeto.teamstuff.util.setVisibleOrGone

/**
 * The layout is derived from teamDetails alone. childFragmentManager is only handed to the banner
 * header, and listener may be null, in which case every row tap does nothing.
 */
class TeamInfoAdapter(
        teamDetails: TeamDetails,
        recycler: RecyclerView,
        private val childFragmentManager: FragmentManager,
        val listener: TeamInfoListener?
) : StickyHeaderAdapter(recycler) {

    /**
     * Receives taps from the rows, one method per kind of row. String arguments come straight from
     * Team fields, except the email, which bindContactRow builds from the alias.
     */
    interface TeamInfoListener {
        fun onAddResourceClicked()
        fun onTeamSelected(team: Team)
        fun onResourceClicked(resource: TeamResource?)
        fun onClubClicked(clubId: String)
        fun onGamesPageClicked(url: String)
        fun onWebsiteClicked(url: String)
        fun onPhoneClicked(phone: String)
        fun onEmailClicked(email: String)
    }

    /**
     * Reassigning forces a full rebind. Positions are recomputed from this value on every call, so
     * there is no layout cache to invalidate.
     */
    var teamDetails: TeamDetails = teamDetails
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Either 0 or 1: the club row takes position 1 only when the club name is not blank.
     */
    fun clubRowCount(): Int {
        return if (teamDetails.team.clubName.isNullOrBlank()) 0 else 1
    }

    /**
     * Cumulative, not a single count: this is the league row's position, and it equals
     * clubRowCount() when there is no league. With both a club and a league it is 2.
     */
    fun leagueRowCount(): Int {
        return if (teamDetails.team.league == null) clubRowCount() else clubRowCount() + 1
    }

    /**
     * Also cumulative: with club, league and info it is 3, and with none of them it is 0.
     */
    fun infoRowCount(): Int {
        return if (teamDetails.team.moreInfo.isNullOrBlank()) leagueRowCount() else leagueRowCount() + 1
    }

    fun infoEndPosition() = infoRowCount()

    fun infoRange(): IntRange {
        return IntRange(infoEndPosition(), infoEndPosition())
    }

    /**
     * The contact row sits one past the info block.
     */
    fun resourcesHeaderPosition() = infoRange().last + 1

    /**
     * Gives the Resources section header position when hasResourcesToShow holds. Otherwise it
     * collapses onto the contact row position.
     */
    fun resourcesSectionEnd(): Int {
        val response = teamDetails.resources
        if (hasResourcesToShow(response?.data, teamDetails.team.isCurrentMemberAdminOfTeam())) {
            return resourcesHeaderPosition() + 1
        } else {
            return resourcesHeaderPosition()
        }
    }

    /**
     * Resource rows start right after the section header, so 3 resources with the header at 5 give
     * 6..8. An admin with an empty list gets an empty range such as 6..5. When nothing is shown,
     * the range collapses onto the contact position, which getItemViewType claims first.
     */
    fun resourcesRange(): IntRange {
        val response = teamDetails.resources
        if (hasResourcesToShow(response?.data, teamDetails.team.isCurrentMemberAdminOfTeam())) {
            return IntRange(resourcesSectionEnd() + 1, resourcesSectionEnd() + (response?.data?.size ?: 0))
        } else {
            return IntRange(resourcesHeaderPosition(), resourcesHeaderPosition())
        }
    }

    /**
     * When the section is hidden, this also collapses onto the contact position.
     */
    fun footerPosition(): Int {
        val response = teamDetails.resources
        if (hasResourcesToShow(response?.data, teamDetails.team.isCurrentMemberAdminOfTeam())) {
            return resourcesRange().last + 1
        } else {
            return resourcesHeaderPosition()
        }
    }

    fun placeholderPosition() = footerPosition() + 1

    /**
     * The resources section header, where the about tab scrolls to when opened for documents.
     */
    fun getDocumentsSectionPosition() = resourcesSectionEnd()

    /**
     * Branches are checked top to bottom and the first match wins, so when two computed positions
     * coincide the earlier type is used. With a club, a league, info and 2 resources: 1 club, 2
     * league, 3 info, 4 contact, 5 section header, 6..7 resources, 8 footer, 9 empty. With none of
     * these and no resources: 0 banner, 1 contact, 2 empty.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // ORs bit 30 into viewTypeHeader, giving a value distinct from every other type
            // constant here.
            0 -> 0x40000000 or viewTypeHeader
            clubRowCount() -> viewTypeClub
            leagueRowCount() -> viewTypeLeague
            infoRowCount() -> viewTypeInfo
            infoEndPosition() -> viewTypeWebsite
            in infoRange() -> viewTypeLink
            resourcesHeaderPosition() -> viewTypeContact
            resourcesSectionEnd() -> viewTypeSectionHeader
            in resourcesRange() -> viewTypeResource
            footerPosition() -> viewTypeResourcesFooter
            placeholderPosition() -> viewTypeEmpty
            else -> viewTypeEmpty
        }
    }

    /**
     * One past the placeholder, so the TeamViewHolder row is always last. The smallest possible
     * count is 3.
     */
    override fun getItemCount(): Int {
        return placeholderPosition() + 1
    }

    /**
     * Makes the same choice as createHeader. With a non-blank clubId, the club name goes first and
     * the address third; otherwise the address goes first. An absent address becomes an empty
     * string.
     */
    override fun bindHeader(viewHolder: StickyHeaderViewHolder, adapter: StickyHeaderAdapter?) {
        if (viewHolder is BannerViewHolder) {
            viewHolder.bind(listOf(), if (teamDetails.team.clubId?.isNotBlank() == true)
                BannerViewHolder.BannerInfo(teamDetails.team.clubName, null, teamDetails.team.address ?: "", teamDetails.team.locationData)
            else
                BannerViewHolder.BannerInfo(teamDetails.team.address ?: "", null, null, teamDetails.team.locationData)
            )
        }
    }

    /**
     * Builds the banner with the same info as bindHeader plus the child fragment manager. It uses
     * the club or team map-pin icon, again chosen by whether clubId is non-blank.
     */
    override fun createHeader(viewGroup: ViewGroup, adapter: StickyHeaderAdapter, viewType: Int): StickyHeaderViewHolder {
        return BannerViewHolder(listOf(), if (teamDetails.team.clubId?.isNotBlank() == true)
            BannerViewHolder.BannerInfo(teamDetails.team.clubName, null, teamDetails.team.address ?: "", teamDetails.team.locationData)
        else
            BannerViewHolder.BannerInfo(teamDetails.team.address ?: "", null, null, teamDetails.team.locationData), childFragmentManager, BannerViewHolder.FACTORY.create(viewGroup), if (teamDetails.team.clubId?.isNotBlank() == true)
            R.drawable.ic_map_pin_club
        else
            R.drawable.ic_map_pin_team)
    }

    /**
     * The five info-row types share one layout. Any type not listed falls through to a
     * TeamViewHolder.
     */
    override fun createItem(group: ViewGroup?, adapter: StickyHeaderAdapter?, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            viewTypeClub, viewTypeLeague, viewTypeInfo, viewTypeWebsite, viewTypeLink -> PlaceholderViewHolder(group?.inflateView(R.layout.item_team_info_row, false))
            viewTypeContact -> PlaceholderViewHolder(group?.inflateView(R.layout.item_team_info_contact, false))
            viewTypeSectionHeader -> HeaderViewHolder.FACTORY.create(group, R.layout.item_section_header)
            viewTypeResource -> PlaceholderViewHolder(group?.inflateView(R.layout.item_team_resource, false))
            viewTypeResourcesFooter -> PlaceholderViewHolder(group?.inflateView(R.layout.item_team_info_resources_footer, false))
            else -> TeamViewHolder.FACTORY.create(group)
        }
    }

    /**
     * Derives the type from the position again rather than from the holder, so it relies on the
     * same teamDetails that createItem saw.
     */
    override fun bindItem(viewHolder: RecyclerView.ViewHolder, adapter: StickyHeaderAdapter?, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            viewTypeClub -> {
                // first is true only at position 1, the row right under the banner, which gets the
                // larger top margin. The club row is clickable only when clubId is non-blank.
                bindRow(viewHolder.itemView, R.string.ic_shield, teamDetails.team.clubName, position == 1, position == itemCount, if (teamDetails.team.clubId?.isNotBlank() == true) View.OnClickListener { listener?.onClubClicked(teamDetails.team.clubId) } else null)
            }
            viewTypeLeague -> {
                bindRow(viewHolder.itemView, R.string.ic_trophy, teamDetails.team.league?.name
                        ?: "", position == 1, position == itemCount)
            }
            viewTypeInfo -> {
                bindRow(viewHolder.itemView, R.string.ic_info, teamDetails.team.moreInfo, position == 1, position == itemCount)
            }
            viewTypeWebsite -> {
                // Shows a translated label instead of the URL; the tap passes clubGamesPageUrl.
                bindRow(viewHolder.itemView, R.string.ic_website, TranslationManager.getInstance(viewHolder.itemView?.context).getString(R.string.game_score_fan_page), position == 1, position == itemCount, View.OnClickListener { listener?.onGamesPageClicked(teamDetails.team.clubGamesPageUrl) })
            }
            viewTypeLink -> {
                bindRow(viewHolder.itemView, R.string.ic_link, "", position == 1, position == itemCount, View.OnClickListener { })
            }
            viewTypeContact -> bindContactRow(viewHolder.itemView, teamDetails.team, listener, viewHolder.itemView?.context)
            viewTypeSectionHeader -> (viewHolder as? HeaderViewHolder)?.header?.setFormattedText(R.string.resources)
            // The list index is the offset from resourcesRange().first. For example, position 6
            // with a range starting at 6 binds item 0, which is also flagged as the first card
            // row.
            viewTypeResource -> bindResourceRow(viewHolder.itemView, teamDetails.resources?.data?.get(position - resourcesRange().first), position == resourcesRange().first)
            viewTypeResourcesFooter -> bindResourcesFooter(viewHolder.itemView)
            // Both the placeholder position and any unmatched position land here.
            viewTypeEmpty -> (viewHolder as? TeamViewHolder)?.bind(teamDetails.team, listener)
        }
    }

    /**
     * Banner holders get recycle() before the base class handles the holder.
     */
    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is BannerViewHolder) {
            viewHolder.recycle()
        }
        super.onViewRecycled(viewHolder)
    }

    /**
     * Styles the card bottom and shows the empty-list prompt and the personal and team upload
     * quotas.
     */
    fun bindResourcesFooter(itemView: View) {
        val preferences = Preferences.getInstance(itemView.context)

        val response = teamDetails.resources
        // The background depends on the list contents. With items, the top border shows and the
        // add-resource prompt hides; with none, the reverse.
        ViewHelpers.setBackgroundKeepPadding(itemView, TeamResourceFormatter.getResourceBackground(response?.data))

        val hasCardRadius = !TeamResourceFormatter.isListEmpty(response?.data)
        itemView.findViewById<View>(R.id.borderTop).setVisibleOrGone(hasCardRadius)
        itemView.findViewById<TRTextView>(R.id.itemTeamInfoResourcesPlaceholderText).setVisibleOrGone(TeamResourceFormatter.isListEmpty(response?.data))

        // The listener is attached even while the prompt is hidden.
        itemView.findViewById<TRTextView>(R.id.itemTeamInfoResourcesPlaceholderText).setOnClickListener {
            listener?.onAddResourceClicked()
        }

        // Personal quota values come from stored preferences, and canUploadResource decides
        // whether to show them.
        val memberLimit = preferences.uploadLimit
        val memberCount = preferences.uploadCount

        val showMemberLimit = TeamResourceFormatter.canUploadResource(preferences.isProSubscribed, teamDetails.team.isCurrentMemberAdminOfTeam(), memberLimit, memberCount)

        // When the response or its meta is missing, both values default to -1 before hasFileLimit
        // decides visibility.
        val teamLimit = response?.meta?.uploadLimit ?: -1
        val teamCount = response?.meta?.uploadCount ?: -1

        val showTeamLimit = TeamResourceFormatter.hasFileLimit(teamDetails.team.isCurrentMemberAdminOfTeam(), teamLimit, teamCount)
        itemView.findViewById<TRTextView>(R.id.itemTeamInfoResourcesPersonalLimitText)?.setVisibleOrGone(showMemberLimit)
        itemView.findViewById<TRTextView>(R.id.itemTeamInfoResourcesTeamLimitText)?.setVisibleOrGone(showTeamLimit)

        if (showMemberLimit) {
            val availableResources = TeamResourceHelper.getRemainingQuota(memberLimit, memberCount, 0)
            itemView.findViewById<TRTextView>(R.id.itemTeamInfoResourcesPersonalLimitText)?.let {
                // Both quota texts take their language from the team-limit text view.
                it.text = TeamResourceHelper.getResourcesAvailableText(itemView.findViewById<TRTextView>(R.id.itemTeamInfoResourcesTeamLimitText).lang, availableResources, memberLimit)
            }
        }

        if (showTeamLimit) {
            val availableResources = TeamResourceHelper.getRemainingTeamQuota(teamLimit, teamCount, 0, 0)
            itemView.findViewById<TRTextView>(R.id.itemTeamInfoResourcesTeamLimitText)?.let {
                it.text = TeamResourceHelper.getTeamResourcesAvailableText(itemView.findViewById<TRTextView>(R.id.itemTeamInfoResourcesTeamLimitText).lang, availableResources, teamLimit)
            }
        }
    }

    /**
     * The first resource row gets a rounded-top white background and hides its side borders. Later
     * rows use plain white with both borders shown. A tap passes the resource through even when it
     * is null.
     */
    fun bindResourceRow(itemView: View, resource: TeamResource?, first: Boolean) {
        ViewHelpers.setBackgroundKeepPadding(itemView, if (first)
            R.drawable.bg_white_rounded_top
        else
            R.color.white)
        itemView.findViewById<View>(R.id.borderLeft).setVisibleOrGone(!first)
        itemView.findViewById<View>(R.id.borderRight).setVisibleOrGone(!first)
        itemView.findViewById<FontIconView>(R.id.itemTeamResourceIcon).text = TeamResourceFormatter.getResourceIconLabel(itemView.resources, resource)
        itemView.findViewById<TextView>(R.id.itemTeamResourceTitle).text = TeamResourceFormatter.getResourceTitle(resource)

        itemView.findViewById<TextView>(R.id.itemTeamResourceSubtitle).setVisibleOrGone(TeamResourceFormatter.hasFileInfo(resource))

        itemView.findViewById<TextView>(R.id.itemTeamResourceSubtitle).text = TeamResourceFormatter.getResourceSubtitle(itemView.context, resource)

        itemView.setOnClickListener {
            listener?.onResourceClicked(resource)
        }
    }

    /**
     * The listener parameter shadows the adapter's listener property. It sets the tap on
     * groupLayout and also decides styling: with a listener the text is enabled and uses the link
     * colour selector; without one it is disabled and white. first enlarges the top margin to
     * list_extra_padding, and last does the same for the bottom.
     */
    fun bindRow(itemView: View, iconRes: Int, text: String, first: Boolean, last: Boolean, listener: View.OnClickListener? = null) {
        itemView.findViewById<RelativeLayout>(R.id.groupLayout).setOnClickListener(listener)
        val extraPadding = itemView.resources.getDimensionPixelSize(R.dimen.list_extra_padding)
        val padding = itemView.resources.getDimensionPixelSize(R.dimen.list_padding)

        (itemView.findViewById<TextView>(R.id.text).layoutParams as ViewGroup.MarginLayoutParams).let {
            it.topMargin = if (first) extraPadding else padding
            it.bottomMargin = if (last) extraPadding else padding
        }

        itemView.findViewById<TextView>(R.id.text).text = text

        itemView.findViewById<TextView>(R.id.text).isEnabled = listener != null

        if (listener != null) {
            itemView.findViewById<TextView>(R.id.text).setTextColor(itemView.resources.getColorStateList(R.color.link_text_light_selector))
        } else {
            itemView.findViewById<TextView>(R.id.text).setTextColor(itemView.resources.getColor(R.color.white))
        }

        itemView.findViewById<FontIconView>(R.id.icon).setText(iconRes)
    }

    fun bindContactRow(itemView: View, team: Team, listener: TeamInfoListener?, context: Context?) {

        // Taps are wired unconditionally; the isEnabled lines below are what gate blank phone and
        // website values.
        itemView.findViewById<TRTextView>(R.id.phone).setOnClickListener {
            listener?.onPhoneClicked(team.phoneNumber)
        }
        itemView.findViewById<TRTextView>(R.id.website).setOnClickListener {
            listener?.onWebsiteClicked(team.url)
        }

        itemView.findViewById<TRTextView>(R.id.phone).isEnabled = !team.phoneNumber.isNullOrBlank()
        itemView.findViewById<TRTextView>(R.id.website).isEnabled = !team.url.isNullOrBlank()

        // The email group is hidden and, further down, disabled when the alias is blank.
        itemView.findViewById<RelativeLayout>(R.id.emailGroup).setVisibleOrGone(!team.emailAlias.isNullOrBlank())

        itemView.findViewById<RelativeLayout>(R.id.emailGroup).setOnClickListener {
            if (listener != null) {
                // The alias is substituted into a format string from TeamstuffLinks to build the
                // address passed to onEmailClicked.
                val magicEmailFormat = TeamstuffLinks.getMagicEmailDomainFormat(context)
                val email = String.format(magicEmailFormat, team.emailAlias)

                listener.onEmailClicked(email)
            }
        }

        itemView.findViewById<RelativeLayout>(R.id.emailGroup).isEnabled = !team.emailAlias.isNullOrBlank()
    }

    companion object {
        /**
         * True when the list has at least one item, or for an admin even with a null or empty
         * list. This one rule decides whether the section header, resource rows and footer get
         * positions of their own.
         */
        fun hasResourcesToShow(list: List<TeamResource>?, isAdmin: Boolean): Boolean {
            return !list.isNullOrEmpty() || isAdmin
        }

        /**
         * Distinct powers of two. They are declared as private vars, but nothing here reassigns
         * them.
         */
        private var viewTypeHeader = 2
        private var viewTypeClub = 4
        private var viewTypeLeague = 8
        private var viewTypeInfo = 16
        private var viewTypeWebsite = 32
        private var viewTypeLink = 64
        private var viewTypeContact = 128
        private var viewTypeSectionHeader = 256
        private var viewTypeResource = 512
        private var viewTypeResourcesFooter = 1024
        private var viewTypeEmpty = 2048
    }
}
