/*
 * Formats one byte as two lowercase hex digits, for example -1 becomes ff.
 */
package app.sdk.tasks

object HexByteFormatter : (Byte) -> String {
    override fun invoke(value: Byte) = String.format("%02x", value)
}
