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
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.delay

/**
 * Step ids passed to styleStep; showLaterSteps compares against thirdStepId to know which step
 * just ended.
 */
private var firstStepId = 1
private var secondStepId = 2
private var thirdStepId = 3
private var fourthStepId = 4
private var fifthStepId = 5

fun ScheduleActivity.tapTargetForView(id: Int, view: View?, textId1: Int, textId2: Int): com.b.a.b {
    val lang = TranslationManager.getInstance(this)
    return com.b.a.b.a(view, lang.getString(textId1), lang.getString(textId2)).
            styleStep(id)
}

fun ScheduleActivity.tapTargetForBounds(id: Int, bounds: Rect, textId1: Int, textId2: Int): com.b.a.b {
    val lang = TranslationManager.getInstance(this)
    return com.b.a.b.a(bounds, lang.getString(textId1), lang.getString(textId2)).
            styleStep(id)
}

fun com.b.a.b.styleStep(id: Int) = d(R.dimen.text_size_xxlarge).
        c(R.color.white).b(0.7f).
        a(R.color.dodger_blue).b(R.color.white).
        e(R.color.black).b(true).f(id)

fun ScheduleActivity.startWalkthrough() {
    // Marked as run before the first step appears, so it stays marked even if the walkthrough is
    // left unfinished.
    setHasRunWalkthrough(true)

    // Highlighted for the first step only; set back to transparent before the second step starts.
    findViewById<LinearLayout>(R.id.appbarText).setBackgroundResource(R.color.eastern_blue)

    com.b.a.c(this).a(
            tapTargetForView(
                    firstStepId, findViewById<LinearLayout>(R.id.appbarText),
                    R.string.schedule_v3_walkthrough_01_title,
                    R.string.schedule_v3_walkthrough_01_text).
                    b(R.color.dodger_blue).c(false)).a(true).
            a(object : com.b.a.c.a {
                override fun a(lastTarget: com.b.a.b?, targetClicked: Boolean) {}

                override fun a(lastTarget: com.b.a.b?) = Unit

                override fun a() {
                    findViewById<LinearLayout>(R.id.appbarText).setBackgroundColor(Color.TRANSPARENT)
                    launchSecondStep()
                }
            }).a()
}

fun ScheduleActivity.launchSecondStep(): Job {
    val launchCoroutine = launchCoroutine {
        findViewById<ContextualNavbar>(R.id.appbar).setExpanded(true)
        delay(1000)
        // Expanded again after the one-second wait, so the date view's position read below is
        // taken with the bar expanded.
        findViewById<ContextualNavbar>(R.id.appbar).setExpanded(true)

        val lastCalendarTapTarget = findViewById<CalendarView>(R.id.calendarView).randomDateView
        // With no date view to point at, the date step is skipped and the walkthrough goes
        // straight on.
        if (lastCalendarTapTarget == null) {
            showLaterSteps()
        } else {

            val location = IntArray(2)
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
                    R.string.schedule_v3_walkthrough_02_text).c(false).a(true).a(0.85f)
            val targetView = com.b.a.d.a(this@launchSecondStep, random, object : com.b.a.d.a() {
                override fun a(view: com.b.a.d?, userInitiated: Boolean) {
                    // Both branches end in showLaterSteps, so the later steps run whether or not a
                    // date view existed.
                    showLaterSteps()
                }
            })

            // Close the date hint on its own if it is still showing
            delay(3500)
            if (targetView.a()) targetView.b(true)
        }
    }
    return launchCoroutine
}

fun ScheduleActivity.showLaterSteps() {
    findViewById<ContextualNavbar>(R.id.appbar).setExpanded(false)

    // Moves the selection away from today; the step built with thirdStepId puts it back.
    onDateSelected(findViewById<CalendarView>(R.id.calendarView).today.plus(0, 1))

    com.b.a.c(this).a(tapTargetForView(thirdStepId, todayActionView, R.string.schedule_v3_walkthrough_03_title,
            R.string.schedule_v3_walkthrough_03_text),
            tapTargetForView(fourthStepId, toggleActionView, R.string.schedule_v3_walkthrough_04_title,
                    R.string.schedule_v3_walkthrough_04_text)).a(true).
            a(object : com.b.a.c.a {
                override fun a(lastTarget: com.b.a.b?, targetClicked: Boolean) {
                    if (lastTarget?.a() == thirdStepId) {
                        onDateSelected(findViewById<CalendarView>(R.id.calendarView).today)
                    }
                }

                override fun a(lastTarget: com.b.a.b?) {}

                override fun a() {
                    launchFifthStep()
                }
            }).a()
}

fun ScheduleActivity.launchFifthStep(): Job {
    val launchCoroutine = launchCoroutine {
        // The fifth step is shown over the list, after a three-second wait, and the calendar is
        // restored in its callback.
        setActiveContentIndex(ScheduleActivity.INDEX_LIST)
        delay(3000)

        com.b.a.d.a(this@launchFifthStep, tapTargetForView(fifthStepId, toggleActionView, R.string.schedule_v3_walkthrough_05_title,
                R.string.schedule_v3_walkthrough_05_text).e(Color.WHITE).
                a(0.85f), object : com.b.a.d.a() {
            override fun a(view: com.b.a.d?, userInitiated: Boolean) {
                setActiveContentIndex(ScheduleActivity.INDEX_CALENDAR)
            }
        })
    }
    return launchCoroutine
}
