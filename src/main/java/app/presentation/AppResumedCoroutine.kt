/*
 * Suspending extension that sends the app_resumed presentation change to the web view.
 */
package app.presentation

internal suspend fun WebViewPresentationEventController.sendAppResumed() {
    webViewBridge.sendCustomEvent("hyprAdPresentationChanged", "app_resumed")
}
