/*
 * Maps an ad config's allowed_orientation value to an orientation, treating any unknown value as
 * ANY.
 */
package app.ad.config

enum class Orientation(val value: String) {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape"),
    ANY("");

    companion object Parser {
        fun fromKey(key: String): Orientation {
            // Matching is exact and case-sensitive, so "Portrait" yields ANY.
            return when (key) {
                PORTRAIT.value -> PORTRAIT
                LANDSCAPE.value -> LANDSCAPE
                else -> ANY
            }
        }
    }
}
