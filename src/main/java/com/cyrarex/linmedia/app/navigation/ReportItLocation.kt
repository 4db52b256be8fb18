/*
 * Location whose getFragment builds a new ReportItFragment, disallowing landscape, hiding only the
 * footer bar via HIDE_NAVBAR_ONLY, and using the report-it icon.
 */
package com.cyrarex.linmedia.app.navigation

import android.content.Context
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.fragment.reportit.ReportItFragment

open class ReportItLocation : FragmentLocation<ReportItFragment>(false, Location.NavbarState.HIDE_NAVBAR_ONLY) {

  override fun getFragment(context: Context): ReportItFragment {
    return ReportItFragment()
  }

  override fun getIconId() = R.drawable.icon_report_it
}
