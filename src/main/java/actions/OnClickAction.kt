/*
 * A callback with one method, so a lambda can stand for it; invoke returns its result.
 */
package actions

fun interface OnClickAction<T> {
    fun invoke(): T
}
