/*
 * Applies a header model's colours and height to a header view, and restores the view's default
 * controls on reset. The constructor first registers itself with the view, then optionally shows
 * the close button and sets the background and minimum height.
 */
package navigation

import app.activity.tasks.AdWebViewClient
import app.seltanex.SeltaNexHeader

class SeltaNexHeaderPresenter(
    private val headerUIModel: SeltaNexHeader,
    private val seltaNexHeaderView: SeltaNexHeaderView,
    wantToShowCloseButton: Boolean,
    private val navigationPresenter: NavigationPresenter
) : HeaderPresenter {
    init {
        seltaNexHeaderView.setPresenter(this)

        if (wantToShowCloseButton) {
            val closeButtonColor = AdWebViewClient.Converter.colorOf(headerUIModel.closeButtonColor)
            seltaNexHeaderView.showCloseButton(closeButtonColor)
        }

        seltaNexHeaderView.setBackgroundColor(AdWebViewClient.Converter.colorOf(headerUIModel.backgroundColor))
        seltaNexHeaderView.setMinHeight(headerUIModel.minimumHeaderHeight)
    }

    // region HeaderPresenter
    override fun resetHeader() {
        // Reset always shows the close button, even when the constructor was told not to show it.
        seltaNexHeaderView.hideCountDown()
        seltaNexHeaderView.hideFinishButton()
        seltaNexHeaderView.hideNextButton()
        seltaNexHeaderView.setTitleText("")
        seltaNexHeaderView.hidePageCount()
        seltaNexHeaderView.hideProgressSpinner()
        val closeButtonColor = AdWebViewClient.Converter.colorOf(headerUIModel.closeButtonColor)
        seltaNexHeaderView.showCloseButton(closeButtonColor)
    }
    // endregion
}
