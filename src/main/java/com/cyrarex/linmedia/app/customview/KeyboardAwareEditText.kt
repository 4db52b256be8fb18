/*
 * An EditText that reports its current text to onSubmit when the user presses the Done action or
 * dismisses the keyboard with Back. Either way, the normal EditText handling still runs
 * afterwards.
 */
package com.cyrarex.linmedia.app.customview

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText

class KeyboardAwareEditText : EditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var onSubmit: ((String) -> Unit)? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Checking ACTION_UP alone makes one Back press submit once, not twice.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onSubmit?.invoke(text.toString())

        }

        // Calling super keeps the normal Back handling, so the keyboard still closes.
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onEditorAction(actionCode: Int) {

        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            onSubmit?.invoke(text.toString())

        }
        super.onEditorAction(actionCode)
    }

    fun setOnSubmitListener(listener: (String) -> Unit) {
        this.onSubmit = listener
    }
}
