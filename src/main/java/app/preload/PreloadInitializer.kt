/*
 * Evaluates JavaScript that defines HYPRPreloadController from the controller's config and data,
 * which VastOfferSender's later script calls need.
 */
package app.preload

internal class PreloadInitializer(
    private val controller: PreloadController
) {
    suspend fun run() {
        controller.jsEngine.evaluate(
            "const HYPRPreloadController = new PreloadController(${controller.controllerConfig}, ${controller.controllerData});"
        )
    }
}
