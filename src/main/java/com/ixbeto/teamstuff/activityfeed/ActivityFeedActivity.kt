/*
 * Hosts the searchable, endlessly scrolling activity feed and a slide-down today summary panel. It
 * routes each tap on a feed row, smart icon, smart button, photo thumbnail or engagement survey to
 * the matching screen, dialog or service call. Pages are fetched by loadActivityPage, which
 * onCreate, the pull-to-refresh handler and the endless scroll listener all call. Responses are
 * appended to the adapter, which also holds currentPage and pageCount so that no page past the
 * last is requested. Several flows finish and restart the activity with its own intent so the feed
 * is rebuilt after an upgrade, a pro status change or a replaced photo. Member-invitation buttons
 * store their event, button and button group in pending fields before a join screen opens;
 * onActivityResult consumes those fields and clears them.
 */
package com.ixbeto.teamstuff.activityfeed

import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.animation.AnimationUtils
import com.ixbeto.teamstuff.ProfileListAdapter
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.dialogs.MarketingCardDialog
import com.ixbeto.teamstuff.dialogs.MarketingCardHelper
import com.ixbeto.teamstuff.dialogs.ProDialogs
import com.ixbeto.teamstuff.duties.MyDutiesActivity
import com.ixbeto.teamstuff.events.EventActivity
import com.ixbeto.teamstuff.events.clubs.ClubEventActivity
import com.ixbeto.teamstuff.model.ActivityEvent
import com.ixbeto.teamstuff.model.ActivityEvent.ActivitySmartInfo.ActivitySmartButton
import com.ixbeto.teamstuff.model.ActivityEvent.ActivitySmartInfo.ActivitySmartIcon
import com.ixbeto.teamstuff.model.EngagementResult
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.model.Photo
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.model.ui.ActivityEventBase
import com.ixbeto.teamstuff.model.ui.ActivityEventEngagement
import com.ixbeto.teamstuff.payments.item.PaymentItemActivity
import com.ixbeto.teamstuff.photos.PhotoViewerDialog
import com.ixbeto.teamstuff.photos.PhotoFolderActivity
import com.ixbeto.teamstuff.profiles.ProfileActivity
import com.ixbeto.teamstuff.schedule.ScheduleActivity
import com.ixbeto.teamstuff.service.HttpCacheService
import com.ixbeto.teamstuff.service.HttpService
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.helper.TeamstuffService
import com.ixbeto.teamstuff.service.helper.TeamstuffServiceContext
import com.ixbeto.teamstuff.service.request.EngagementResultRequest
import com.ixbeto.teamstuff.service.resources.ActivityService
import com.ixbeto.teamstuff.service.resources.ClubService
import com.ixbeto.teamstuff.service.resources.MemberService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.ActivityEventsResponse
import com.ixbeto.teamstuff.settings.SettingsActivity
import com.ixbeto.teamstuff.teams.CreateTeamActivity
import com.ixbeto.teamstuff.teams.TeamActivity
import com.ixbeto.teamstuff.teams.join.JoinTeamAsAdminActivity
import com.ixbeto.teamstuff.teams.join.JoinTeamAsMemberActivity
import com.ixbeto.teamstuff.todaysummary.TodaySummaryFragment
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.getClassName
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.setVisibleOrGone
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_activity_feed.*

class ActivityFeedActivity : TeamstuffMenuActivity(), DialogInterface.OnDismissListener, ActivityFeedAdapter.ActivityListener, BaseEngagementViewHolder.EngagementListener, PhotoViewerDialog.PhotoRemovedListener {
	// Built on first access, which happens in onCreate. It receives the negation of
	// isProSubscribed as read at that moment, and it shares the same handledEvents map instance,
	// so entries added in onActivityResult are visible to it.
	val adapter: ActivityFeedAdapter by lazy { ActivityFeedAdapter(!prefs.isProSubscribed, this, this, handledEvents) }
	// Created in onCreate. The refresh handler rewinds it to page 0 with the adapter's current
	// item count.
	var scrollListener: EndlessScrollListener? = null
		private set
	// Non-null only when the activity was launched with ACTION_SEARCH and a query extra. It drives
	// the title, the search box, the adapter's search mode and every page request.
	var query: String? = null
		private set

