/*
 * Records consent through PushHelper, then dismisses; the button is not checked, so every click
 * counts as yes.
 */
package com.cyrarex.linmedia.app

import android.content.DialogInterface
import com.cyrarex.linmedia.app.util.PushHelper

/**
 * "Yes" on the push opt-in prompt: turns user-visible pushes on.
 */
object PushPromptYesListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        PushHelper.userWantsPushes(true)
        dialog.dismiss()
    }
}
