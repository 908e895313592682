/*
 * Walks the user through a list of member profiles one at a time, each shown in an onboarding
 * fragment, then saves them all in parallel and plays an animated confirmation before closing. The
 * members come from the intent extras (or the saved bundle) and are reordered so the user's own
 * member comes first. The next button drives the flow through saveAndAdvance, which records share
 * invitations, queues photo uploads and either shows the next member or starts the bulk save.
 * currentIndex, skipSharing and invitations are the shared state, and they survive recreation
 * through onSaveInstanceState and onCreate.
 */
package com.ixbeto.teamstuff.teams.join.profile

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.service.BackgroundSyncJobIntentService
import com.ixbeto.teamstuff.service.HttpCacheService
import com.ixbeto.teamstuff.service.helper.ParallelJobTask
import com.ixbeto.teamstuff.service.request.MemberShareProfileRequest
import com.ixbeto.teamstuff.service.request.MemberUpdateRequest
import com.ixbeto.teamstuff.service.resources.MemberProfileService
import com.ixbeto.teamstuff.teams.join.tips.QuickTipsActivity
import com.ixbeto.teamstuff.ui.AnimatedSuccessButton
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.R

import kotlinx.android.synthetic.main.activity_team_profile.*

import java.util.Date
import java.util.concurrent.TimeUnit

class TeamProfileActivity : TeamstuffMenuActivity() {

	/**
	 * columnCount is the confirmation grid width used by alignLastRow, delayMillis is how long
	 * after the success animation the quick tips check runs, and quickTipsIntervalDays is the
	 * minimum gap in whole days between two quick tips screens.
	 */
	companion object {
		val profileExtraKey = "EXTRA_PROFILE_DATA"
		private var extraFragment = "EXTRA_FRAGMENT"
		private val extraIndex = "EXTRA_INDEX"
		private val extraSkipSharing = "EXTRA_SKIP_SHARING"
		private val extraInvitedMembers = "EXTRA_INVITED_MEMBERS"
		private val extraInvitedAddresses = "EXTRA_INVITED_ADDRESSES"

		private var columnCount = 3
		private val delayMillis = 5000L
		private val quickTipsIntervalDays = 7
	}

	/**
	 * Once true, buildInvitation returns null, so later members get no prefilled invitation.
	 */
	private var skipSharing = false

