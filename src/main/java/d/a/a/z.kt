/*
 * Defines a coroutine type whose suspending a() returns the result of b() cast to T.
 */
package d.a.a

import kotlin.coroutines.experimental.CoroutineContext

/**
 * Coroutine implementing [y].
 */
private open class z<T>(
    parentContext: CoroutineContext,
    initParentJob: Boolean
) : b_2<T>(parentContext, initParentJob), y<T> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun a(): T = b() as T
}
