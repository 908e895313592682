/*
 * Shows one team's details in a RecyclerView through TeamInfoAdapter and acts as that adapter's
 * listener for clicks on clubs, resources, contact details and the leave-team action. onTeamLoaded
 * receives each loaded TeamDetails: the first call builds the adapter, and later calls only hand
 * the new details to the existing adapter. Coaches and managers get a floating menu that opens the
 * team editor or the links and documents editor; both use request code 6021, and a successful
 * return refetches the resources, sorts them and refreshes the list. Arguments set by newInstance
 * can scroll to the documents section or open the editor once after loading.
 */
package com.ixbeto.teamstuff.teams.info

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.actions.EmailClickListener
import com.ixbeto.teamstuff.actions.LinkClickListener
import com.ixbeto.teamstuff.actions.PhoneClickListener
import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity
import com.ixbeto.teamstuff.clubs.ClubActivity
import com.ixbeto.teamstuff.event.TeamDetails
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.model.TeamMembership
import com.ixbeto.teamstuff.model.TeamResource
import com.ixbeto.teamstuff.service.HttpCacheService
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.TeamResourcesResponse
import com.ixbeto.teamstuff.teams.AddOrEditTeamResourcesActivity
import com.ixbeto.teamstuff.teams.BaseTeamFragment
import com.ixbeto.teamstuff.teams.TeamEditActivity
import com.ixbeto.teamstuff.ui.ToastHelper
import com.ixbeto.teamstuff.ui.sorting.ResourceOrdering
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.getClassName
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.toArrayList
import kotlinx.android.synthetic.main.fragment_team_info.view.*
import java.io.Serializable

