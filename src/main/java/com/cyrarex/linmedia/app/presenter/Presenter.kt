/*
 * Presenter contract whose default initializeWith stores the display before asking the presenter
 * to fill it.
 */
package com.cyrarex.linmedia.app.presenter

interface Presenter<in T> {

    fun initializeWith(display: T) {
        setDisplay(display)
        initializeCurrentDisplay()
    }

    fun setDisplay(display: T)

    fun initializeCurrentDisplay()
}
