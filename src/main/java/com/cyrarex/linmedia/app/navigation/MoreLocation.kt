/*
 * Location whose getFragment builds a new PrimaryNavigationFragment, with landscape disallowed,
 * the HIDE navbar state and the more icon.
 */
package com.cyrarex.linmedia.app.navigation

import android.content.Context
import com.cyrarex.linmedia.app.R

class MoreLocation : FragmentLocation<PrimaryNavigationFragment>(false, Location.NavbarState.HIDE) {
  override fun getFragment(context: Context): PrimaryNavigationFragment {
    return PrimaryNavigationFragment.newInstance()
  }

  override fun getIconId() = R.drawable.icon_more
}
