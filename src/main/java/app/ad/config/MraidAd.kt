/*
 * Delegates every Ad property to the wrapped ad, adding MRAID preload settings.
 */
package app.ad.config

class MraidAd(
    private val ad: Ad,
    val pageReadyTimeout: Int,
    var preloadPlayerUrl: String?
) : Ad by ad
