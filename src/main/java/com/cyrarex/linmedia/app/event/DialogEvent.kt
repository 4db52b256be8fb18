package com.cyrarex.linmedia.app.event

/**
 * Event for displaying a simple alert dialog.
 */
class DialogEvent @JvmOverloads constructor(val titleId: Int,
                  val messageId: Int,
                  val onClose: () -> Unit = {}): BaseEvent()
