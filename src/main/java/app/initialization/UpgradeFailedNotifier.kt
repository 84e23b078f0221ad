package app.initialization

import org.json.JSONObject

/**
 * Tells the javascript that upgrading the javascript failed.
 * @property controller InitializationController - the controller whose javascript engine runs the call.
 * @property parentController InitializationController
 * @property message String - the text handed to the javascript callback.
 */
internal class UpgradeFailedNotifier(
        private val controller: InitializationController,
        private val parentController: InitializationController,
        private val message: String
){

    /**
     * Relies on the HYPRInitializationController object that initialize defines in this same
     * javascript engine; parentController plays no part here.
     */
    suspend fun run() {
        // The text is quoted so that it is passed to the javascript as a plain string literal.
        controller.jsEngine.evaluate("HYPRInitializationController.javascriptUpgradeFailed(${JSONObject.quote(message)});")
    }
}
