/*
 * Runs a five-step guided tour on ScheduleActivity as a chain. startWalkthrough highlights the app
 * bar and its finish starts launchSecondStep; that step's dismissal calls showLaterSteps, whose
 * finish starts launchFifthStep. Each step is a TapTarget styled by styleStep and tagged with its
 * id, with text from TranslationManager. The steps share the activity's app bar, calendar
 * selection and activeContentIndex, changing each for their own step and setting it back
 * afterwards, so the order of the chain matters. Every sequence continues on cancel, so the tour
 * reaches its end even when a step is dismissed.
 */
package com.ixbeto.teamstuff.schedule

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.ui.view.ContextualNavbar
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.plus
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.getkeepsafe.taptargetview.TapTargetView

/**
 * Step ids passed to styleStep; showLaterSteps compares against thirdStepId to know which step
 * just ended.
 */
private var firstStepId = 1
private var secondStepId = 2
private var thirdStepId = 3
private var fourthStepId = 4
private var fifthStepId = 5

/**
 * Points at a live view, so the highlight follows wherever that view is when the step is shown.
 */
fun ScheduleActivity.tapTargetForView(id: Int, view: View?, titleId: Int, descriptionId: Int): TapTarget {
    val lang = TranslationManager.getInstance(this)
    return TapTarget.forView(view, lang.getString(titleId), lang.getString(descriptionId)).
            styleStep(id)
}

/**
 * Used where the target is a screen rectangle rather than a view, such as a single calendar cell.
 */
fun ScheduleActivity.tapTargetForBounds(id: Int, bounds: Rect, titleId: Int, descriptionId: Int): TapTarget {
    val lang = TranslationManager.getInstance(this)
    return TapTarget.forBounds(bounds, lang.getString(titleId), lang.getString(descriptionId)).
            styleStep(id)
}

/**
 * The shared look for every step; callers chain further setters to override parts of it, and the
 * id set last lets a sequence listener recognise the step.
 */
fun TapTarget.styleStep(id: Int) = titleTextDimen(R.dimen.text_size_xxlarge).
        titleTextColor(R.color.white).descriptionTextAlpha(0.7f).
        outerCircleColor(R.color.dodger_blue).targetCircleColor(R.color.white).
        textColorInt(R.color.black).drawShadow(true).id(id)

fun ScheduleActivity.startWalkthrough() {
    // Marked as run before the first step appears, so it stays marked even if the walkthrough is
    // left unfinished.
    hasRunWalkthrough = true

    // Highlighted for the first step only; set back to transparent before the second step starts.
    findViewById<LinearLayout>(R.id.appbarText).setBackgroundResource(R.color.eastern_blue)

    // A one-target sequence; its finish, which is reached on cancel as well, clears the highlight
    // and starts the second step.
    TapTargetSequence(this).targets(
            tapTargetForView(
                    firstStepId, findViewById<LinearLayout>(R.id.appbarText),
                    R.string.schedule_v3_walkthrough_01_title,
                    R.string.schedule_v3_walkthrough_01_text).
                    targetCircleColor(R.color.dodger_blue).tintTarget(false)).continueOnCancel(true).
            listener(object : TapTargetSequence.Listener {
                override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {}

                override fun onSequenceCanceled(lastTarget: TapTarget?) = Unit

                override fun onSequenceFinish() {
                    findViewById<LinearLayout>(R.id.appbarText).setBackgroundColor(Color.TRANSPARENT)
                    launchSecondStep()
                }
            }).start()
}

