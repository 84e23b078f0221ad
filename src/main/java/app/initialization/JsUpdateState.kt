/*
 * Loading states for the core JavaScript: in progress, placements loaded, core ready with its URL
 * and version, or error.
 */
package app.initialization

sealed class JsUpdateState {
    class PlacementLoaded(val placementJSON: String) : JsUpdateState()
    class LoadError(error: String) : JsUpdateState()
    class CoreReady(val coreJSURL: String, val version: Int) : JsUpdateState()
    object Loading : JsUpdateState()
}
