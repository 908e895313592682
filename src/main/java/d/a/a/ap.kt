package d.a.a

import d.a.a.b.e_2
import kotlinx.coroutines.experimental.JobSupport

abstract class ap<out J : al>(@JvmField val job: J) : e_2(), Function1<Throwable, Unit>, af, JobSupport.d_2 {
    override fun b() = true

    override fun k_(): JobSupport.e_2? = null

    // removes this node from the job it belongs to
    override fun a() = (job as JobSupport).a(this)

    /**
     * Subclasses receive the completion cause, which may be null.
     */
    abstract fun a(cause: Throwable?)
}