fun ScheduleActivity.launchSecondStep(): Job {
    return launchCoroutine {
        // Expanded so the calendar is on screen before a date cell is picked.
        findViewById<ContextualNavbar>(R.id.appbar).setExpanded(true)
        delay(1000)
        // Expanded again after the one-second wait, so the date view's position read below is
        // taken with the bar expanded.
        findViewById<ContextualNavbar>(R.id.appbar).setExpanded(true)

        // Any cell of the current calendar page will do; it is null when no page is bound yet.
        val lastCalendarTapTarget = findViewById<CalendarView>(R.id.calendarView).randomDateView
        // With no date view to point at, the date step is skipped and the walkthrough goes
        // straight on.
        if (lastCalendarTapTarget == null) {
            showLaterSteps()
        } else {

            val location = IntArray(2)
            // Screen coordinates, so the rectangle below lines up with the overlay drawn over the
            // activity's window.
            lastCalendarTapTarget.getLocationOnScreen(location)

            // A date above the visible area gets shifted down by the app bar's scroll range
            var totalScrollRange = 0
            // Example: a view at y = -40 with a scroll range of 120 gets a top of 80 and a bottom
            // of 80 plus its height.
            if (location[1] < 0) totalScrollRange = findViewById<ContextualNavbar>(R.id.appbar).totalScrollRange

            val random = tapTargetForBounds(secondStepId,
                    Rect(location[0],
                            location[1] + totalScrollRange,
                            location[0] + lastCalendarTapTarget.width,
                            location[1] + lastCalendarTapTarget.height + totalScrollRange),
                    R.string.schedule_v3_walkthrough_02_title,
                    R.string.schedule_v3_walkthrough_02_text).tintTarget(false).transparentTarget(true).outerCircleAlpha(0.85f)
            // The returned view is kept only so it can be closed after the wait below.
            val targetView = TapTargetView.showFor(this@launchSecondStep, random, object : TapTargetView.Listener() {
                override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                    // Both branches end in showLaterSteps, so the later steps run whether or not a
                    // date view existed.
                    showLaterSteps()
                }
            })

            // Close the date hint on its own if it is still showing
            delay(3500)
            // The isVisible check avoids dismissing a hint the user has already closed.
            if (targetView.isVisible) targetView.dismiss(true)
        }
    }
}

fun ScheduleActivity.showLaterSteps() {
    // Undoes the second step's expansion before the later steps.
    findViewById<ContextualNavbar>(R.id.appbar).setExpanded(false)

    // Moves the selection away from today; the step built with thirdStepId puts it back.
    onDateSelected(findViewById<CalendarView>(R.id.calendarView).today.plus(0, 1))

    // Two targets in order: the today action first, then the toggle action.
    TapTargetSequence(this).targets(tapTargetForView(thirdStepId, todayActionView, R.string.schedule_v3_walkthrough_03_title,
            R.string.schedule_v3_walkthrough_03_text),
            tapTargetForView(fourthStepId, toggleActionView, R.string.schedule_v3_walkthrough_04_title,
                    R.string.schedule_v3_walkthrough_04_text)).continueOnCancel(true).
            listener(object : TapTargetSequence.Listener {
                override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {
                    // Runs after each target ends; only the end of the today step brings the
                    // selection back to today.
                    if (lastTarget?.id() == thirdStepId) {
                        onDateSelected(findViewById<CalendarView>(R.id.calendarView).today)
                    }
                }

                override fun onSequenceCanceled(lastTarget: TapTarget?) {}

                override fun onSequenceFinish() {
                    launchFifthStep()
                }
            }).start()
}

fun ScheduleActivity.launchFifthStep(): Job {
    return launchCoroutine {
        // The fifth step is shown over the list, after a three-second wait, and the calendar is
        // restored in its callback.
        activeContentIndex = ScheduleActivity.LIST_INDEX
        delay(3000)

        TapTargetView.showFor(this@launchFifthStep, tapTargetForView(fifthStepId, toggleActionView, R.string.schedule_v3_walkthrough_05_title,
                R.string.schedule_v3_walkthrough_05_text).textColorInt(Color.WHITE).
                outerCircleAlpha(0.85f), object : TapTargetView.Listener() {
            override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                // Dismissal switches the content to MAP_INDEX, and nothing follows it.
                activeContentIndex = ScheduleActivity.MAP_INDEX
            }
        })
    }
}
