package app.sdk.tasks

import java.io.File

internal class OpenImageFileByUrl(private val manager: ImageCacheManager, private val url: String) {

    /**
     * Returns the [File] for the url in the cache directory of [ImageCacheManager.context].
     */
    operator fun invoke(): File {
        // The name is url.hashCode() in decimal, so urls with equal hashes share one file.
        return File(manager.context.cacheDir, url.hashCode().toString())
    }
}
