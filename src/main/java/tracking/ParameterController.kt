package tracking

/** The request parameters the core JS asks for; each answer goes to the named JS callback. */
interface ParameterController {
    fun getCacheParams(context: String, adId: String?, callback: String)
    fun getCatalogFrameParams(placementName: String, callback: String)
    fun getErrorParams(errorAsString: String, callback: String)
    fun getTrackingParams(placement: String, trackingURL: String, callback: String)
    fun getIsLowPowerEnabled(): Boolean
}
