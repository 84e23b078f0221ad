package app.ui

import android.app.Dialog
import android.content.DialogInterface

/**
 * Wraps a dialog click listener and lets go of it when the dialog is detached from its window, so
 * the dialog does not keep the listener (and what it holds) alive.
 */
class DetachableClickListener(listener: DialogInterface.OnClickListener) : DialogInterface.OnClickListener {
    private var delegate: DialogInterface.OnClickListener? = listener

    override fun onClick(dialog: DialogInterface, which: Int) {
        delegate?.onClick(dialog, which)
    }

    fun attach(dialog: Dialog) {
        dialog.window?.decorView?.viewTreeObserver?.addOnWindowAttachListener(
            object : android.view.ViewTreeObserver.OnWindowAttachListener {
                override fun onWindowAttached() {}
                override fun onWindowDetached() {
                    delegate = null
                }
            })
    }
}
