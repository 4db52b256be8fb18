/*
 * Navigation target for the report-it screen that hands its optional Intent to the new fragment;
 * @Transient keeps that Intent out of Java serialization of the location.
 */
package com.cyrarex.linmedia.app.navigation

import android.content.Context
import android.content.Intent

import com.cyrarex.linmedia.app.fragment.reportit.ReportItFragment

open class ReportItLocationWithIntent(
        @Transient val intent: Intent?
) : ReportItLocation() {
    /**
     * The private no-argument constructor supplies an empty Intent rather than null.
     */
    private constructor() : this(Intent())

    override fun getFragment(context: Context): ReportItFragment {
        return ReportItFragment.newInstance(intent)
    }
}