class TeamInfoFragment : BaseTeamFragment(), LeaveTeamDialog.TeamLeaveListener,
        TeamInfoAdapter.TeamInfoListener {

    /**
     * The club id travels under the plain "id" extra, which ClubActivity must read under the same
     * key.
     */
    override fun onClubClicked(clubId: String) {
        val intent = Intent(activity, ClubActivity::class.java)
        intent.putExtra("id", clubId)
        startActivity(intent)
    }


    /**
     * An analytics hit is sent before the URL check, so failed opens are still counted. A null
     * resource counts as a file: the action becomes "List - Click - File Download", the URL is
     * null, and only the error toast is shown.
     */
    override fun onResourceClicked(resource: TeamResource?) {

        (
                AnalyticsTracker.newEventBuilder()
                        .setCategory("Resources")
                        .setAction(if (resource?.isLink == true) "List - Click - Link" else "List - Click - File Download")).sendHitInContext(
                context
        )

        val url = if (resource?.isLink == true) {
            resource.linkUrl
        } else {
            resource?.fileDownloadUrl
        }

        if (url == null || url.isBlank()) {
            ToastHelper.showShortToast(context, R.string.generic_error_message)
        } else {
            ActivityNavigator.openUrl(url, activity)
        }
    }


    /**
     * Games page and website clicks are handled identically, by reusing LinkClickListener and
     * calling onClick with no view.
     */
    override fun onGamesPageClicked(url: String) {
        LinkClickListener(context, url)
                .onClick(null)
    }

    override fun onWebsiteClicked(url: String) {
        LinkClickListener(context, url)
                .onClick(null)
    }

    /**
     * Phone and email reuse their click listeners the same way, with a null view.
     */
    override fun onPhoneClicked(phone: String) {
        PhoneClickListener(context, phone)
                .onClick(null)
    }

    override fun onEmailClicked(email: String) {
        EmailClickListener(context, email)
                .onClick(null)
    }

    /**
     * Logged-in ids are the credentials' profile ids plus the account id, with duplicates dropped.
     */
    override fun onTeamSelected(team: Team) {
        val pref = Preferences.getInstance(context)
        val loggedInUserIds = pref.credentials.run { (profileIds + id).distinct() }
        // This keeps every membership held by a logged-in id, whatever its role, and these are the
        // memberships offered for leaving.
        val loggedInManagers = team.teamMemberships.filter { loggedInUserIds.contains(it.memberId) }
        val allManagers = team.teamMemberships.filter { it.isCoachOrManager() }

        // all() is true when every coach or manager belongs to a logged-in id; with managers A and
        // B and logged-in ids {A}, it is false and the leave dialog opens. It is also true when
        // the team has no coaches or managers.
        val loggedInUserIsSoleAdmin = allManagers.all { loggedInUserIds.contains(it.memberId) }
        if (loggedInUserIsSoleAdmin) { // Can't remove all coaches from a team
            AlertDialog.Builder(context)
                    .setTitle(lang.getString(R.string.leave_team))
                    .setMessage(lang.getString(R.string.leave_team_sole_admin))
                    .setPositiveButton(lang.getString(R.string.ok), NoOpClickListener)
                    .show()
        } else {
            // The dialog gets its own ArrayList copy and reports back to this fragment through
            // onTeamLeft.
            LeaveTeamDialog.FACTORY
                    .newInstance(ArrayList(loggedInManagers), this)
                    .show(fragmentManager, LeaveTeamDialog.FACTORY.getClassName())
        }
    }

    /**
     * Cached responses tagged as teams are cleared before going to the activity feed. context!!
     * throws if the fragment is already detached.
     */
    override fun onTeamLeft(teamMemberships: List<TeamMembership>) {
        HttpCacheService.clearByTag(context!!, HttpCacheService.CACHE_TAG_TEAMS)
        ActivityNavigator.navigateTo(activity, ActivityFeedActivity::class.java)
    }

    /**
     * The menu is empty for anyone who is not a coach or manager of this team.
     */
    override fun getFabMenuItems(): List<Pair<Int, Int>> {
        if (teamDetails.team.isCoachOrManager(currentUser)) {
            return fabMenuItems
        }
        return emptyList()
    }

    override fun onFabMenuItemClicked(menuItemId: Int) {
        // MENU_ constants 0, 1 and 2 follow the order of entries in fabMenuItems: edit, links,
        // documents.
        when (menuItemId) {
            MENU_EDIT_TEAM -> {
                // This shares request code 6021 with the resource editor, so a successful edit
                // also refetches resources.
                ActivityNavigator.startForResult(activity, TeamEditActivity.intentFor(activity!!, teamDetails.team), 6021)
            }

            MENU_ADD_LINK -> openAddOrEditResources(0)

            MENU_ADD_DOCUMENT -> openAddOrEditResources(1)
        }
    }

    // resourceType: 0 for links, 1 for documents
    fun openAddOrEditResources(resourceType: Int) {
        val intent = Intent(context, AddOrEditTeamResourcesActivity::class.java)
        intent.putExtra(AddOrEditTeamResourcesActivity.resourceTypeKey, resourceType)
        // The team's upload limit and count are null when the team has no resources or no meta.
        intent.putExtra(AddOrEditTeamResourcesActivity.teamUploadLimitKey, teamDetails.resources?.meta?.uploadLimit as Serializable?)
        intent.putExtra(AddOrEditTeamResourcesActivity.teamUploadCountKey, teamDetails.resources?.meta?.uploadCount as Serializable?)
        intent.putExtra(AddOrEditTeamResourcesActivity.personalUploadLimitKey, prefs.uploadLimit)
        intent.putExtra(AddOrEditTeamResourcesActivity.personalUploadCountKey, prefs.uploadCount)
        intent.putExtra(AddOrEditTeamResourcesActivity.teamIdKey, teamDetails.team.id)
        // putStringArrayListExtra needs an ArrayList, so the extensions are copied.
        intent.putStringArrayListExtra(AddOrEditTeamResourcesActivity.unsupportedExtensionsKey, ArrayList(teamDetails.unsupportedResourceExtensions))
        // Club resources are left out, and only the kind being edited is passed. The list is empty
        // when the team has no resources.
        val teamResources = teamDetails.resources?.data
                ?.filter { !it.isClubResource && (resourceType == 0 && it.isLink || resourceType == 1 && it.isFile) }
                ?.toArrayList() ?: arrayListOf()
        intent.putParcelableArrayListExtra(AddOrEditTeamResourcesActivity.teamResourcesKey, teamResources)
        // The fragment starts the activity itself, so the result with code 6021 comes back to this
        // fragment's onActivityResult.
        ActivityNavigator.startForResult(this, intent, false, false, R.anim.abc_slide_in_bottom, R.anim.abc_fade_out, 6021)
    }

    /**
     * The in-list add button always opens the links editor.
     */
    override fun onAddResourceClicked() {
        openAddOrEditResources(0)
    }

    /**
     * arguments!! throws if the fragment was created without a bundle; newInstance always sets
     * one.
     */
    val targetDocumentsSection by lazy {
        arguments!!.getBoolean(TARGET_SECTION)
    }

    /**
     * Cached on first read, so it stays true after the argument is cleared; onTeamLoaded therefore
     * also rereads the bundle.
     */
    val triggerEditContactOnLoad by lazy {
        arguments!!.getBoolean(TRIGGER_EDIT_CONTACT_ON_LOAD)
    }

    /**
     * Needs a context, so it must not be first read before the fragment is attached.
     */
    val prefs by lazy {
        Preferences.getInstance(context)
    }


    /**
     * Stays null until the first onTeamLoaded and is assigned only there.
     */
    var adapter: TeamInfoAdapter? = null
        private set

    /**
     * Only code 6021 is handled here; cancelled or failed returns leave the shown resources
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            6021 -> {
                if (resultCode != Activity.RESULT_OK) return
                // The progress dialog is dismissed inside onResponse, after the adapter refresh.
                progressDialog.showWithCount(0)
                TeamService.getTeamResources(context, teamDetails.team.id, object : TeamstuffCallback<TeamResourcesResponse>() {
                    override fun onResponse(response: ServiceResponse<TeamResourcesResponse>?) {
                        // Nothing is assigned when teamDetails has no resources. A response
                        // without data sets the list to null.
                        teamDetails.resources?.data = response?.result?.data?.sortedWith(ResourceOrdering.INSTANCE.comparator)
                        // The previous upload count is kept when the response carries none.
                        response?.result?.meta?.uploadCount?.let { teamDetails.resources?.meta?.uploadCount = it }
                        adapter?.notifyDataSetChanged()
                        progressDialog.dismiss()
                    }
                })
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The layout manager is set here, and onTeamLoaded casts to it later.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater?.inflate(R.layout.fragment_team_info, container, false)
        root?.findViewById<RecyclerView>(R.id.recycler)?.layoutManager = LinearLayoutManager(context)
        loadingStateManager().addTarget(25, root?.findViewById<SwipeRefreshLayout>(R.id.ptrLayout))
        // The fragment is its own pull-to-refresh listener.
        root?.findViewById<SwipeRefreshLayout>(R.id.ptrLayout)?.setOnRefreshListener(this)
        return root
    }

    override fun onTeamLoaded(view: View, team: TeamDetails) {
        // Reusing the adapter keeps the list's scroll position when the team is reloaded.
        if (view.recycler?.adapter != null) {
            (view.recycler?.adapter as? TeamInfoAdapter)?.teamDetails = team
        } else {
            adapter = TeamInfoAdapter(team, view.recycler, childFragmentManager, this)
            view.recycler.adapter = adapter
            // The 1000 ms delay lets the first layout finish. A null adapter falls back to
            // position 0.
            if (targetDocumentsSection) {
                // Jump to the documents section once the list has been laid out
                view.recycler.postDelayed(object : Runnable {
                    override fun run() {
                        // This cast relies on the LinearLayoutManager set in onCreateView.
                        val lpManager = view.recycler.layoutManager as LinearLayoutManager
                        lpManager.scrollToPositionWithOffset(adapter?.getDocumentsSectionPosition() ?: 0, 0)
                    }
                }, 1000)
            }
            (view.recycler.itemAnimator as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)
        }
        // Runs once while the argument is true; the argument is cleared so later loads skip it.
        if (triggerEditContactOnLoad && arguments!!.getBoolean(TRIGGER_EDIT_CONTACT_ON_LOAD)) {
            arguments!!.putBoolean(TRIGGER_EDIT_CONTACT_ON_LOAD, false)
            // Posting on a Handler for the calling thread's Looper opens the editor after
            // onTeamLoaded returns, not during it.
            Handler().post(object : Runnable {
                override fun run() {
                    onFabMenuItemClicked(getEditMenuItemId())
                }
            })
        }
    }

    companion object {
        /**
         * The menu ids equal the item positions in fabMenuItems.
         */
        private val MENU_EDIT_TEAM = 0
        private val MENU_ADD_LINK = 1
        private val MENU_ADD_DOCUMENT = 2
        /**
         * The bundle keys are private; callers get them through the getters below.
         */
        private val TRIGGER_EDIT_CONTACT_ON_LOAD = "ARG_TRIGGER_EDIT_CONTACT_ON_LOAD"
        private val TARGET_SECTION = "ARG_TARGET_SECTION"

        fun getEditMenuItemId(): Int {
            return MENU_EDIT_TEAM
        }

        fun getTriggerEditContactArgKey(): String {
            return TRIGGER_EDIT_CONTACT_ON_LOAD
        }

        fun getTargetSectionArgKey(): String {
            return TARGET_SECTION
        }

        /**
         * The team id goes to BaseTeamFragment through its teamIdKey. Bundle(1) is only a starting
         * capacity and grows to hold all three entries. The menu delegate is set on the fragment
         * directly, not in the bundle.
         */
        fun newInstance(teamId: String, fabMenuDelegate: FabMenuCoordinator.MenuBinder, triggerEditContactOnLoad: Boolean, targetDocumentsSection: Boolean): TeamInfoFragment {
            val fragment = TeamInfoFragment()
            val arguments = Bundle(1)
            arguments.putString(BaseTeamFragment.teamIdKey, teamId)
            arguments.putBoolean(TRIGGER_EDIT_CONTACT_ON_LOAD, triggerEditContactOnLoad)
            arguments.putBoolean(TARGET_SECTION, targetDocumentsSection)
            fragment.arguments = arguments
            fragment.setFabMenuDelegate(fabMenuDelegate)
            return fragment
        }

        /**
         * Each pair holds a title string resource and an icon string resource.
         */
        private val fabMenuItems = listOf(
                Pair(R.string.edit_team_info, R.string.ic_edit),
                Pair(R.string.add_or_edit_links, R.string.ic_link),
                Pair(R.string.add_or_edit_documents, R.string.ic_document)
        )
    }
}
