/*
 * Declares a suspending send and a non-suspending offer for any element.
 */
package channels

internal interface Sender {
    suspend fun send(element: Any?)

    fun offer(element: Any?)
}
