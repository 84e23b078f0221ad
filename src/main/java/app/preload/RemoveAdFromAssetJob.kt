package app.preload

internal class RemoveAdFromAssetJob(
    private val controller: CacheController,
    private val adId: String
) {

    /**
     * Returns null when no asset holds this ad id, Unit otherwise.
     */
    suspend operator fun invoke(): Unit? {
        val assetEntity = controller.findAssetForAdId(adId) ?: return null

        assetEntity.adsToPreloadIdSet.remove(adId)

        // If this asset has no ads left, then delete it from disk and cache
        if (assetEntity.adsToPreloadIdSet.isEmpty()) {
            controller.removeAssetFromDiskAndCache(assetEntity)
        }
        return Unit
    }
}
