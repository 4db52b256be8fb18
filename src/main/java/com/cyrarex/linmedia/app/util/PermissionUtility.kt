/*
 * Requests Android runtime permissions and routes the outcome to success or failure lambdas.
 * requestPermissions calls success at once when every permission is already granted. Otherwise it
 * may first post a DialogEvent giving the reason, whose action calls requestPermissions again with
 * PromptMode.NEVER, and it then stores the lambdas in actionMap under a fresh request code. The
 * activity must pass its permission result to onResult on this same instance, which removes the
 * entry and runs one of the two lambdas.
 */
package com.cyrarex.linmedia.app.util

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.event.DialogEvent
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

class PermissionUtility {

    /**
     * Pending callbacks keyed by request code; in the code here, entries leave only through
     * onResult.
     */
    val actionMap = HashMap<Int, PermissionAction>()
    class PermissionAction(val success: () -> Unit, val failure: () -> Unit)

    fun onResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val action = actionMap.remove(requestCode)
        if (action != null) {
            val success = grantResults.all { PackageManager.PERMISSION_GRANTED == it }

            // An empty result array counts as failure, because all() returns true on empty input.
            if (!grantResults.isEmpty() && success) {
                action.success()
            } else {
                action.failure()
            }
        } else {
            Log.e(TAG, "Unexpected lack of register action for permission request id $requestCode")
        }
    }

    fun requestPermissions(activity: Activity,
                           permissions: Array<String>,
                           reasonStringId: Int,
                           success: () -> Unit,
                           failure: () -> Unit = {},
                           prompt: PromptMode = PromptMode.DEFAULT) {

        // reduce throws on an empty permissions array, so callers must pass at least one
        // permission.
        val allAllowed = permissions.map {
            PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, it)
        }.reduce { left, right -> left && right }

        if (allAllowed) {
            success()
        } else {
            val showReason = permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

            // && binds tighter than ||, so DEFAULT prompts only when the system suggests a
            // rationale, ALWAYS prompts every time, and NEVER never prompts.
            if (showReason && prompt == PromptMode.DEFAULT || prompt == PromptMode.ALWAYS) {
                LinMediaApplication.postEvent(DialogEvent(R.string.permission_request, reasonStringId) {
                    requestPermissions(activity, permissions, reasonStringId, success, failure, PromptMode.NEVER)
                })
            } else {
                // Codes come from a counter shared by all instances, so they stay distinct across
                // instances.
                val code = counter.andIncrement
                actionMap[code] = PermissionAction(success, failure)
                ActivityCompat.requestPermissions(activity, permissions, code)
            }
        }
    }

    companion object {
        val TAG = PermissionUtility::class.java!!.getCanonicalName()

        val counter = AtomicInteger(0)

        @JvmStatic
        @JvmOverloads
        fun withPermission(activity: Activity,
                           permissions: Array<String>,
                           reasonStringId: Int,
                           success: () -> Unit,
                           failure: (() -> Unit)? = null,
                           alwaysPrompt: Boolean = false) {

        }
    }

    enum class PromptMode {
        DEFAULT, ALWAYS, NEVER
    }
}
