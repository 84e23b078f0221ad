/*
 * Creates the JS presentation controller, seeded with the user id, by evaluating one script.
 */
package app.presentation

import org.json.JSONObject

internal suspend fun DefaultPresentationController.initializePresentation() {
    val initEventBody = JSONObject().put("userId", userId)

    // The JSONObject is appended as JSON text, so userId u1 yields new
    // PresentationController({"userId":"u1"});
    val presentationControllerJs = StringBuilder()
        .append("const HYPRPresentationController = ")
        .append("new PresentationController(")
        .append(initEventBody)
        .append(");")
        .toString()

    jsEngine.evaluate(presentationControllerJs)
}
