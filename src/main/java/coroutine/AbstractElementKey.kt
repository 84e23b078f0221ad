package coroutine

import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

/**
 * Key for a particular element subtype.
 *
 * @param baseKey the base key of the derived element, either a plain key or another
 *   `AbstractElementKey`, whose [topKey] is then used.
 * @param safeCast casts an [Element] to the element subtype [E].
 */
@Suppress("PropertyName")
abstract class AbstractElementKey<B : Element, E : B>(
    baseKey: Key<B>,
    private val safeCast: (element: Element) -> E?
) : Key<E> {
    /**
     * Flattens chains of derived keys. If C derives from B, and B derives from plain key A, then
     * C's topKey is A.
     */
    @JvmField
    val topKey: Key<*> = (baseKey as? AbstractElementKey<*, *>)?.topKey ?: baseKey

}
