/*
 * Pairs a NetworkController with an ImageSaveHandler and implements storePicture by running a
 * StorePictureAction built from this wrapper and the URL, returning its Outcome.
 */
package app.ui

import app.sdk.tasks.StorePictureAction
import app.sdk.tasks.StorePictureManager

import com.hyprmx.android.sdk.network.NetworkController

/**
 * ImageSaveHandler calls are delegated unchanged to imageSaver.
 */
class ImageSaverWrapper(
    val networkController: NetworkController,
    val imageSaver: ImageSaveHandler
) : StorePictureManager, ImageSaveHandler by imageSaver {
    override suspend fun storePicture(url: String): Outcome<String> = StorePictureAction(this, url)()
}
