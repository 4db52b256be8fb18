/*
 * One stateless instance serves every error dialog; any button simply dismisses it.
 */
package com.cyrarex.linmedia.app

import android.content.DialogInterface

/**
 * Closes the error dialog MainActivity shows for a DisplayErrorEvent.
 */
object DisplayErrorMessageListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
