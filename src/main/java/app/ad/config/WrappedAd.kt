/*
 * Decorates an Ad with rewardable, closable, header and footer settings. Every Ad property reads
 * through to the wrapped ad, while the added fields are fixed at construction.
 */
package app.ad.config

import app.footer.Footer
import app.seltanex.SeltaNexHeader

class WrappedAd(val ad: Ad, val rewardable: Boolean, val closable: Boolean, val seltaNexHeader: SeltaNexHeader, val footer: Footer) : Ad {

    /**
     * Each getter re-reads ad on every access instead of storing the value.
     */
    override val id: String
            get() = ad.id

    override val type: String
            get() = ad.type

    override val userAgent: String?
        get() = ad.userAgent

    override val offerInitiationTimeout: Int
        get() = ad.offerInitiationTimeout

    override val catalogFrameUrl: String?
        get() = ad.catalogFrameUrl

    override val allowedOrientation: Orientation
        get() = ad.allowedOrientation

    override val webviewTimeout: Int
        get() = ad.webviewTimeout

    override val rewardToken: String?
        get() = ad.rewardToken

    override val showCloseButton: Boolean
        get() = ad.showCloseButton

    override val cancellationDialog: CancellationDialog?
        get() = ad.cancellationDialog
}
