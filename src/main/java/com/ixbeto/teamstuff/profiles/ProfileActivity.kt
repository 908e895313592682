/*
 * Shows the profiles of the members reachable from the logged-in user, lets them switch between
 * those members, and runs the actions the selected member allows. onCreate registers this activity
 * with loaderCallbackHandler under loader id 3 and starts the loader. handleProfilesResponse fills
 * the shared lists, rebuilds the switcher and binds the selected member; the lookup helpers then
 * slice those lists for the detail adapter. Most actions either start a screen for a result, whose
 * RESULT_OK triggers onRefresh, or call a service, clear the matching HTTP cache tag and refresh.
 * onRefresh restarts loader 3 with refresh_cache set.
 */
package com.ixbeto.teamstuff.profiles

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.actions.EmailClickListener
import com.ixbeto.teamstuff.actions.PhoneClickListener
import com.ixbeto.teamstuff.clubs.ClubActivity
import com.ixbeto.teamstuff.dialogs.AlertDialogFragment
import com.ixbeto.teamstuff.event.MemberProfilesLoader
import com.ixbeto.teamstuff.image.picker.ImagePicker
import com.ixbeto.teamstuff.model.Club
import com.ixbeto.teamstuff.model.ClubMembership
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.model.MemberProfileInvitation
import com.ixbeto.teamstuff.model.MemberType
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.profiles.invitations.CancelInvitationDialog
import com.ixbeto.teamstuff.profiles.invitations.CancelInvitationDialog.RemovalListener
import com.ixbeto.teamstuff.service.BackgroundSyncJobIntentService
import com.ixbeto.teamstuff.service.HttpCacheService
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.resources.MemberService
import com.ixbeto.teamstuff.service.resources.TeamMemberService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.ProfilesResponse
import com.ixbeto.teamstuff.service.response.teamstuff.TeamstuffResponse
import com.ixbeto.teamstuff.teams.TeamActivity
import com.ixbeto.teamstuff.ui.MultiSwipeRefreshLayout
import com.ixbeto.teamstuff.ui.ToastHelper
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.ui.image.ProfileDrawee
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.NetworkErrorHandler
import com.ixbeto.teamstuff.util.PermissionHelper
import com.ixbeto.teamstuff.util.getClassName
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.facebook.drawee.view.SimpleDraweeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.io.IOException

/**
 * Activity that shows member profiles that are either registered members belonging
 * to a User or unregistered children belonging to a parent.
 * Allows editing member profile photos, leaving teams, viewing and contacting
 * members, editing profiles, deleting unregistered child accounts, sharing and
 * transferring profiles.
 *
 * @see Member
 * @see MemberType
 */
