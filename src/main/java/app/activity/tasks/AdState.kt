package app.activity.tasks

import app.listeners.AdPresenter
import app.listeners.AdViewContext
import app.listeners.Presenter

/** What the ad screen about to start shows; set before the screen starts, cleared when it ends. */
object AdState {
    var presenter: Presenter? = null
    var ad: AdViewContext? = null
    var adPresenter: AdPresenter? = null
}
