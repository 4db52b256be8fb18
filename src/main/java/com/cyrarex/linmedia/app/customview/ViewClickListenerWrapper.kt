package com.cyrarex.linmedia.app.customview

import android.view.View

/**Adapts a Kotlin function to View.OnClickListener.*/
internal class ViewClickListenerWrapper(private val function: (View) -> Unit) : View.OnClickListener {

    override fun onClick(view: View) {
        function(view)
    }

}
