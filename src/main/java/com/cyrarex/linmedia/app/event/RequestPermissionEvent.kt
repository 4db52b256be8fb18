/*
 * Carries the permissions to request, an explanation string resource, a prompt mode, and callbacks
 * for success and failure.
 */
package com.cyrarex.linmedia.app.event

import com.cyrarex.linmedia.app.util.PermissionUtility

class RequestPermissionEvent(val permissions: Array<String>,
                             val explanationStringId: Int,
                             val success: () -> Unit,
                             val failure: () -> Unit,
                             val promptType: PermissionUtility.PromptMode): BaseEvent()
