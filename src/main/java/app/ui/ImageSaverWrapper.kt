package app.ui

import app.sdk.tasks.ImageSaveTask

import com.hyprmx.android.sdk.network.NetworkController

/**
 * ImageSaveHandler calls are delegated unchanged to saveImage.
 */
class ImageSaverWrapper(
    private val networkController: NetworkController,
    private val saveImage: ImageSaveHandler
) : ImageSaveTask, ImageSaveHandler by saveImage
