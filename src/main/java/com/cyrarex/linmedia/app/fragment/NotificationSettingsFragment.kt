/*
 * Builds its switches from the current push state when the view is created. There is one switch
 * per TAG value, in declaration order, and each is kept in a map so saveContent can read it back.
 * saveContent then applies, through PushHelper, the master preference, every topic's tag, and
 * finally the quiet-time window and its flag.
 */
package com.cyrarex.linmedia.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.User
import com.cyrarex.linmedia.app.util.PushHelper
import com.cyrarex.linmedia.app.utils.TimeOfDay

/**
 * Settings page for push notifications: pushes on or off, one switch per push topic, and the
 * nightly quiet time. Nothing is applied until the container's submit calls saveContent.
 */
class NotificationSettingsFragment : LinFragment(), SettingsFragment {
    private var layout: View? = null
    private val topicSwitches = LinkedHashMap<PushHelper.Companion.TAG, Switch>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_notifications, container, false)
        view.findViewById<Switch>(R.id.push_enabled_switch).isChecked = User.getPushPreference()

        val subscribed = PushHelper.getTags()
        val topicList = view.findViewById<LinearLayout>(R.id.push_topic_list)
        // Clearing drops switches from an earlier view, so a recreated view leaves no stale
        // entries for saveContent to read.
        topicSwitches.clear()
        PushHelper.Companion.TAG.values().forEach { topic ->
            val topicSwitch = Switch(inflater.context)
            topicSwitch.text = topic.description
            // A topic starts checked when its tag is among the tags PushHelper reports as current.
            topicSwitch.isChecked = subscribed.contains(topic.tag)
            topicList.addView(topicSwitch)
            topicSwitches[topic] = topicSwitch
        }

        view.findViewById<Switch>(R.id.quiet_time_switch).isChecked = PushHelper.isQuietTimeEnabled()
        layout = view
        return view
    }

    override fun saveContent() {
        // Without a created view there are no switches to read, so nothing is saved.
        val view = layout ?: return
        PushHelper.userWantsPushes(view.findViewById<Switch>(R.id.push_enabled_switch).isChecked)
        // Every topic is written with its switch state, whether or not it changed.
        topicSwitches.forEach { (topic, topicSwitch) -> PushHelper.setTag(topic, topicSwitch.isChecked) }

        val quietTime = view.findViewById<Switch>(R.id.quiet_time_switch).isChecked
        // The window is written only when enabling, so turning quiet time off leaves the stored
        // hours as they were.
        if (quietTime) {
            PushHelper.setQuietTime(QUIET_TIME_START, QUIET_TIME_END)
        }
        PushHelper.setQuietTimeEnabled(quietTime)
    }

    companion object {
        /** Quiet time runs from 10 PM to 7 AM, as the switch's label says. */
        private val QUIET_TIME_START = TimeOfDay(22, 0)
        private val QUIET_TIME_END = TimeOfDay(7, 0)
    }
}
