/*
 * Kotlin runs an object's init block once, on first access, which limits logging to a single
 * event.
 */
package com.cyrarex.linmedia.app

import com.flurry.android.FlurryAgent

/**
 * Touched when the push opt-in prompt is shown; the first touch in a process logs the prompt to
 * Flurry.
 */
object PushPromptOpened {
    init {
        FlurryAgent.logEvent("push_prompt_opened")
    }
}
