/*
 * Shows a one-button alert whose message depends on whether the device reports a connected
 * network, and keeps the last dialog so callers can check or dismiss it later. The click listener
 * is wrapped in DetachableClickListener and attached to the dialog only after the dialog is built.
 * Pressing OK dismisses the dialog and then runs the caller's action.
 */
package app.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager

import com.hyprmx.android.R

import actions.OnClickAction

class ErrorDialogPresenter: InternetConnectionDialog {

    private var dialog: AlertDialog? = null

    override fun showErrorDialog(activity: Activity, onClickAction: OnClickAction<Unit>) {
        val connectivityManager = activity
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = connectivityManager.activeNetworkInfo
        var message: String
        // A null activeNetworkInfo, or one that is not connected, picks the no-internet text; only
        // a connected network gives the generic display error.
        message = if (activeNetwork != null && activeNetwork.isConnected) {
            activity.getString(R.string.hyprmx_ad_display_error)
        } else {
            activity.getString(R.string.hyprmx_no_internet_error_message)
        }

        val clickListener = DialogInterface.OnClickListener { dialogInterface, _ ->
            dialog?.let {
                if (it.isShowing) {
                    dialogInterface.dismiss()
                }
            }

            dialogInterface.dismiss()
            onClickAction.invoke()
        }

        val clickListenerWrapper = DetachableClickListener(clickListener)
        val alertDialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setNegativeButton(activity.getString(android.R.string.ok), clickListenerWrapper)
            .setCancelable(false)
            .create()

        alertDialog.setCanceledOnTouchOutside(false)

        // A finishing activity skips show(), yet the dialog is still stored below, so
        // isDialogShowing then returns false.
        if (!activity.isFinishing) {
            alertDialog.show()
        }

        clickListenerWrapper.attach(alertDialog)
        dialog = alertDialog
    }

    override fun isDialogShowing() = dialog?.isShowing ?: false

    override fun dismissDialog() {
        dialog?.dismiss()
    }
}
