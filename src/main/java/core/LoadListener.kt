package core

import app.cache.init.HyprMXController
import app.initialization.JsUpdateState
import app.initialization.UpdateOutcome
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.model.ParameterCollectorIf

/** Asks the core JS to initialize and waits for its answer. */
interface LoadListener {
    suspend fun initialize(delegator: InitializationDelegator, parameterCollector: ParameterCollectorIf): JsUpdateState
}

/** The side that initialization reports to. */
interface InitializationDelegator

/** Replaces the core JS: a rollback to the stored core, or an update from a url. */
interface JsUpdateSource {
    suspend fun sharedJSRollback(hyprMXController: HyprMXController, consentStatus: ConsentStatus): UpdateOutcome
    suspend fun updateJavascript(url: String, hyprMXController: HyprMXController, consentStatus: ConsentStatus, timeout: Long): UpdateOutcome
}
