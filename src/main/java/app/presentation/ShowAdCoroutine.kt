package app.presentation

import placement.controller.PlacementImpl
import org.json.JSONObject

/** Calls showAd on the JS presentation controller for the given placement. */
internal suspend fun DefaultPresentationController.showAdCoroutine(adUnit: PlacementImpl) {
    // The placement name is quoted as a JS string literal so that quotes in it cannot break the script.
    val showAdJs = "HYPRPresentationController.showAd(${JSONObject.quote(adUnit.name)});"
    // Depends on HYPRPresentationController having been declared by initializePresentation on this
    // same jsEngine.
    jsEngine.evaluate(showAdJs)
}
