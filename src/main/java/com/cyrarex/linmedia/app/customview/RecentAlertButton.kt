/*
 * Shows the message-center icon and toggles the message center when tapped. If the running
 * activity is MainActivity and already shows MESSAGE_CENTER, the tap acts as Back. Otherwise the
 * tap navigates to MESSAGE_CENTER. Any other activity type ignores the tap.
 */
package com.cyrarex.linmedia.app.customview

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout

import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.MainActivity
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.navigation.Screen

class RecentAlertButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    init {

        setOnClickListener {
            LinMediaApplication.runWithActivity { activity ->
                if (activity is MainActivity) {
                    val currentScreen = activity.getCurrentLocation()
                    if (currentScreen == Screen.MESSAGE_CENTER) {
                        activity.onBackPressed()
                    } else {
                        LinMediaApplication.navigateTo(Screen.MESSAGE_CENTER)
                    }
                }
            }
        }

        // These padding values are raw pixels, not dp, so the visual spacing changes with screen
        // density.
        setPadding(20, 5, 20, 5)
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_recent_messages, this, true);
        // The layout must be inflated first, because the icon view exists only once
        // view_recent_messages is inflated.
        val image = findViewById<ImageView>(R.id.icon)

        image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.message_center_icon))
    }
}
