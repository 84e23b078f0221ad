/*
 * Hosts the ad held in the shared AdState. It sets the orientation the ad allows, picks a view
 * controller by the ad's type and stores it in the module, then forwards lifecycle callbacks,
 * back, configuration changes and activity results to that controller. The module is read once in
 * onCreate. If it is absent or of another type, the activity finishes, and every later callback
 * finds no controller; for back, the platform's default runs instead.
 */
package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import app.activity.tasks.AdState
import app.ad.config.Orientation
import app.listeners.ForwardingViewControllerModule

/**
 * The offer screen: shows the ad in [AdState.ad] with the view controller for its type (web traffic,
 * VAST, or web and MRAID in the full-screen web view) and hands it the screen's events.
 */
class HyprMXOfferViewerActivity : Activity() {
    private var controller: HyprMXBaseViewController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val module = AdState.ad as? ForwardingViewControllerModule
        if (module == null) {
            finish()
            return
        }
        val ad = module.ad
        // The sensor variants let the device turn within the chosen orientation, for example to
        // upside-down portrait; ANY leaves the choice to the system.
        requestedOrientation = when (ad.allowedOrientation) {
            Orientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            Orientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            Orientation.ANY -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        // Any type other than web_traffic or vast, including an unknown one, gets the full-screen
        // web view controller.
        val viewController = when (ad.type) {
            "web_traffic" -> HyprMXSeltaNexViewController(this, module)
            "vast" -> HyprMXVastViewController(this, module)
            else -> HyprMXBaseFullScreenWebViewController(this, module)
        }
        // The module keeps the controller as well, so code holding the module can reach this
        // screen's controller.
        module.viewController = viewController
        controller = viewController
        viewController.onCreate()
    }

    override fun onResume() {
        super.onResume()
        controller?.onResume()
    }

    override fun onPause() {
        // On the way down the controller is paused or destroyed before the platform call, the
        // reverse of the order used in onResume.
        controller?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        controller?.onDestroy()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The platform's back runs when there is no controller.
        controller?.onBackPressed() ?: super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        controller?.onConfigurationChanged(newConfig)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        controller?.onActivityResult(requestCode, resultCode, data)
    }
}
