/*
 * Holds an immutable label and value pair, assigned once in init.
 */
package app.ad.config

class KeyValue(label: String, value: String) {
    val label: String
    val value: String

    companion object {}

    init {
        this.label = label
        this.value = value
    }
}