	// These three pending fields are set together in onSmartButtonClicked for member invitations
	// and cleared together in onActivityResult. A second invitation tap before the result arrives
	// overwrites them.
	private var pendingEvent: ActivityEvent? = null
	var pendingButtonGroup: ActivitySmartInfoButtonGroup? = null
		private set
	private var pendingButton: ActivitySmartButton? = null
	
	// Set by onPhotoReplaced. When a dialog is dismissed, a true value restarts the activity so
	// the feed reloads after the cache was cleared.
	private var photoUploaded = false
	// Pro status captured in onCreate. onDismiss and onResume compare it with the current status
	// to decide on a restart.
	var proAtStart = false
		private set
	// Checked once in onResume and reset to false at the end of that method, so the member reload
	// runs for at most one resume.
	private var loadMemberOnResume = false
	
	var todaySummaryShown = false
		private set
	// Keyed by canonicalId and kept in insertion order. A repeated key replaces the earlier event.
	val handledEvents: MutableMap<String, ActivityEvent> = LinkedHashMap()
	private val pageSize = 30
	// Request code for the join-team screens, matched in onActivityResult.
	private val joinTeamRequestCode = 1
	// The first callback lets the fragment toggle the panel. The second invalidates the options
	// menu so onPrepareOptionsMenu can refresh the badge from the fragment's items.
	val todaySummaryFragment: TodaySummaryFragment by lazy { TodaySummaryFragment.newInstance({ toggleTodaySummary() }, { supportInvalidateOptionsMenu() }) }
	
	// Restarts the activity (finish, then startActivity with the same intent) when a photo was
	// replaced or when pro status flipped in either direction since onCreate. In every other case
	// a dismissal does nothing.
	override fun onDismiss(di: DialogInterface) {
		if (photoUploaded) {
			finish()
			startActivity(intent)
		} else {
			if (!proAtStart && prefs.isProSubscribed) {
				finish()
				startActivity(intent)
			} else if (proAtStart && !prefs.isProSubscribed) {
				finish()
				startActivity(intent)
			}
		}
	}

	// Clears cached activity responses so the restarted feed fetches fresh data, and flags the
	// restart for onDismiss.
	override fun onPhotoReplaced(photo: Photo) {
		HttpCacheService.clearByTag(this, HttpCacheService.CACHE_TAG_ACTIVITY)
		photoUploaded = true
	}
	override fun onPhotoDeleted(photo: Photo) {}

	// Picks the upgrade dialog's text by action type. event_created and event_updated branch again
	// on eventType, and only ClubEvent gets the club text; for example, score_updated yields the
	// scores text. A RESULT_UPGRADED answer restarts the activity so pro content appears.
	override fun onSneakPeekClicked(activityEvent: ActivityEvent) {
		ProDialogs.newInstance(
			when (activityEvent.actionType) {
				"duty_assigned" -> lang.getString(R.string.teamstuff_pro_activity_duty_flavour)
				"payment_assigned",
				"stripe_payment_made",
				"payment_item_created",
				"payment_item_completed",
				"cash_received" -> lang.getString(R.string.teamstuff_pro_activity_payment_flavour)
				"team_message_sent" -> lang.getString(R.string.teamstuff_pro_activity_team_message_flavour)
				"duty_transfer_created" -> lang.getString(R.string.teamstuff_pro_activity_duty_flavour)
				"club_message_sent" -> lang.getString(R.string.teamstuff_pro_activity_club_message_flavour)
				"roster_entry_status_updated" -> lang.getString(R.string.teamstuff_pro_activity_attendance_flavour)
				"score_updated" -> lang.getString(R.string.teamstuff_pro_activity_scores_flavour)
				"photo_batch_processed" -> lang.getString(R.string.teamstuff_pro_photos_flavour)
				"event_created",
				"event_updated" -> when (activityEvent.eventType) {
					"Game",
					"Training" -> lang.getString(R.string.teamstuff_pro_activity_event_flavour)
					"ClubEvent" -> lang.getString(R.string.teamstuff_pro_activity_club_flavour)
					else -> lang.getString(R.string.teamstuff_pro_activity_event_flavour)
				}
				else -> lang.getString(R.string.teamstuff_pro_activity_generic_flavour)
			}, null, "Activity - Card") { requestCode ->
			if (requestCode == ProDialogs.RESULT_UPGRADED) {
				finish()
				startActivity(intent)
			}
		}.show(supportFragmentManager, ProDialogs.getClassName())
	}
	
