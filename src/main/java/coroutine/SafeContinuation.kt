/*
 * Lets a suspending call receive its result either before or after it decides to suspend, and
 * delivers that result exactly once. The single volatile result field moves from UNDECIDED to
 * COROUTINE_SUSPENDED, RESUMED or a stored Result, and every change goes through a compare-and-set
 * on RESULT_UPDATER. The suspending side calls getOrThrow, and the resuming side calls resumeWith.
 * Whichever side wins the compare-and-set on UNDECIDED decides whether the value is returned
 * directly or forwarded later to the delegate. Any further resume throws.
 */
package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.intrinsics.CoroutineSingletons.RESUMED
import kotlin.coroutines.intrinsics.CoroutineSingletons.UNDECIDED

@PublishedApi
internal class SafeContinuation<in T>
internal constructor(
    private val delegate: Continuation<T>,
    @Volatile private var result: Any?
) : Continuation<T>, CoroutineStackFrame {
    /**
     * Starts in UNDECIDED, the state that resumeWith and getOrThrow race to replace.
     */
    @PublishedApi
    internal constructor(delegate: Continuation<T>) : this(delegate, CoroutineSingletons.UNDECIDED)
    @Suppress("IfThenToElvis")
    public override val context: CoroutineContext
        get() = delegate.context
    override fun resumeWith(result: Result<T>) {
        while (true) { // lock-free loop
            val cur = this.result // atomic read
            when {
                // Resumed before getOrThrow ran; the result is stored for getOrThrow to unwrap. A
                // failed CAS loops and rereads.
                cur === UNDECIDED -> if (RESULT_UPDATER.compareAndSet(this, UNDECIDED, result)) return
                // The caller has already suspended, so the value must go through the delegate;
                // only the thread whose compare-and-set reaches RESUMED forwards it, so the
                // delegate is resumed at most once.
                cur === COROUTINE_SUSPENDED -> if (RESULT_UPDATER.compareAndSet(this, COROUTINE_SUSPENDED, RESUMED)) {
                    delegate.resumeWith(result)
                    return
                }
                else ->
                    throw IllegalStateException("Already resumed")
            }
        }
    }

    @PublishedApi
    internal fun getOrThrow(): Any? {
        var result = this.result // atomic read
        if (result === UNDECIDED) {
            // No result has arrived yet, so the caller is told to suspend and resumeWith will
            // later forward through the delegate; a failed compare-and-set means resumeWith stored
            // a value first, hence the reread.
            if (RESULT_UPDATER.compareAndSet(this, UNDECIDED, COROUTINE_SUSPENDED)) return COROUTINE_SUSPENDED
            result = this.result // reread volatile var
        }

        return when {
            result === RESUMED -> COROUTINE_SUSPENDED // already called continuation, indicate COROUTINE_SUSPENDED upstream
            // A result stored by resumeWith: its value, or its failure thrown.
            result is Result<*> -> result.getOrThrow()
            else -> result // either COROUTINE_SUSPENDED or data
        }
    }

    override fun toString(): String = "SafeContinuation for $delegate"

    @Suppress("UNCHECKED_CAST")
    companion object {
        /**
         * The field is found by the string "result", so renaming that field makes newUpdater throw
         * when the companion is initialized.
         */
        @Suppress("RemoveExplicitTypeArguments")
        private val RESULT_UPDATER = AtomicReferenceFieldUpdater.newUpdater<SafeContinuation<*>, Any?>(
            SafeContinuation::class.java, Any::class.java, "result")
    }
}
