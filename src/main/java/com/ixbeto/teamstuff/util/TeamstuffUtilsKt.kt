/*
 * Collects small stateless helpers: animator start callbacks, null-combining checks, span
 * appending, icon glyph conversion, ellipsis detection, list joining and coroutine launching and
 * awaiting. letPairValues and letTripleValues wrap their arguments in a Duo or Trio and null-check
 * them through letPair or letTriple. TextView.isEllipsized relies on letPairValues so it acts only
 * when both ellipsize and layout are set. The coroutine helpers launch on the main dispatcher and
 * await deferreds in the order they are given.
 */
@file:JvmName("TeamstuffUtilsKt")

package com.ixbeto.teamstuff.util

import android.animation.Animator
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.TeamstuffResponse
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Each call adds a new listener, in which only the start callback does anything because the other
 * callbacks default to no-ops.
 */
infix fun Animator.doOnStart( action: (Animator?)->Unit){
    addAnimatorListener(this,onStart = action)
}


/**
 * Builds one AnimatorListener that forwards each of the four events to its matching lambda.
 */
private fun addAnimatorListener(
    animator: Animator,
    onStart: (Animator?) -> Unit = {},
    onEnd: (Animator?) -> Unit = {},
    onCancel: (Animator?) -> Unit = {},
    onRepeat: (Animator?) -> Unit = {}
) {
    animator?.addListener(object: Animator.AnimatorListener{
        override fun onAnimationRepeat(animation: Animator?) {
            onRepeat(animation)
        }

        override fun onAnimationEnd(animation: Animator?) {
            onEnd(animation)
        }

        override fun onAnimationCancel(animation: Animator?) {
            onCancel(animation)
        }

        override fun onAnimationStart(animation: Animator?) {
            onStart(animation)
        }

    })
}

infix fun EditText.setEditText(s:String?){
    setText(s)
}
fun <T : Any> T.getClassName(): String = javaClass.name

infix fun <T> T?.firstNonNull(second: T?): T? = this ?: second
/**
 * Null counts as false, so null booleanOr false gives false.
 */
infix fun Boolean?.booleanOr(other: Boolean): Boolean = this == true || other

/**
 * Calls functor only when the receiver is true; false gives null without calling it.
 */
inline infix fun <T> Boolean.invokeIf(functor: () -> T): T? = if (this) functor() else null

/**
 * Keeps this only if it has a non-whitespace character, so null or "  " falls back to other.
 */
fun String?.ifNotBlank(other: String?): String? = if (this?.isNotBlank() == true) this else other


inline fun SpannableStringBuilder.appendSpan(str: CharSequence, what: Any, flags: Int): SpannableStringBuilder {
    // Start is taken before appending so the span covers just the new text: at length 5, appending
    // "abc" spans 5 to 8.
    val start = length
    append(str).setSpan(what, start, length, flags)
    return this
}

fun SpannableStringBuilder.appendSpan(str: CharSequence, what: Array<out Any>, flags: Int): SpannableStringBuilder {
    val start = length
    append(str)
    // Every span gets the same range over the appended text.
    for (span in what) {
        setSpan(span, start, length, flags)
    }
    return this
}

// Icon font glyphs live at 0xE<iconCode>
fun stringChar(iconCode: String): String = iconCode.let { String.format("0xe%s", it) }
    .let { Integer.decode(it) }
    .toChar()
    .toString()


/**
 * Gives false when ellipsize or layout is null, otherwise true if any layout line reports
 * ellipsized characters.
 */
val TextView.isEllipsized: Boolean
    get() = ellipsize.letPairValues(layout) { ellipsize, layout ->
        when (ellipsize) {
            // Marquee scrolls rather than truncating, so it never counts as ellipsized.
            TextUtils.TruncateAt.MARQUEE -> false
            else -> (0 until layout.lineCount).any { layout.getEllipsisCount(it) > 0 } // some line is ellipsized
        }
    } ?: false


