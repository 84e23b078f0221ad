/*
 * Suspending extension that sends the app_paused presentation change to the web view.
 */
package app.presentation

internal suspend fun WebViewPresentationEventController.sendAppPaused() {
    webViewBridge.sendCustomEvent("hyprAdPresentationChanged", "app_paused")
}
