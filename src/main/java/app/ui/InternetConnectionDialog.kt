package app.ui

import actions.OnClickAction
import android.app.Activity

/**
 * The dialog shown when an ad cannot be displayed.
 */
interface InternetConnectionDialog {
    fun showErrorDialog(activity: Activity, onClickAction: OnClickAction<Unit>)
    fun isDialogShowing(): Boolean
    fun dismissDialog()
}
