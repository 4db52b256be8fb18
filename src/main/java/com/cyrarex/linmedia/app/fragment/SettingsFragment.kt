/*
 * Implemented by settings pages so the container can persist their input.
 */
package com.cyrarex.linmedia.app.fragment

interface SettingsFragment {
    fun saveContent()
}
