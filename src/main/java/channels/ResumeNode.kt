package channels

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.internal.CONDITION_FALSE
import kotlinx.coroutines.internal.LockFreeLinkedListNode

/**
 * prepare compares by reference (===), so an equal but distinct state object still refuses the
 * add.
 */
internal class ResumeNode(
    queue: LockFreeLinkedListNode,
    next: LockFreeLinkedListNode,
    private val expected: Any?,
    private val continuation: CancellableContinuation<*>,
    desc: StateOwner.Queue,
    private val owner: StateOwner,
    private val result: Any?
) : LockFreeLinkedListNode.CondAddOp(next) {

    // The node is only added while the owner's state is still the expected one.
    override fun prepare(affected: LockFreeLinkedListNode): Any? =
        if (owner._state === expected) null else CONDITION_FALSE
}
