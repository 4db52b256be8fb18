/*
 * Dismisses first, so the close action runs with the dialog already gone; which button was pressed
 * is ignored.
 */
package com.cyrarex.linmedia.app

import android.content.DialogInterface
import com.cyrarex.linmedia.app.event.DialogEvent

/**
 * Closes the dialog shown for a DialogEvent, then runs the event's close action.
 */
class DisplayDialogMessageListener(private val dialogEvent: DialogEvent) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        dialogEvent.onClose()
    }
}
