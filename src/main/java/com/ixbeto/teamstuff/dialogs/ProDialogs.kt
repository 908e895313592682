/*
 * Supplies BaseDialogFragment with title, subtitle and body through its overrides, reading text,
 * subtitle resource and source from the fragment arguments. The flag upgradeOpened links the
 * upgrade tap to the following onResume, so only the resume right after a visit to the Pro screen
 * refreshes the member and checks the subscription. Every result goes through report, where the
 * first code wins.
 */
package com.ixbeto.teamstuff.dialogs

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.pro.WhatIsProActivity
import com.ixbeto.teamstuff.service.HttpCacheService
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.resources.MemberService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.sendHitInContext

/**
 * The Pro upgrade dialog: the feature's flavour text, an optional reason line, an upgrade button
 * that opens the Pro screen and a close button. When the user comes back from the Pro screen the
 * member is fetched again; only a subscription in that server data (Preferences.isProSubscribed)
 * reports RESULT_UPGRADED. Closing reports RESULT_CANCELLED. An upgrade tap is logged with the caller's source. The callback is a plain field, so a
 * dialog rebuilt by the framework reports nothing.
 */
class ProDialogs : BaseDialogFragment() {

    private var onResult: ((Int) -> Unit)? = null
    private var upgradeOpened = false
    private var reported = false

    override fun getTitle(lang: TranslationManager): CharSequence = lang.getString(R.string.upgrade_to_pro_now)

    override fun getSubtitle(lang: TranslationManager): CharSequence? {
        // Zero stands for no subtitle; it is what newInstance stores for a null subtitleRes, and
        // missing arguments also read as zero.
        val resId = arguments?.getInt(subtitleKey) ?: 0
        return if (resId != 0) lang.getString(resId) else null
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?, lang: TranslationManager): View? {
        // A null inflater gives no view.
        val view = inflater?.inflate(R.layout.dialog_pro, container, false) ?: return null
        view.findViewById<TextView>(R.id.proDialogText)?.text = arguments?.getString(textKey)
        view.findViewById<View>(R.id.proDialogUpgrade)?.setOnClickListener {
            // Marks that the next onResume follows a visit to the Pro screen.
            upgradeOpened = true
            AnalyticsTracker.newEventBuilder().setCategory("Pro").setAction("Upgrade").setLabel(arguments?.getString(sourceKey))
                    .sendHitInContext(context)
            startActivity(Intent(context, WhatIsProActivity::class.java))
        }
        view.findViewById<View>(R.id.proDialogClose)?.setOnClickListener(ProDismissClickListener(this))
        return view
    }

    override fun onResume() {
        super.onResume()
        // Only the first resume after the upgrade tap checks the subscription; clearing the flag
        // first keeps later resumes from fetching again.
        if (!upgradeOpened) return
        upgradeOpened = false
        val context = context ?: return
        val prefs = Preferences.getInstance(context)
        // Drops the cached member settings so getMember returns the subscription as the server now
        // has it.
        HttpCacheService.clearByTag(context, HttpCacheService.CACHE_TAG_MEMBER_SETTINGS)
        MemberService.getMember(context, prefs.credentials.id, object : TeamstuffCallback<Member>(false) {
            override fun onSuccess(response: ServiceResponse<Member>?) {
                // With no response, member, subscription or end date, nothing is stored or
                // reported and the dialog stays open.
                val endAt = response?.result?.proSubscription?.endAt ?: return
                prefs.setProSubscriptionDate(endAt)
                // isProSubscribed judges the end date just stored; if it does not count as
                // subscribed, the dialog stays open and nothing is reported.
                if (prefs.isProSubscribed) {
                    // Reporting before dismissing sets reported, so the cancel that onDismiss then
                    // sends is dropped. dismissAllowingStateLoss is used because the network
                    // callback may arrive after the fragment's state has been saved.
                    report(RESULT_UPGRADED)
                    dismissAllowingStateLoss()
                }
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // Sent on every dismissal, including after an upgrade; only the first code reaches
        // onResult.
        report(RESULT_CANCELLED)
        super.onDismiss(dialog)
    }

    private fun report(code: Int) {
        if (reported) return
        reported = true
        onResult?.invoke(code)
    }

    companion object {
        private const val textKey = "ARG_TEXT"
        private const val subtitleKey = "ARG_SUBTITLE"
        private const val sourceKey = "ARG_SOURCE"

        /**
         * Codes passed to onResult: 1 after a confirmed upgrade, 0 for every other close.
         */
        val RESULT_UPGRADED = 1
        val RESULT_CANCELLED = 0

        /**
         * text: the feature's flavour text; subtitleRes: an optional string shown under the
         * title; source: the screen that asks, the label of the analytics event an upgrade tap sends.
         */
        fun newInstance(text: String, subtitleRes: Int?, source: String, onResult: (Int) -> Unit): ProDialogs {
            val dialog = ProDialogs()
            dialog.onResult = onResult
            dialog.arguments = Bundle().apply {
                putString(textKey, text)
                putInt(subtitleKey, subtitleRes ?: 0)
                putString(sourceKey, source)
            }
            return dialog
        }
    }
}
