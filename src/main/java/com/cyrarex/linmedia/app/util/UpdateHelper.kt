/*
 * Keeps one-shot task flags in the default SharedPreferences. needTo stores true under the
 * action's value, and onTask runs its closure only while that flag is true and then clears it, so
 * each needTo leads to at most one run.
 */
package com.cyrarex.linmedia.app.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.cyrarex.linmedia.app.LinMediaApplication

class UpdateHelper {

    enum class Action(val value: String) {
        DISPLAY_PUSH_PROMPT("DISPLAY_PUSH_PROMPT")
    }

    companion object {

        @JvmStatic
        fun needTo(taskName: Action): Unit {
            saveToSharedPrefs(taskName.value, true)
        }

        @JvmStatic
        fun onTask(taskName: Action, closure: () -> Unit): Unit {
            val value: Boolean = getBooleanFromSharedPrefs(taskName.value)
            if (value) {
                closure()
                // The flag is cleared only after the closure, so if the closure throws, the flag
                // stays true and the task runs on a later onTask.
                saveToSharedPrefs(taskName.value, false)
            }
        }

        private fun saveToSharedPrefs(key: String, value: Boolean): Unit {
            val context: Context = LinMediaApplication.getInstance().applicationContext
            val sharedPrefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor: SharedPreferences.Editor = sharedPrefs.edit()
            editor.putBoolean(key, value)
            editor.apply()
        }

        private fun getBooleanFromSharedPrefs(key: String): Boolean {
            val context: Context = LinMediaApplication.getInstance().applicationContext
            val sharedPrefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            // A key never written reads as false, so tasks never requested do not run.
            return sharedPrefs.getBoolean(key, false)
        }
    }
}