fun Date.formatDate(formatter: DateFormat): String =
    formatter.format(this)

/**
 * Gives null if either component is null or if block itself returns null.
 */
fun <T1 : Any, T2 : Any, R : Any> Duo<T1?, T2?>.letPair(block: (T1, T2) -> R?): R? =
    first?.let { t1 ->
        second?.let { t2 ->
            block(t1, t2)
        }
    }

private fun <T1 : Any, T2 : Any, T3 : Any, R : Any> Trio<T1?, T2?, T3?>.letTriple(block: (T1, T2, T3) -> R?): R? =
    (first)?.let { t1 ->
        second?.let { t2 ->
            third?.let { t3 ->
                block(t1, t2, t3)
            }
        }
    }

fun <T1 : Any, T2 : Any, R : Any> T1?.letPairValues(other: T2?, block: (T1, T2) -> R?): R? =
    Duo(this, other).letPair(block)

fun <T1 : Any, T2 : Any, T3 : Any, R : Any> T1?.letTripleValues(second: T2?, third: T3?, block: (T1, T2, T3) -> R?): R? =
    Trio(this, second, third).letTriple(block)

/**
 * Lets an action stand where a Boolean result is expected.
 */
inline fun runThenTrue(lambda: () -> Unit): Boolean {
    lambda()
    return true
}

inline fun runThenFalse(lambda: () -> Unit): Boolean {
    lambda()
    return false
}

/**
 * An ArrayList comes back as the same instance, so changes made through the result reach the
 * original; any other list is copied.
 */
fun <T> List<T>.toArrayList(): ArrayList<T> = this as? ArrayList<T> ?: ArrayList(this)


/**
 * Needs isOkWithResult to hold and the result to report no errors.
 */
fun <T : TeamstuffResponse> ServiceResponse<T>.isOkWithoutErrors():Boolean = isOkWithResult() && !result.hasErrors()


/**
 * Joins all but the last item with ", " and the last one with " & ", so [a, b, c] gives "a, b &
 * c".
 */
fun <T> Iterable<T>.joinWithAmpersand(
    ampersandOnly: Boolean = true,
    transform: ((T) -> CharSequence)? = null
): String = when (count()) {
    0 -> ""
    // A single item uses transform when one is given, otherwise its toString.
    1 -> transform?.invoke(first())?.toString() ?: first().toString()
    else -> {
        val head = take(count() - 1).joinToString(transform = transform) + " & "
        // transform applies to the last item too; without it the item is concatenated through
        // toString.
        head + (transform?.invoke(last()) ?: last())
    }
}

/**
 * GlobalScope ties the job to no lifecycle, so stopping it early goes through the returned Job.
 */
fun launchCoroutine(runner: suspend CoroutineScope.() -> Unit): Job = GlobalScope.launch(Dispatchers.Main + LaunchContextElement()) {
   runner()
}

/**
 * Awaits in argument order, and a failed deferred rethrows its exception at its await.
 */
suspend fun <T1, T2, T3, T4> awaitAllFour(
    deferred1: Deferred<T1>,
    deferred2: Deferred<T2>,
    deferred3: Deferred<T3>,
    deferred4: Deferred<T4>
): Quad<T1, T2, T3, T4> = Quad(deferred1.await(), deferred2.await(), deferred3.await(), deferred4.await())

/**
 * Results keep the iteration order of deferreds.
 */
suspend fun <T> awaitAll(deferreds: Collection<Deferred<T>>): List<T> = deferreds.map { it.await() }

/**
 * Runs block and reports the event as handled (listener methods that return true when consumed).
 */
inline fun consume(block: () -> Unit): Boolean {
    block()
    return true
}

/**
 * Runs block only when both values are non-null; otherwise null.
 */
inline fun <A : Any, B : Any, R> safeLet(first: A?, second: B?, block: (A, B) -> R): R? =
    if (first != null && second != null) block(first, second) else null
