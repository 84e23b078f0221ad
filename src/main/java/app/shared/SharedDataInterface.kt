package app.shared

/** The shared preferences as the core JS reads and watches them. */
interface SharedDataInterface {
    fun getSharedValue(key: String): String
    fun monitorSharedValue(listener: String, key: String)
}