	/**
	 * The entry whose id equals myId, or null when the list does not contain it.
	 */
	private var myMember: Member? = null
	private lateinit var memberProfiles: List<Member>
	private var currentIndex = 0
	private var currentFragment: Fragment? = null
	/**
	 * Pairs of member and address; each address becomes a MemberShareProfileRequest in
	 * saveAllProfiles.
	 */
	private val invitations = mutableListOf<Pair<Member?, String?>>()
	/**
	 * Kept as a field so cancelQuickTips can remove the same instance that postQuickTipsCheck
	 * posted.
	 */
	private val quickTipsRunnable = Runnable { finishWithQuickTips() }

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putInt(extraIndex, currentIndex)
		outState.putBoolean(extraSkipSharing, skipSharing)
		// A Pair cannot go into a Bundle, so firsts and seconds are stored as two parallel lists
		// and zipped back together in onCreate.
		outState.putParcelableArrayList(extraInvitedMembers, ArrayList(invitations.map { it.first }))
		outState.putStringArrayList(extraInvitedAddresses, ArrayList(invitations.map { it.second }))
		if (currentFragment != null) {
			supportFragmentManager.putFragment(outState, extraFragment, currentFragment!!)
		}
	}

	override fun onCreate(bundle: Bundle?) {
		menuAvailable = false
		progressDialog = AsyncProgressDialog(this)
		super.onCreate(bundle)
		when {
			// Without the profile extra the activity finishes before setContentView, which is why
			// cancelQuickTips has to allow for a missing button.
			!hasProfileExtra(bundle) -> finish()
			else -> {
				// Needs the bundle as a fallback source, so it runs before the saved state below
				// is read.
				loadMembers(bundle)
				setContentView(R.layout.activity_team_profile)
				when {
					bundle != null -> {
						currentIndex = bundle.getInt(extraIndex)
						skipSharing = bundle.getBoolean(extraSkipSharing)
						val invitedMembers = bundle.getParcelableArrayList<Member>(extraInvitedMembers)
						val invitedAddresses = bundle.getStringArrayList(extraInvitedAddresses)
						if (invitedMembers != null && invitedAddresses != null) {
							invitations.addAll(invitedMembers.zip(invitedAddresses))
						}
						currentFragment = supportFragmentManager.getFragment(bundle, extraFragment)
						// The fragment is added to the container only when no fragment with that
						// tag is already attached.
						if (supportFragmentManager.findFragmentByTag(TeamProfileOnboardingFragment.tag) == null) {
							supportFragmentManager.beginTransaction()
									.add(R.id.fragmentContainer, currentFragment!!, TeamProfileOnboardingFragment.tag)
									.commit()
						}
						setNextButtonListener()
					}
					else -> {
						setNextButtonListener()
						// A fresh start always opens at index 0, the user's own member when it is
						// present.
						showCurrentMember()
					}
				}
			}
		}
	}

	override fun onResume() {
		super.onResume()
		AnalyticsTracker.trackScreen("Team Profile", this)
	}

	private fun setNextButtonListener() {
		nextBtn.setOnClickListener { saveAndAdvance() }
	}

	override fun finish() {
		// Stops a pending quick tips runnable from starting another activity after this one has
		// finished.
		cancelQuickTips()
		super.finish()
	}

	fun saveAndAdvance() {
		val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as TeamProfileOnboardingFragment

		// For members after the first, an entered address is recorded as an invitation. A blank
		// address after earlier invitations turns on skipSharing; for example, with three members,
		// sharing from member 1 and leaving member 2 blank stops any prefill for later members.
		when {
			isAdditionalMember(currentIndex) -> {
				when {
					!fragment.pair?.second.isNullOrEmpty() -> invitations.add(fragment.pair!!)
					invitations.isNotEmpty() -> skipSharing = true
					else -> {
						// No-op
					}
				}
			}
		}

		// The photo upload runs in the background service independently of the profile save, keyed
		// by the current member's id.
		if (fragment.isSaveImage) {
			val intent = Intent(this@TeamProfileActivity, BackgroundSyncJobIntentService::class.java)
			intent.action = BackgroundSyncJobIntentService.ACTION_SAVE_IMAGE
			intent.putExtra(BackgroundSyncJobIntentService.EXTRA_IMAGE_TYPE, "profile")
			intent.putExtra(BackgroundSyncJobIntentService.EXTRA_ID, getMemberAt(currentIndex)?.id)
			intent.putExtra(BackgroundSyncJobIntentService.EXTRA_IMAGE_URI, fragment.imageUri?.path)
			BackgroundSyncJobIntentService.enqueueWork(this@TeamProfileActivity, intent)
		}

		// With three members, indexes 0 and 1 advance to the next member, and index 2 triggers the
		// save.
		if (hasNextMember()) {
			currentIndex++
			showCurrentMember()
		} else {
			saveAllProfiles()
		}
	}

	private fun saveAllProfiles() {
		showProgressDialog(R.string.saving)
		object : ParallelJobTask() {
			// The prefixes keep invitation keys and member keys apart, so member 42 gets both
			// PARENT42 and MEMBER42.
			private val parentPrefix = "PARENT"
			private val memberPrefix = "MEMBER"

			// Each key registered here is used again as the callback key in executeJobs and for
			// the response lookup in onResponse.
			override fun registerJobs() {
				for (invite in invitations) callback<Any>(parentPrefix + invite.first?.id)
				for (member in memberProfiles) callback<Member>(memberPrefix + member.id)
			}

			override fun executeJobs() {
				for (invite in invitations) {
					val memberId = invite.first?.id
					val memberShareProfileRequest = MemberShareProfileRequest(invite.second)
					MemberProfileService
							.createMemberProfileInvitation(this@TeamProfileActivity, memberId,
									memberShareProfileRequest, callback(parentPrefix + memberId))
				}
				for (member in memberProfiles) {
					val memberId = member.id
					val memberUpdateRequest = MemberUpdateRequest(member)
					MemberProfileService
							.saveMemberDetails(this@TeamProfileActivity, memberId,
									memberUpdateRequest, callback(memberPrefix + memberId))
				}
			}

			override fun onResponse() {
				// Every response is checked, and any result that is not isOkWithResult marks the
				// whole save as failed.
				var failed = false
				for (invite in invitations) {
					val res = getResponse<Any>(parentPrefix + invite.first?.id)
					when {
						res.isOkWithResult -> {
						}
						else -> {
							failed = true
						}
					}
				}
				for (member in memberProfiles) {
					val res = getResponse<Member>(memberPrefix + member.id)
					when {
						res.isOkWithResult -> {
						}
						else -> {
							failed = true
						}
					}
				}
				// The dialog is dismissed and cached profiles are cleared whether the save
				// succeeded or not.
				dismissProgressDialog()
				HttpCacheService.clearByTag(this@TeamProfileActivity, HttpCacheService.CACHE_TAG_PROFILES)
				// A failed save shows an error in place of the confirmation.
				if (failed) Snackbar.make(nextBtn, lang.getString(R.string.generic_error_message), Snackbar.LENGTH_SHORT).show()
				else showConfirmation()
			}
		}.execute()
	}


	/**
	 * Swaps the fragment area for the photo grid and confirmation text. The plural string is used
	 * when more than one profile was edited, and the user's own nickname is appended.
	 */
	private fun showConfirmation() {
		gridLayout.visibility = View.VISIBLE
		confirmationText.visibility = View.VISIBLE
		fragmentContainer.visibility = View.GONE
		confirmationText.text = ("" + lang.getString(when {
			memberProfiles.size > 1 -> R.string.profile_edit_confirm_plural
			else -> R.string.profile_edit_confirm_single
		}) + " " + myMember?.nickname)

		nextBtn.showSuccess(object : AnimatedSuccessButton.SuccessAnimationListener {
			// Same instance for add and remove, so the listener is really detached in onEnd
			private val layoutListener = View.OnLayoutChangeListener { view, left, top, right,
					bottom, oldLeft, oldTop, oldRight, oldBottom ->
				val layout = gridLayout
				// On every layout pass while attached, all items are gathered at the top centre
				// and then animated out to their grid cells.
				resetItemPositions(layout)
				animateItemsIn(layout)
			}

			override fun onStart() {
				addMemberViews(gridLayout, memberProfiles)
				// Posted so alignment runs after layout, once the child widths it reads are known.
				gridLayout.post { alignLastRow(gridLayout) }
				gridLayout.addOnLayoutChangeListener(layoutListener)
			}

			override fun onEnd() {
				// Disabled so the finished save cannot be triggered again while the quick tips
				// delay is pending.
				nextBtn.isEnabled = false
				postQuickTipsCheck()
				gridLayout.removeOnLayoutChangeListener(layoutListener)
			}
		})
	}

	/**
	 * Each photo is a fixed square with equal margins. It starts INVISIBLE so it does not flash in
	 * its grid cell before resetItemPositions shows it.
	 */
	private fun addMemberViews(container: ViewGroup, members: List<Member>) {
		val spacing = resources.getDimensionPixelSize(R.dimen.list_padding)
		val size = resources.getDimensionPixelSize(R.dimen.circle_image_diameter_med)
		for (member in members) {
			val layout = LayoutInflater.from(this).inflate(R.layout.item_photoview, null, false) as FrameLayout
			layout.visibility = View.INVISIBLE

			layout.layoutParams = GridLayout.LayoutParams()
			(layout.layoutParams as GridLayout.LayoutParams).setGravity(Gravity.CENTER_HORIZONTAL)
			(layout.layoutParams as GridLayout.LayoutParams).setMargins(spacing, spacing, spacing, spacing)
			layout.layoutParams.height = size
			layout.layoutParams.width = size
			// Reassigning the same params object requests a new layout after the in-place edits
			// above.
			layout.layoutParams = layout.layoutParams

			(layout.getChildAt(0) as ProfilePhotoView).setImageSource(member)

			container.addView(layout)
		}
	}

	/**
	 * Centres a partial last row. With 5 children, lastRowChildCount is 2. Child 3 then spans
	 * 3-2+1=2 columns, with a left margin of w/2+2*spacing. The loop starts at 1+5-2=4 and gives
	 * child 4 a margin of -(w/2+spacing). A row of one child, or a full row, is left as it is.
	 */
	private fun alignLastRow(container: ViewGroup) {
		val childCount = gridLayout.childCount
		val lastRowChildCount = childCount % columnCount
		val spacing = resources.getDimensionPixelSize(R.dimen.list_padding)

		if (gridLayout.childCount > columnCount && lastRowChildCount > 1) {
			val left = container.getChildAt(container.childCount - lastRowChildCount)
			(left.layoutParams as GridLayout.LayoutParams).columnSpec = GridLayout.spec(GridLayout.UNDEFINED, columnCount - lastRowChildCount + 1)
			(left.layoutParams as GridLayout.LayoutParams).leftMargin = (columnCount - lastRowChildCount) * (left.width / 2) + (2 * spacing)
			left.layoutParams = left.layoutParams

			val firstChildOfSecondRow = 1 + container.childCount - container.childCount % columnCount
			val lastChild = container.childCount - 1
			// Covers every child in the last row after the one given the span.
			for (i in firstChildOfSecondRow..lastChild) {
				val child = container.getChildAt(i)
				(child.layoutParams as GridLayout.LayoutParams).leftMargin = -(child.width / 2 + spacing)
				child.layoutParams = child.layoutParams
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private fun resetItemPositions(parentView: ViewGroup) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			// Items start at the first child's top margin and are centred horizontally. Setting x
			// and y changes their translation, which animateItemsIn then brings back to zero.
			val height = (parentView.getChildAt(0)?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?.toFloat() ?: 0F
			for (i in 0 until parentView.childCount) {
				val view = parentView.getChildAt(i)
				view.y = height
				view.x = parentView.width / 2F - (view.width / 2)
				view.visibility = View.VISIBLE
				// With 4 items each one starts at alpha 0.25, so the stacked pile looks roughly
				// opaque.
				view.alpha = 1F / parentView.childCount
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private fun animateItemsIn(parentView: ViewGroup) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			for (i in 0 until parentView.childCount) {
				val child = parentView.getChildAt(i)
				// Animating translation to 0 moves each view back to the place layout gave it,
				// while it fades to full opacity.
				child?.animate()
						?.translationX(0F)
						?.translationY(0F)
						?.setDuration(resources.getInteger(android.R.integer.config_longAnimTime).toLong())
						?.alpha(1f)
						?.interpolator = DecelerateInterpolator()
			}
		}
	}

	/**
	 * False from the start for a single member, so the first click saves.
	 */
	private fun hasNextMember() = currentIndex < memberProfiles.size - 1

	private fun isFirstOfMany(position: Int) = memberProfiles.size > 1 && position == 0

	/**
	 * A list with a single member counts as neither first-of-many nor additional, so it gets
	 * createDefault.
	 */
	private fun isAdditionalMember(position: Int) = memberProfiles.size > 1 && position > 0

	private fun buildInvitation(invitations: MutableList<Pair<Member?, String?>>, newMember: Member): Pair<Member?, String?>? {
		return when {
			skipSharing -> null
			else -> {
				// distinctBy keeps the first pair for each address, and lastOrNull picks the last
				// of those. Addresses a, b, a give b, paired with the new member. An empty list
				// gives null.
				invitations.distinctBy { it.second }
						.map { Pair(newMember, it.second) }
						.lastOrNull()
			}
		}
	}

	private fun showCurrentMember() {
		val member = getMemberAt(currentIndex)
		if (member != null) {
			currentFragment = when {
				isFirstOfMany(currentIndex) -> TeamProfileOnboardingFragment.createFor(member)
				isAdditionalMember(currentIndex) -> TeamProfileOnboardingFragment.create(member, buildInvitation(invitations, member), myMember?.sharedContactDetails)
				else -> TeamProfileOnboardingFragment.createDefault(member)
			}
			supportFragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
					.replace(R.id.fragmentContainer, currentFragment!!, TeamProfileOnboardingFragment.tag)
					.commit()
			// Each new member is shown from the top of the form.
			scrollView.smoothScrollTo(0, 0)
		}

		title = when {
			isFirstOfMany(currentIndex) -> lang.getString(R.string.profile_edit_title)
			else -> lang.getString(R.string.profile_edit_other_title)
		}

		when {
			// The button names the next member. On the last member it reads save.
			hasNextMember() -> nextBtn.setText("" + lang.getString(R.string.profile_edit_next_1) + " " + getMemberAt(currentIndex + 1)?.nickname + "" + lang.getString(R.string.profile_edit_next_2))
			else -> nextBtn.setText(lang.getString(R.string.save))
		}
	}

	private fun getMemberAt(index: Int): Member? {
		val lastIndex = memberProfiles.size - 1
		// Out-of-range indexes give null; for example, the next-member lookup on the last index.
		return if (index < 0 || lastIndex < index) null else memberProfiles[index]
	}

	/**
	 * When the intent has extras, the bundle is never consulted, even if the key is missing from
	 * the intent.
	 */
	private fun hasProfileExtra(bundle: Bundle?) = (intent.extras ?: bundle)?.containsKey(profileExtraKey) ?: false

	private fun loadMembers(bundle: Bundle?) {
		val extras: Bundle? = intent.extras ?: bundle
		val memberArrayList: ArrayList<Member>? = extras?.getParcelableArrayList(profileExtraKey)

		myMember = memberArrayList?.find { it.id == myId }
		// [B, A(me), C] becomes [A, B, C]. If myId matches nothing, the first other member leads
		// the list instead.
		memberProfiles = listOfNotNull(myMember) + (memberArrayList?.filter { it.id != myId } ?: emptyList())
		// The leading member gets every other member as its children. An empty list skips this.
		memberProfiles.getOrNull(0)?.children = memberProfiles.subList(1, memberProfiles.size)
	}

	private fun postQuickTipsCheck() {
		nextBtn.postDelayed(quickTipsRunnable, delayMillis)
	}

	private fun cancelQuickTips() {
		// The button is missing when finishing before the content view was set
		nextBtn?.removeCallbacks(quickTipsRunnable)
	}

	/**
	 * Counts whole days, truncated, so 6 days and 23 hours counts as 6 and is not yet due.
	 */
	private fun isQuickTipsDue() = TimeUnit.DAYS.convert(Date().time - prefs.quickTipsDate.time, TimeUnit.MILLISECONDS) >= quickTipsIntervalDays

	private fun finishWithQuickTips() {
		// The tips screen opens only when due, but the activity finishes with a fade either way.
		if (isQuickTipsDue()) startActivity(Intent(this, QuickTipsActivity::class.java))
		finish()
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
	}
}
