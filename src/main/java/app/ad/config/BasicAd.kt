/*
 * Holds each Ad property as a plain constructor value; Ad.parse builds one for every ad, then
 * returns it or wraps it.
 */
package app.ad.config

class BasicAd(
    override val id: String,
    override val type: String,
    override val catalogFrameUrl: String?,
    override val rewardToken: String?,
    override val showCloseButton: Boolean,
    override val offerInitiationTimeout: Int,
    override val allowedOrientation: Orientation,
    override val webviewTimeout: Int,
    override val cancellationDialog: CancellationDialog?,
    override val userAgent: String?
) : Ad
