/*
 * Message center destination that slides in from the right. It keeps the presenter it creates so
 * it can clean that presenter up when navigation leaves this location.
 */
package com.cyrarex.linmedia.app.navigation.location

import android.content.Context

import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.customview.MessageCenterView
import com.cyrarex.linmedia.app.navigation.Details
import com.cyrarex.linmedia.app.navigation.PresenterLocation
import com.cyrarex.linmedia.app.presenter.MessageCenterInterface
import com.cyrarex.linmedia.app.presenter.MessageCenterPresenter

class MessageCenterLocation : PresenterLocation<MessageCenterPresenter, MessageCenterView, MessageCenterInterface>(
        entryAnimation = R.anim.slide_in_from_right
) {
	@Transient private var presenter: MessageCenterPresenter? = null

	override fun getPresenter(details: Details): MessageCenterPresenter = MessageCenterPresenter().also { presenter = it }

	override fun getView(context: Context, details: Details) = MessageCenterView(context)

	/**
	 * Does nothing if getPresenter has not run since construction.
	 */
	override fun navigateFrom() {
		presenter?.cleanup()
	}
}