	// Rows without clickThroughEnabled do nothing. A tap may first show a marketing card: its OK
	// result restarts the activity, and any other result re-enters this method with
	// skipMarketingCard set to true, so the navigation below runs without showing the card again.
	override fun onActivityItemClicked(activityEvent: ActivityEvent, skipMarketingCard: Boolean) {
		if (!activityEvent.clickThroughEnabled) return

		if (!skipMarketingCard && MarketingCardHelper.shouldShow()) {
			MarketingCardDialog.newInstance("From Activity") { requestCode ->
				if (requestCode == MarketingCardDialog.okRequestCode()) {
					finish()
					startActivity(intent)
				} else {
					onActivityItemClicked(activityEvent, true)
				}
			}.show(supportFragmentManager, MarketingCardDialog.TAG)
			return
		}

		when (activityEvent.actionType) {
			"team_message_sent",
			"joined_team" -> {
				// Rows without a teamId open nothing. A team message opens the messages tab, and
				// joined_team opens the about tab.
				activityEvent.teamId?.let {
					val intent = Intent(this, TeamActivity::class.java)
					intent.putExtra("id", it)
					intent.putExtra("tab_id", if (activityEvent.actionType == "team_message_sent") TeamActivity.messagesTab else TeamActivity.aboutTab)
					com.ixbeto.teamstuff.util.ActivityNavigator.startActivity(this, intent)
				}
			}
			"duty_assigned",
			"duty_transfer_created" -> {
				com.ixbeto.teamstuff.util.ActivityNavigator.startActivity(this, Intent(this, MyDutiesActivity::class.java))
			}
			"event_reminder",
			"event_updated",
			"roster_entry_status_updated",
			"attendance_reminder_sent",
			"event_created",
			"score_updated" -> {
				// Unknown event types open nothing. Game and Training open the same screen.
				when (activityEvent.eventType) {
					"Game" -> {
						val intent = Intent(this, EventActivity::class.java)
						intent.putExtra(EventActivity.eventIdKey, activityEvent.eventId)
						intent.putExtra(EventActivity.eventTypeKey, Event.GAME)
						// Event screens are started for a result with request code 0, which
						// onActivityResult passes on to the superclass.
						startActivityForResult(intent, 0)
					}
					"Training" -> {
						val intent = Intent(this, EventActivity::class.java)
						intent.putExtra(EventActivity.eventIdKey, activityEvent.eventId)
						intent.putExtra(EventActivity.eventTypeKey, Event.TRAINING)
						startActivityForResult(intent, 0)
					}
					"ClubEvent" -> {
						val intent = Intent(this, ClubEventActivity::class.java)
						intent.putExtra(ClubEventActivity.clubIdKey, activityEvent.clubId)
						intent.putExtra(ClubEventActivity.eventIdKey, activityEvent.eventId)
						startActivityForResult(intent, 0)
					}
				}
			}
			"child_added" -> {
				val intent = Intent(this, ProfileActivity::class.java)
				intent.putExtra("id", activityEvent.childId)
				com.ixbeto.teamstuff.util.ActivityNavigator.startActivity(this, intent)
			}
			"payment_item_completed" -> {
				val intent = Intent(this, PaymentItemActivity::class.java)
				intent.putExtra("EXTRA_ITEM_ID", activityEvent.paymentItemId)
				intent.putExtra("EXTRA_ADMIN_MODE", true)
				com.ixbeto.teamstuff.util.ActivityNavigator.startActivity(this, intent)
			}
			"payment_item_created",
			"cash_received",
			"payment_assigned",
			"stripe_payment_made" -> {
				val intent = Intent(this, PaymentItemActivity::class.java)
				intent.putExtra("EXTRA_ITEM_ID", activityEvent.paymentItemId)
				intent.putExtra("EXTRA_ADMIN_MODE", activityEvent.paymentContext == "collect")
				com.ixbeto.teamstuff.util.ActivityNavigator.startActivity(this, intent)
			}
			"photo_batch_processed" -> {
				val tracker = AnalyticsTracker.newEventBuilder().setCategory("Activity").setAction("Tapped To Photo Batch Gallery - Via Row").setLabel("Activity Feed")
				tracker.sendHitInContext(this)
				val intent = Intent(this, PhotoFolderActivity::class.java)
				intent.putExtra(PhotoFolderActivity.Companion.batchIdKey, activityEvent.batchId)
				com.ixbeto.teamstuff.util.ActivityNavigator.startActivity(this, intent)
			}
		}
	}

