/*
 * Records the refusal through PushHelper, then dismisses; the button is not checked, so any click
 * counts as no.
 */
package com.cyrarex.linmedia.app

import android.content.DialogInterface
import com.cyrarex.linmedia.app.util.PushHelper

/**
 * "No" on the push opt-in prompt: turns user-visible pushes off.
 */
object PushPromptNoListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        PushHelper.userWantsPushes(false)
        dialog.dismiss()
    }
}