class ProfileActivity : TeamstuffMenuActivity(), LoaderManager.LoaderCallbacks<ServiceResponse<ProfilesResponse>>,
        Loader.OnLoadCompleteListener<ServiceResponse<ProfilesResponse>>, ImagePicker.ImageSelectorCallback,
        RemovalListener, MemberProfileListener, MemberProfileBinder.ProfileActionListener,
        MemberPickListener, FabMenuCoordinator.OnFabMenuItemClickListener {

    /**
     * Keeps the picker between the permission request, the picker result and the cropper result;
     * onSaveInstanceState saves it and onCreate restores it.
     */
    private var imagePicker: ImagePicker? = null
    lateinit var profileSwitcherAdapter: MemberPickerAdapter
    /**
     * Starts as the intent's id in onCreate and changes only in selectMember;
     * handleProfilesResponse looks this id up in each new result.
     */
    lateinit var selectedMemberId: String
    /**
     * Stays null until a load finds selectedMemberId, or when it does not; every FAB and dialog
     * action is skipped while it is null.
     */
    private var selectedMember: Member? = null
    /**
     * These lateinit lists are assigned only on a successful load, so the lookup helpers below
     * throw UninitializedPropertyAccessException if called before the first result arrives.
     */
    lateinit var members: List<Member>
    lateinit var memberTypes: List<MemberType>
    lateinit var clubMemberships: List<ClubMembership>
    lateinit var teams: List<Team>
    lateinit var clubs: List<Club>
    lateinit var headerInfoHolder: MemberProfileBinder
    /**
     * Read once from the launch intent on first access and never changes afterwards.
     */
    private val initialMemberId: String by lazy { ActivityNavigator.getIdExtra(intent) }

    /**
     * Starts empty so getInvitationsForChild returns an empty list before any load.
     */
    private var profileInvitations: List<MemberProfileInvitation> = arrayListOf()

    override fun onLoadComplete(loader: Loader<ServiceResponse<ProfilesResponse>>, data: ServiceResponse<ProfilesResponse>?) {
        // Asserts the data is non-null, so a null delivery throws a NullPointerException here.
        handleProfilesResponse(loader, data!!)
    }

    override fun onLoadFinished(loader: Loader<ServiceResponse<ProfilesResponse>>, data: ServiceResponse<ProfilesResponse>) {
        // Does not handle the data directly; the shared handler owns the routing for loader 3.
        handleLoaderResult(loader, data)
    }

    /** Gets invitations for a child */
    fun getInvitationsForChild(memberId: String) = profileInvitations.filter { it.childId == memberId }

    /** Gets teams related to member */
    fun getTeamsForMember(memberId: String): List<Team> = teams.filter { team ->
        memberTypes.any { it.memberId == memberId && it.teamId == team.id }
    }

    /** Gets clubs related to member */
    fun getClubsForMember(memberId: String): List<Club> = clubs.filter { club ->
        clubMemberships.any { it.memberId == memberId && it.clubId == club.id }
    }

    /** Gets team members related to member */
    fun getMemberTypesForMember(memberId: String) = memberTypes.filter { it.memberId == memberId }

    /** Gets other parents (ones that are not the logged in user) */
    fun getOtherParents(member: Member) = member.parents.filterNot { it.id == myId }

    /** Gets the logged in user's record if they are a parent of the member */
    fun findSelfRecord(member: Member) = members.firstOrNull { it.id == myId && member.parentIds.contains(myId) }

    /**
     * Creates the profiles loader, passing on the "refresh_cache" flag from the arguments
     * @see LoaderManager.LoaderCallbacks
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ServiceResponse<ProfilesResponse>> {
        // The flag is true only when args holds refresh_cache=true: initLoader in onCreate passes
        // null and gets false, while onRefresh passes true.
        return MemberProfilesLoader(this@ProfileActivity, args != null && args.getBoolean("refresh_cache"))
    }

    /**
     * Hands the finished load to the shared loader callback handler
     */
    fun handleLoaderResult(loader: Loader<ServiceResponse<ProfilesResponse>>, data: ServiceResponse<ProfilesResponse>) {
        loaderCallbackHandler.notifyLoadComplete(loader, data)
    }

    override fun onLoaderReset(loader: Loader<ServiceResponse<ProfilesResponse>>) {
        //noop
    }

    /**
     * Handles the loaded profiles response
     * @param loader: loader object
     * @param data: response data
     */
    fun handleProfilesResponse(loader: Loader<ServiceResponse<ProfilesResponse>>, data: ServiceResponse<ProfilesResponse>) {
        // The error branch leaves every list as it was and offers a retry that refreshes loader 3.
        if (data.error != null) {
            // network/service error
            NetworkErrorHandler.handleError(this, data.error, Runnable {
                refresh(3, this)
            })
        } else if (data.result != null){
            // compareValues orders null first, so nicknames "Sam", null, "Alex" sort as null,
            // "Alex", "Sam"; the String comparison is case-sensitive, so "Zed" sorts before
            // "alex".
            members = data.result.members.values.toList().sortedWith(MemberNicknameComparator())
            memberTypes = data.result.memberTypes
            teams = data.result.teams.values.toList().sortedWith(TeamNameComparator())
            clubs = data.result.clubs.values.toList().sortedWith(ClubNameComparator())
            clubMemberships = data.result.clubMemberships
            // A missing invitation list becomes empty rather than keeping the previous load's
            // invitations.
            profileInvitations = data.result.profileInvitations?: arrayListOf()
            // The switcher adapter must exist before selectMember, which writes to
            // profileSwitcherAdapter.
            setupMemberSwitcher(members)
            // If selectedMemberId is not in the new result, selectMember gets null and clears
            // selectedMember, but the views keep the old binding.
            selectMember(data.result.members[selectedMemberId])
        }
        // Runs on every branch, including when both error and result are null, so the refresh
        // spinner always stops.
        setRefreshing(false)
    }

    override fun onFabMenuItemClicked(menuItem: Int) {
        // The index is the entry's position in the FAB list: registered members get only 0 and 1,
        // so share, transfer and delete can only be reached for unregistered members.
        when (menuItem) {
            ITEM_EDIT -> selectedMember?.let { openEditProfile(it) }
            ITEM_OUT_OF_ACTION -> selectedMember?.let { openOutOfActionEdit(it) }
            ITEM_DELETE -> selectedMember?.let { confirmDeleteMember(it) }
            ITEM_SHARE -> selectedMember?.let { shareProfile(it) }
            ITEM_TRANSFER -> selectedMember?.let { transferProfile(it) }
        }
    }

    override fun onCloseClicked() {
        // noop
    }

    override fun onPhotoClicked() {
        startPhotoUpload()
    }

    override fun onEditClicked() {
        // noop
    }


    /**
     * Creates the image picker and requests the permissions needed to pick or take a photo
     */
    fun startPhotoUpload() {
        try {
            imagePicker = ImagePicker(this, true, R.string.team_logo)
            requestPhotoPermissions()
        } catch (e: IOException) {
            // A failure to build the picker is reported on the pull-to-refresh layout instead of
            // starting the permission request.
            Snackbar.make(findViewById<MultiSwipeRefreshLayout>(R.id.ptrLayout),
                    lang.getString(R.string.generic_error_message), Snackbar.LENGTH_SHORT)
                    .show()
        }
    }

    private fun requestPhotoPermissions() {
        imagePicker = ImagePicker(this, R.string.profile_photo)
        // Request code 101 must match the check in onRequestPermissionsResult; both callbacks open
        // the picker, so a denial does not block picking.
        PermissionHelper.createWithRationale(101,
                lang.getString(R.string.permissions_required),
                lang.getString(R.string.write_external_for_camera),
                object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        launchPhotoPicker()
                    }

                    override fun onDenied() {
                        launchPhotoPicker()
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).request(this)
    }

    private fun launchPhotoPicker() {
        try {
            // A null picker skips the call; an IOException is only printed, and the user sees no
            // message.
            imagePicker?.pickImage(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Called when imagePicker handles a selected image
     * @param imageUri: Uri to file for selected image
     */
    override fun onImageSelected(imageUri: Uri?) {
        // A null Uri, such as a cancelled pick, changes nothing.
        if (imageUri != null) {
            // Shows the chosen image in the header at once, before the upload finishes.
            val draweeView: SimpleDraweeView? = headerInfoHolder.view.findViewById<ProfileDrawee>(R.id
                    .profileDrawee)
                    .draweeView
            draweeView?.setImageURI(imageUri)
            // The upload is queued on the background sync service with the selected member's id
            // and the file path of the Uri.
            val intent = Intent(this, BackgroundSyncJobIntentService::class.java)
            intent.action = BackgroundSyncJobIntentService.ACTION_SAVE_IMAGE
            intent.putExtra(BackgroundSyncJobIntentService.EXTRA_IMAGE_TYPE, "profile")
            intent.putExtra(BackgroundSyncJobIntentService.EXTRA_ID, selectedMemberId)
            intent.putExtra(BackgroundSyncJobIntentService.EXTRA_IMAGE_URI, imageUri.path)
            BackgroundSyncJobIntentService.enqueueWork(this, intent)

            val event = AnalyticsTracker.newEventBuilder()
                    .setCategory("Profile").setAction("Update Profile Picture")
            event.sendHitInContext(this)
            // Clears the cached profiles so the next load asks the server, then patches the
            // in-memory member so the switcher shows the new photo without reloading.
            HttpCacheService.clearByTag(this, HttpCacheService.CACHE_TAG_PROFILES)
            val member = members.firstOrNull { it.id == selectedMemberId }
            member?.setPhotoUrl(imageUri.toString())
            profileSwitcherAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Handles activity results for the image picker and cropper, and refreshes after the
     * edit, out of action, share and transfer screens
     * @param requestCode: request code for the activity result
     * @param resultCode:  result code for the activity result
     * @param data:        Intent data for the activity result
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored here, but super still receives every result.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Picker and cropper results go to the picker kept in imagePicker, so that field has to
                // survive until the result comes back.
                ImagePicker.REQUEST_PICKER_IMAGE -> imagePicker?.handleResult(this, data)
                ImagePicker.REQUEST_CROPPER -> imagePicker?.setResultUri(data)
                // These are the request codes used by openEditProfile (6023), openOutOfActionEdit
                // (6024), shareProfile (6027) and transferProfile (6028); an OK result from any of
                // them reloads all profiles from the server.
                6023, 6024, 6027, 6028 -> {
                    onRefresh()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun confirmDeleteMember(member: Member) {
        DeleteProfileDialog.Companion.newInstance(object : DeleteProfileDialog.ConfirmListener {
            override fun onConfirm() {
                val event = AnalyticsTracker.newEventBuilder()
                        .setCategory("Profile").setAction("Delete")
                event.sendHitInContext(this@ProfileActivity)
                progressDialog.setMessage(lang.getString(R.string.deleting))
                progressDialog.show()
                // Deletes by selectedMemberId as it stands when the user confirms.
                MemberService.deleteMember(this@ProfileActivity, selectedMemberId,
                        object : TeamstuffCallback<TeamstuffResponse>(false) {

                            override fun onSuccess(response: ServiceResponse<TeamstuffResponse>) {
                                profileSwitcherAdapter.members.minus(member)
                                profileSwitcherAdapter.notifyDataSetChanged()
                                HttpCacheService.clearByTag(this@ProfileActivity, HttpCacheService.CACHE_TAG_PROFILES)
                                // Closes this screen and starts it again with the id extra set to
                                // myId, so it reopens on the logged-in user's own profile.
                                finish()
                                startActivity(intent.putExtra("id", myId))
                            }


                            // Dismisses the progress dialog first, then treats a result that
                            // reports errors, or a transport error, as a failure; only a clean
                            // response reaches onSuccess.
                            override fun onResponse(response: ServiceResponse<TeamstuffResponse>) {
                                progressDialog.dismiss()
                                if ((response.result != null && response.result!!.hasErrors()) || response.error != null) {
                                    onFailure(response)
                                } else {
                                    onSuccess(response)
                                }
                            }
                        })
            }
        }).show(supportFragmentManager, DeleteProfileDialog.Companion.getClassName())
    }

    private fun openEditProfile(member: Member) {
        val intent = Intent(this@ProfileActivity, ProfileEditActivity::class.java)
                .putExtra(ProfileEditActivity.profileDataKey, member)
                .putExtra(ProfileEditActivity.childProfileKey, !member.registered)
        ActivityNavigator.startForResult(this@ProfileActivity, intent, 6023)
    }

    private fun openOutOfActionEdit(member: Member) {
        val intent = Intent(this@ProfileActivity, ProfileOutOfActionEditActivity::class.java)
                .putExtra(ProfileOutOfActionEditActivity.profileDataExtraKey, member)
        ActivityNavigator.startForResult(this@ProfileActivity, intent, 6024)
    }

    private fun shareProfile(member: Member) {
        ActivityNavigator.startForResult(this@ProfileActivity, ProfileShareActivity.buildIntent(this@ProfileActivity, member, true), 6027)
    }

    private fun transferProfile(member: Member) {
        // The transfer screen is prefilled with the logged-in user's email when their record is in
        // the loaded members; otherwise the email is null.
        val teammate = members.firstOrNull { it.id == myId }
        ActivityNavigator.startForResult(this@ProfileActivity, ProfileShareActivity.buildIntentWithEmail(this@ProfileActivity, member, teammate?.email, false), 6028);
    }

    /**
     * Calls for a refresh of all profiles should trigger a loader reset with refresh bundle data
     */
    override fun onRefresh() {
        // Destroying the loader before restarting it makes onCreateLoader build a new loader that
        // receives these args, so the refresh flag is true.
        val args = Bundle(1)
        args.putBoolean("refresh_cache", true)
        supportLoaderManager.destroyLoader(3)
        supportLoaderManager.restartLoader(3, args, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets a picker or cropper result that arrives after the activity is recreated still find
        // its picker.
        outState.putParcelable("IMAGE_PICKER", imagePicker)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Screens opened from the feed or a marketing card come without the drawer menu.
        menuAvailable = intent.getBooleanExtra("MENU_AVAILABLE", true)
        super.onCreate(savedInstanceState)
        // The restored picker is given this new activity instance as its listener again.
        imagePicker = savedInstanceState?.getParcelable<ImagePicker>("IMAGE_PICKER")?.also { it.setListener(this) }
        title = lang.getString(R.string.profile)
        setContentView(R.layout.activity_profile)
        progressDialog = AsyncProgressDialog(this)
        // The member switcher scrolls horizontally and the detail list scrolls vertically.
        findViewById<RecyclerView>(R.id.profilesRecycler).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.profileDetailsRecycler).layoutManager =
                LinearLayoutManager(this)
        val headerInfoHolderView: View = findViewById(R.id.headerGroup)
        headerInfoHolder = MemberProfileBinder(headerInfoHolderView)
        // Pull-to-refresh needs both recyclers registered as its swipeable children.
        findViewById<MultiSwipeRefreshLayout>(R.id.ptrLayout).setSwipeableChildren(R.id
                .profilesRecycler, R.id.profileDetailsRecycler)
        findViewById<MultiSwipeRefreshLayout>(R.id.ptrLayout).setOnRefreshListener(this)
        // Must be set before the loader starts, because handleProfilesResponse looks this id up.
        selectedMemberId = initialMemberId
        // The listener and the refresh target are registered with the shared handler before
        // initLoader, so the first result has somewhere to go.
        loaderCallbackHandler.addListener(3, this)
        loaderCallbackHandler.addTarget(3, findViewById<MultiSwipeRefreshLayout>(R.id.ptrLayout))
        supportLoaderManager.initLoader(3, null, this)
        // Only on a fresh launch with the take-photo action, so recreating the activity does not
        // open the photo flow again.
        if (savedInstanceState == null && intent.getAction() == takePhotoAction) {
            startPhotoUpload();
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen("Profile", this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The picker opens whether the permissions were granted or denied.
        if (requestCode == 101) {
            launchPhotoPicker()
        }
    }

    private fun setupFabMenu(member: Member) {
        // Registered members get two entries and unregistered members get all five; the position
        // in the list is the value checked in onFabMenuItemClicked.
        val fabItems = if (member.registered) registeredFabItems else unregisteredFabItems
        findViewById<FabMenuCoordinator>(R.id.fabCoordinator).attachFader(findViewById(R.id.fader))
        findViewById<FabMenuCoordinator>(R.id.fabCoordinator).attachToggleFab(findViewById(R.id.fab))
        findViewById<FabMenuCoordinator>(R.id.fabCoordinator).setMenuEntries(fabItems, this)
    }

    /** Sets up the member switcher between members as well - used with interface for click listening and adapter */
    fun setupMemberSwitcher(members: List<Member>) {
        // A new adapter is built on each load, and the switcher is hidden when there is only one
        // member.
        profileSwitcherAdapter = MemberPickerAdapter(members, selectedMemberId, this)
        findViewById<RecyclerView>(R.id.profilesRecycler).adapter = profileSwitcherAdapter
        findViewById<RecyclerView>(R.id.profilesRecycler).setVisibleOrGone(members.size > 1)
    }

    /** When selecting member profile from picker update the various views */
    fun selectMember(member: Member?) {
        // A null member leaves the views and selectedMemberId alone but still clears
        // selectedMember.
        if (member != null) {
            selectedMemberId = member.id
            profileSwitcherAdapter.setSelectedMemberId(selectedMemberId)
            profileSwitcherAdapter.notifyDataSetChanged()
            //bind profile to field
            bindProfileDetails(member)
            setupFabMenu(member)
        }
        selectedMember = member
    }

    fun bindProfileDetails(member: Member) {
        //bind profile to field
        headerInfoHolder.bindMember(member, getMemberTypesForMember(member.id), true)
        headerInfoHolder.bindListeners(this)
        // Each section comes from the shared lists filtered by member.id, for example only the
        // teams where a MemberType pairs this member with that team.
        findViewById<RecyclerView>(R.id.profileDetailsRecycler).adapter = MemberProfileAdapter(
                member, findSelfRecord(member), getOtherParents(member), getInvitationsForChild(member.id),
                getTeamsForMember(member.id), getClubsForMember(member.id), getMemberTypesForMember(member.id), this@ProfileActivity)
    }


    /** When selecting member from picker update the various views */
    override fun onMemberPicked(member: Member) {
        selectMember(member)
        setupFabMenu(member)
    }

    override fun onTeamSelected(team: Team) {
        ActivityNavigator.navigateTo(this, TeamActivity::class.java, team.id)
    }

    override fun onClubSelected(club: Club) {
        ActivityNavigator.navigateTo(this, ClubActivity::class.java, club.id)
    }

    /** Called when leaving a team to confirm the leave team action */
    override fun onTeamEdit(team: Team) {
        // Comparing with true treats a null member or a null id list as not sole admin, so the
        // normal leave dialog is shown.
        if (selectedMember?.soleAdminOfTeamIds?.contains(team.id) == true) {
            showAdminLeaveDialog(team)
        } else {
            showLeaveTeamDialog(team)
        }
    }

    private fun showLeaveTeamDialog(team: Team) {
        // Confirming calls leaveTeam; cancelling does nothing.
        AlertDialogFragment.Builder()
                .setTitle(lang.getString(R.string.leave_team))
                .setMessage(lang.getString(R.string.profile_leave_team, team.name))
                .setPositiveButton(lang.getString(R.string.yes))
                .setNegativeButton(lang.getString(R.string.cancel))
                .setPositiveListener { leaveTeam(team) }
                .build()
                .show(supportFragmentManager, AlertDialogFragment.getDialogTag())
    }

    fun showAdminLeaveDialog(team: Team) {
        // Leaving is refused here; the negative button takes the user to the team so another admin
        // can be added.
        AlertDialogFragment.Builder()
                .setTitle(lang.getString(R.string.whoops))
                .setMessage(lang.getString(R.string.add_admin_to_leave_team))
                .setPositiveButton(lang.getString(R.string.ok))
                .setNegativeButton(lang.getString(R.string.take_me_to_team))
                .setNegativeListener { ActivityNavigator.navigateTo(this, TeamActivity::class.java, team.id) }
                .build()
                .show(supportFragmentManager, AlertDialogFragment.getDialogTag())
    }

    /**
     * Removes the selected member from each of their roles in the team, one request after another
     */
    fun leaveTeam(team: Team) = launchCoroutine {
        // Runs in a coroutine from launchCoroutine, with the progress dialog shown for the whole
        // removal.
        progressDialog.show()
        try {
            // One removal per role: a member who is both a player and an admin in the team has two
            // MemberType records and needs two requests.
            val memberTypes = memberTypes.filter { it.memberId == selectedMemberId && it.teamId == team.id }
            // Each request is awaited inside map, so the removals run one after another on
            // Dispatchers.Default, not in parallel.
            val removeResponses = memberTypes.map { async(Dispatchers.Default) { TeamMemberService.removeTeamPlayer(this@ProfileActivity, it.id) }.await() }
            // If any removal is not OK, the exception skips the analytics event and the cache
            // clear and goes straight to the error toast.
            if (!removeResponses.all { it.isOk() }) {
                throw Exception()
            }
            val event = AnalyticsTracker.newEventBuilder()
                    .setCategory("Profile").setAction("Leave Team")
            event.sendHitInContext(this@ProfileActivity)
            // Clears the cached teams only after every removal succeeded.
            HttpCacheService.clearByTag(this@ProfileActivity, HttpCacheService.CACHE_TAG_TEAMS)
            onRefresh()
        } catch (ex: Exception) {
            ToastHelper.showShortToast(this@ProfileActivity, R.string.generic_error_message)
        } finally {
            // Dismisses the progress dialog and refreshes whether the removal succeeded or failed.
            progressDialog.dismiss()
            onRefresh()
        }
    }

    override fun onProfileAddInfoClicked(member: Member?) {
        // A click without a member falls back to editing the selected member.
        if (member != null) {
            openEditProfile(member)
        } else {
            selectedMember?.let { openEditProfile(it) }
        }
    }

    override fun onInvitationSelected(memberProfileInvitation: MemberProfileInvitation) {
        // Passes this activity as the dialog's RemovalListener, so a cancelled invitation comes
        // back through onRemoved.
        selectedMember?.let { CancelInvitationDialog.COMPANION.newInstance(memberProfileInvitation.email, it, memberProfileInvitation.id, this@ProfileActivity)
                .show(supportFragmentManager, CancelInvitationDialog.COMPANION.getClassName()) }
    }

    /** Triggers a refresh on removal of an invitation */
    override fun onRemoved() {
        val event =  AnalyticsTracker.newEventBuilder()
                .setCategory("Profile").setAction("Cancel pending profile invitation")
        event.sendHitInContext(this)
        // Clears the cached profiles so the reload no longer lists the cancelled invitation.
        HttpCacheService.clearByTag(this, HttpCacheService.CACHE_TAG_PROFILES)
        onRefresh()
    }

    override fun onEmailInvite(email: String?, phone: String?) {
        // Email is used before phone; when both are blank or null, nothing happens.
        if (!email.isNullOrBlank()) {
            EmailClickListener(this, email!!).onClick(findViewById(R.id.profileDetailsRecycler))
        } else if (!phone.isNullOrBlank()) {
            PhoneClickListener(this, phone!!, true).onClick(findViewById(R.id.profileDetailsRecycler))
        }
    }

    override fun onDismissed() {
        // Opens the out-of-action editor for the selected member, if there is one.
        selectedMember?.let { openOutOfActionEdit(it) }
    }

    class MemberNicknameComparator : Comparator<Member> {
        /**
         * compareValues places a null member or a null nickname before any non-null value.
         */
        override fun compare(o1: Member?, o2: Member?): Int = compareValues(o1?.nickname, o2?.nickname)
    }

    class TeamNameComparator : Comparator<Team> {
        /**
         * Team names are compared the same way, with nulls first.
         */
        override fun compare(o1: Team?, o2: Team?): Int = compareValues(o1?.name, o2?.name)
    }

    class ClubNameComparator : Comparator<Club> {
        /**
         * Club names are compared the same way, with nulls first.
         */
        override fun compare(o1: Club?, o2: Club?): Int = compareValues(o1?.name, o2?.name)
    }

    companion object {
        /**
         * The intent action that onCreate checks to start a photo upload at once; other classes
         * read it through getTakePhotoAction.
         */
        private var takePhotoAction = "ACTION_TAKE_PHOTO"
        // Positions of the entries in the FAB menus
        private val ITEM_EDIT = 0
        /**
         * These values index both FAB lists, so they must stay in step with the order of the
         * entries below.
         */
        private var ITEM_OUT_OF_ACTION = 1
        private var ITEM_SHARE = 2
        private var ITEM_TRANSFER = 3
        private var ITEM_DELETE = 4
        /**
         * Each entry pairs a label string resource with an icon string resource.
         */
        private val registeredFabItems = listOf(R.string.profile_edit_info to R.string.ic_edit,
                R.string.out_of_action to R.string.ic_blocked)
        private val unregisteredFabItems = listOf(R.string.profile_edit_info to R.string.ic_edit,
                R.string.out_of_action to R.string.ic_blocked,
                R.string.profile_share to R.string.ic_share, R.string.profile_transfer to R.string.ic_transfer,
                R.string.profile_delete_child_account to R.string.ic_delete)
        fun getTakePhotoAction(): String = takePhotoAction
    }
}
