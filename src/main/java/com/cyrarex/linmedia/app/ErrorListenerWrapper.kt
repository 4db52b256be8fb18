package com.cyrarex.linmedia.app

import com.android.volley.Response
import com.android.volley.VolleyError

/**Adapts a Kotlin function to Volley's ErrorListener.*/
internal class ErrorListenerWrapper(private val function: (VolleyError) -> Unit) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        function(error)
    }

}