	override fun onProBadgeClicked() {
		ProDialogs.newInstance(lang.getString(R.string.teamstuff_pro_activity_flavour), null, "Activity - Footer") { requestCode ->
			if (requestCode == ProDialogs.RESULT_UPGRADED) {
				finish()
				startActivity(intent)
			}
		}.show(supportFragmentManager, ProDialogs.getClassName())
	}

	// A non-empty linkUrl takes priority: it is tracked with an action built from the action type
	// and the URL, then opened with ACTION_VIEW. Without a link, the action type picks an in-app
	// screen. The three cases that use smartInfo.dataId do nothing when it is null, and unlisted
	// types do nothing.
	override fun onSmartIconClicked(activityEvent: ActivityEvent, smartIcon: ActivitySmartIcon) {
		if (!TextUtils.isEmpty(smartIcon.linkUrl)) {
			val analyticsEventAction = when (activityEvent.actionType) {
				"familiarise_with_teamstuff_tv" -> {
					"Icon Card - Tapped - Familiarise With Teamstuff TV - ${smartIcon.linkUrl}"
				}
				"if_you_need_help" -> {
					"Icon Card - Tapped - If You Need Help - ${smartIcon.linkUrl}"
				}
				else -> {
					"Icon Card - Tapped - External Link - ${smartIcon.linkUrl}"
				}
			}
			
			val tracker = AnalyticsTracker.newEventBuilder().setCategory("Activity").setAction(analyticsEventAction)
			tracker.sendHitInContext(this)
			startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(smartIcon.linkUrl)))
		} else {
			when (activityEvent.actionType) {
				"add_another_parent" -> {
					if (activityEvent.smartInfo.dataId != null) {
						val tracker = AnalyticsTracker.newEventBuilder().setCategory("Activity").setAction("Icon Card - Tapped - Add Another Parent")
						tracker.sendHitInContext(this)

						val intent = Intent(this, ProfileActivity::class.java)
						intent.putExtra("MENU_AVAILABLE", false)
						intent.putExtra("id", activityEvent.smartInfo.dataId)
						ActivityNavigator.startActivity(this, intent)
					}
				}
				"show_who_you_are" -> {
					if (activityEvent.smartInfo.dataId != null) {
						val tracker = AnalyticsTracker.newEventBuilder().setCategory("Activity").setAction("Icon Card - Tapped - Show Who You Are")
						tracker.sendHitInContext(this)

						val intent = Intent(this, ProfileActivity::class.java)
						intent.putExtra("MENU_AVAILABLE", false)
						intent.putExtra("id", activityEvent.smartInfo.dataId)
						ActivityNavigator.startActivity(this, intent)
					}
				}
				"use_your_team_magic_email" -> {
					if (activityEvent.smartInfo.dataId != null) {
						val tracker = AnalyticsTracker.newEventBuilder().setCategory("Activity").setAction("Icon Card - Tapped - Use Your Team Magic Email")
						tracker.sendHitInContext(this)

						val intent = Intent(this, TeamActivity::class.java)
						intent.putExtra("MENU_AVAILABLE", false)
						intent.putExtra("id", activityEvent.smartInfo.dataId)
						intent.putExtra(TeamActivity.triggerEditContactKey, true)
						ActivityNavigator.startActivity(this, intent)
					}
				}
				"create_or_wait_for_team" -> {
					val tracker = AnalyticsTracker.newEventBuilder().setCategory("Activity").setAction("Icon Card - Tapped - Create Or Wait For Team")
					tracker.sendHitInContext(this)

					ActivityNavigator.startActivity(this, Intent(this, CreateTeamActivity::class.java))
				}
				"tell_us_how_to_work" -> {
					val tracker = AnalyticsTracker.newEventBuilder().setCategory("Activity").setAction("Icon Card - Tapped - Tell Us How To Work")
					tracker.sendHitInContext(this)
					
					val intent = Intent(this, SettingsActivity::class.java)
					intent.putExtra("MENU_AVAILABLE", false)
					// Opens settings directly on the notification tab, with the side menu turned
					// off.
					intent.putExtra(SettingsActivity.Companion.initialTabPositionExtra, SettingsActivity.Companion.notificationTabPosition)
					com.ixbeto.teamstuff.util.ActivityNavigator.startActivity(this, intent)
				}
				"set_your_availability",
				"update_your_schedule" -> {
					// Both action types open the schedule list and differ only in the analytics
					// action.
					val tracker = AnalyticsTracker.newEventBuilder().setCategory("Activity").setAction(
						if (activityEvent.actionType == "set_your_availability") "Icon Card - Tapped - Set Your Availability" else "Icon Card - Tapped - Update Your Schedule")
					tracker.sendHitInContext(this)
					
					val intent = Intent(this, ScheduleActivity::class.java)
					intent.putExtra("MENU_AVAILABLE", false)
					intent.putExtra(ScheduleActivity.EXTRA_INITIAL_CONTENT_INDEX, ScheduleActivity.LIST_INDEX)
					com.ixbeto.teamstuff.util.ActivityNavigator.startActivity(this, intent)
				}
			}
		}
	}

	// Unsupported buttons are ignored entirely. Supported ones take the first matching route: API
	// link buttons fire a background PUT, external links open through ActivityNavigator, and
	// otherwise only member_invited acts. Every supported path, including one that matches no
	// action type, then clears the activity cache.
	override fun onSmartButtonClicked(activityItemView: ActivitySmartInfoButtonGroup, activityEvent: ActivityEvent, smartButtonData: ActivitySmartButton) {
		if (SmartButtonUtils.isButtonActionSupported(activityEvent, smartButtonData)) {
			if (SmartButtonUtils.isApiLinkButton(smartButtonData)) {
				TeamstuffServiceContext.executeJob(activityItemView.context, null, TeamstuffServiceContext.AsyncJob<Void> {
					// The button's linkUrl is appended to the base produced by the replace call,
					// and the PUT carries no body.
					HttpService.put(Void::class.java, activityItemView.context, "https://api.example/data".replace("/data", "") + smartButtonData.linkUrl, null)
				})
			} else if (SmartButtonUtils.isExternalLinkButton(smartButtonData)) {
				ActivityNavigator.openUrl(smartButtonData.linkUrl, this)
			} else {
				when (activityEvent.actionType) {
					"member_invited" -> {
						// Kept until onActivityResult so that the button is marked actioned only
						// after a successful join.
						pendingEvent = activityEvent
						pendingButtonGroup = activityItemView
						pendingButton = smartButtonData
						// Parent and player invitations use the member join flow. Every other
						// member type goes to the admin flow.
						when (activityEvent.teamInvitation.memberType) {
							"parent", "player" -> {
								val joinAsMemberIntent = Intent(activityItemView.context, JoinTeamAsMemberActivity::class.java)
								joinAsMemberIntent.putExtra("EXTRA_INVITATION_DATA", activityEvent.teamInvitation)
								ActivityNavigator.startForResult(this, joinAsMemberIntent, joinTeamRequestCode)
							}
							else -> {
								val joinAsAdminIntent = Intent(activityItemView.context, JoinTeamAsAdminActivity::class.java)
								joinAsAdminIntent.putExtra("EXTRA_INVITATION_DATA", activityEvent.teamInvitation)
								ActivityNavigator.startForResult(this, joinAsAdminIntent, joinTeamRequestCode)
							}
						}
					}
				}
			}

			// Cleared so the next page load shows the effect of the button rather than a cached
			// response.
			HttpCacheService.clearByTag(activityItemView.context, HttpCacheService.CACHE_TAG_ACTIVITY)
		}
	}
	
	// Blurred thumbnails open the whole batch gallery. Otherwise the photo viewer dialog opens on
	// photoId at photoIndex within the batch.
	override fun onActivityActionClicked(batchId: String, isBlurred: Boolean, photoId: String?, photoIndex: Int?) {
		if (isBlurred) {
			val tracker = AnalyticsTracker.newEventBuilder().setCategory("Activity").setAction("Tapped To Photo Batch Gallery - Via Blurred Thumbnail").setLabel("Activity Feed")
			tracker.sendHitInContext(this)
			
			val intent = Intent(this, PhotoFolderActivity::class.java)
			intent.putExtra(PhotoFolderActivity.Companion.batchIdKey, batchId)
			com.ixbeto.teamstuff.util.ActivityNavigator.startActivity(this, intent)
		} else {
			val tracker = AnalyticsTracker.newEventBuilder().setCategory("Activity").setAction("Tapped To Photo Detail - Via Thumbnail").setLabel("Activity Feed")
			tracker.sendHitInContext(this)
			PhotoViewerDialog.newInstance(photoId, batchId, photoIndex).show(supportFragmentManager, "")
		}
	}
	
	// Any change to an engagement result redraws the whole list.
	override fun onResultChanged(result: EngagementResult) {
		adapter.notifyDataSetChanged()
	}

	// Surveys whose club id equals TEAMSTUFF_ID go through TeamstuffService, and all others
	// through ClubService. Both log the score and, once the response arrives, remove the card
	// after a delay. Only the first branch picks the long delay when meetsScore holds and clears
	// the activity cache; only the second re-enables the item view. The alerts cache is cleared at
	// once, before either response arrives.
	override fun onEngagementRequest(holder: BaseEngagementViewHolder, result: EngagementResultRequest) {
		if (result.engagementResult.clubId == EngagementResultRequest.TEAMSTUFF_ID) {
			val tracker = AnalyticsTracker.newEventBuilder().setCategory("Teamstuff Engagement").setAction("Response").setLabel("SCORE").setValue(result.engagementResult.npsScore.toLong())
			tracker.sendHitInContext(this)
			TeamstuffService.addTSEngagementSurveyResult(this, result, object : TeamstuffCallback<Void>(false) {
				override fun onResponse(response: ServiceResponse<Void>?) {
					holder.itemView?.postDelayed({
						// The position is read when the delayed block runs, not when the response
						// arrives.
						val item: ActivityEventBase? = adapter.getEventAt(holder.adapterPosition)
						if (item != null) {
							adapter.removeEvent(item)
						}
						adapter.notifyItemRemoved(holder.adapterPosition)
					}, if (BaseEngagementViewHolder.meetsScore(result.engagementResult, holder.progress)) BaseEngagementViewHolder.longDelayMillis else BaseEngagementViewHolder.shortDelayMillis)
					HttpCacheService.clearByTag(this@ActivityFeedActivity, HttpCacheService.CACHE_TAG_ACTIVITY)
				}
			})
		} else {
			val tracker = AnalyticsTracker.newEventBuilder().setCategory("Club Engagement").setAction("Response").setLabel("SCORE").setValue(result.engagementResult.npsScore.toLong())
			tracker.sendHitInContext(this)
			ClubService.addClubEngagementSurveyResult(this, result, object : TeamstuffCallback<Void>(false) {
				override fun onResponse(response: ServiceResponse<Void>?) {
					holder.itemView?.isEnabled = true
					holder.itemView?.postDelayed({
						val item: ActivityEventBase? = adapter.getEventAt(holder.adapterPosition)
						if (item != null) {
							adapter.removeEvent(item)
						}
						adapter.notifyItemRemoved(holder.adapterPosition)
					}, BaseEngagementViewHolder.shortDelayMillis)
				}
			})
		}
		HttpCacheService.clearByTag(this, HttpCacheService.CACHE_TAG_ALERTS)
	}

	override fun getMenuContainer(): Int {
		return R.layout.activity_activity_feed
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_activity_feed, menu)
		
		// A custom action view does not route its clicks to onOptionsItemSelected by itself, so
		// this listener forwards them.
		val item: MenuItem? = menu?.findItem(R.id.menu_today_summary)
		MenuItemCompat.getActionView(item).setOnClickListener { onOptionsItemSelected(item) }
		
		return super.onCreateOptionsMenu(menu)
	}
	
	override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
		if (menu == null) return super.onPrepareOptionsMenu(menu)
		
		// The badge shows only while the summary fragment has items. The fragment's menu callback
		// calls supportInvalidateOptionsMenu, which re-runs this method.
		menu.findItem(R.id.menu_today_summary)?.actionView?.findViewById<TRTextView>(R.id.badgeIconLayoutBadge)?.setVisibleOrGone(todaySummaryFragment.items.any())
		
		return super.onPrepareOptionsMenu(menu)
	}

	// For example, with query "kit" the title is the localized activity label followed by " -
	// kit". A null or blank query leaves just the label.
	private fun buildTitle() = if (query.isNullOrBlank()) lang.getString(R.string.nav_activity) else "${lang.getString(R.string.nav_activity)} - $query"
	
	// Flips the panel state, then syncs the title, screen tracking, animation and container
	// visibility. On opening, the outer container becomes visible before the slide-in plays.
	private fun toggleTodaySummary() {
		todaySummaryShown = !todaySummaryShown
		
		val tracker = AnalyticsTracker.newEventBuilder().setCategory("Today Summary").setAction(if (todaySummaryShown) "Opened Today Summary" else "Closed Today Summary").setLabel("From Activity")
		tracker.sendHitInContext(this)
		
		title = if (todaySummaryShown) lang.getString(R.string.today_summary) else buildTitle()
		AnalyticsTracker.trackScreen(if (todaySummaryShown) "Today Summary" else "Activity", this)
		
		val animation = if (todaySummaryShown) AnimationUtils.loadAnimation(applicationContext, R.anim.slide_in_from_top) else AnimationUtils.loadAnimation(applicationContext, R.anim.slide_out_to_top)
		todaySummaryInnerContainer?.startAnimation(animation)
		
		// The lambda reads todaySummaryShown when it runs, so a toggle made within the 500 ms
		// delay makes the pending update apply the newer state.
		val updateContainerVisibility = { -> todaySummaryOuterContainer?.setVisibleOrGone(todaySummaryShown) }
		if (todaySummaryShown) {
			updateContainerVisibility()
		} else {
			// hide the container only once the slide-out animation has had time to run
			Timer().schedule(object : TimerTask() {
				override fun run() {
					// TimerTask runs on the timer's own thread, so the view change is posted back
					// to the UI thread.
					runOnUiThread { updateContainerVisibility() }
				}
			}, 500)
		}
	}
	
	override fun onOptionsItemSelected(item: MenuItem?) = when(item?.itemId) {
		R.id.menu_today_summary -> {
			toggleTodaySummary()
			true
		}
		else -> super.onOptionsItemSelected(item)
	}

	// The search query is stored and menuAvailable cleared before super.onCreate runs. The query
	// is also saved to the recent search suggestions.
	override fun onCreate(bundle: Bundle?) {
		if (Intent.ACTION_SEARCH == intent.action) {
			val searchQuery = intent.getStringExtra(SearchManager.QUERY)
			if (searchQuery != null) {
				val suggestions = SearchRecentSuggestions(this, ActivitySearchHistoryProvider.AUTHORITY(), ActivitySearchHistoryProvider.MODE())
				suggestions.saveRecentQuery(searchQuery, null)
				query = searchQuery
				menuAvailable = false
			}
		}

		super.onCreate(bundle)
		
		// Baseline for the restart checks in onDismiss and onResume.
		proAtStart = prefs.isProSubscribed
		// The marketing card shown before a tapped activity comes from these cards.
		MarketingCardHelper.loadCards(this)

		setSupportActionBar(toolbar)
		title = buildTitle()
		setMenuItemSelected(ProfileListAdapter.getTypeActivity())

		val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
		search.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        search.isFocusable = false
        search.setQuery(query, false)

		val layoutManager = LinearLayoutManager(this)

		recycler.run {
			this.layoutManager = layoutManager
			adapter = this@ActivityFeedActivity.adapter
		}

		// Search mode is on only for a non-blank query.
		adapter.searching = !query.isNullOrBlank()
        adapter.searchQuery = query

		// Each onLoadMore requests the page number the listener supplies, with the same query as
		// the first load.
		scrollListener = object : EndlessScrollListener(layoutManager) {
			override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
				loadActivityPage(page, query)
				val tracker = AnalyticsTracker.newEventBuilder().setCategory("Activity").setAction("Dynamic Load More")
				tracker.sendHitInContext(this@ActivityFeedActivity)
			}
		}

		recycler.addOnScrollListener(scrollListener!!)

        // A refresh clears cached activity responses, empties the adapter and rewinds the scroll
        // listener to page 0. It then reloads the first page and the today summary.
        ptrLayout.setOnRefreshListener {
			HttpCacheService.clearByTag(this, HttpCacheService.CACHE_TAG_ACTIVITY)
			adapter.reset()
			adapter.notifyDataSetChanged()
			scrollListener?.setState(0, adapter.itemCount, true)
            loadActivityPage(0, query)
			
			todaySummaryFragment.refresh()
			
			val tracker = AnalyticsTracker.newEventBuilder().setCategory("Activity").setAction("Refresh")
			tracker.sendHitInContext(this@ActivityFeedActivity)
        }

		// empty listener keeps clicks on the container from reaching the feed below
		todaySummaryOuterContainer?.setOnClickListener { }
		
		// The lazily built summary fragment takes the place of one restored with the activity,
		// tagged so it can be found later.
		supportFragmentManager.beginTransaction().replace(R.id.todaySummaryInnerContainer, todaySummaryFragment, TodaySummaryFragment.TAG).commit()
		
        // Loads the first page.
        loadActivityPage(0, query)
	}

    override fun onResume() {
        super.onResume()

		AnalyticsTracker.trackScreen("Activity", this)
		
		// When flagged, reloads the member with its settings cache cleared. If the response
		// carries a subscription end date, the date is stored. A change from non-pro at start to
		// pro now clears the API key, the language id and the whole HTTP cache, then restarts the
		// activity.
		if (loadMemberOnResume) {
			if (progressDialog == null) progressDialog = AsyncProgressDialog(this)
			progressDialog.setMessage(lang.getString(R.string.loading))
			progressDialog.show()

			HttpCacheService.clearByTag(this, HttpCacheService.CACHE_TAG_MEMBER_SETTINGS)

			// This local prefs shadows the inherited one for the callback below.
			val prefs = Preferences.getInstance(this)
			MemberService.getMember(this, prefs.credentials.id, object : TeamstuffCallback<Member>(false) {
				override fun onSuccess(response: ServiceResponse<Member>?) {
					progressDialog.dismiss()
					if (response?.result?.proSubscription?.endAt != null) {
						prefs.setProSubscriptionDate(response.result?.proSubscription?.endAt)
						if (!proAtStart && prefs.isProSubscribed) {
							prefs.setApiKey(null)
							prefs.setLocalisedLangId(null)
							HttpCacheService.clearAll(this@ActivityFeedActivity)
							finish()
							startActivity(intent)
						}
					}
				}
			})
		}
		
		loadMemberOnResume = false
    }
	
    // Requests are skipped once currentPage equals pageCount - 1, meaning the last page is loaded.
    // For example, numPages 3 with pageNum 2 stops further loads.
    fun loadActivityPage(page: Int, searchQuery: String?) {
        if (adapter.currentPage != adapter.pageCount - 1) {
			ptrLayout.isRefreshing = true
            ActivityService.getActivityEvents(this, page, pageSize, searchQuery, false, object : TeamstuffCallback<ActivityEventsResponse>() {
				override fun onSuccess(response: ServiceResponse<ActivityEventsResponse>?) {
					val result = response?.result ?: return

					ptrLayout.isRefreshing = false
					
					// Engagement surveys are placed in front of each page's results, and only when
					// not searching.
					val memberEngagements: List<ActivityEventBase> = if (searchQuery.isNullOrBlank()) result.memberEngagements?.map { ActivityEventEngagement(it) } ?: emptyList() else emptyList()
					val results: List<ActivityEventBase> = result.results ?: emptyList()
					val activityEvents = (memberEngagements + results).toMutableList()
					
					adapter.addEvents(activityEvents)
					
					// Both values come from the response and feed the guard at the top of this
					// method.
					adapter.pageCount = result.numPages
					adapter.currentPage = result.pageNum

					adapter.notifyDataSetChanged()
				}
			})
			
        }
    }

	// On RESULT_OK, the pending event is recorded in handledEvents under its canonicalId, its
	// fields are updated through applyActionedFields, and its button group is marked actioned.
	// Whatever the result, the pending fields are cleared afterwards.
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when (requestCode) {
			joinTeamRequestCode -> {
				if (resultCode == RESULT_OK) {
					pendingEvent?.let { event ->
						pendingButton?.let { button ->
							handledEvents[event.canonicalId] = event
							SmartButtonUtils.applyActionedFields(event, button)
							pendingButtonGroup?.let { group ->
								group.setActioned(event, true)
							}
						}
					}
				}

				pendingEvent = null
				pendingButtonGroup = null
				pendingButton = null
			}
			else -> {
				super.onActivityResult(requestCode, resultCode, data)
			}
		}
	}
}
