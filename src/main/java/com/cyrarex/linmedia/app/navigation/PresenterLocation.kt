/*
 * Location that builds a view, adds it to the container when it is a View, and hands it to a
 * presenter. displayIn and refreshView both reuse the cached presenter when one exists, otherwise
 * ask getPresenter, and build a fresh view with getView each time. They differ in that displayIn
 * first removes every fragment from a MainActivity and may play an entry animation. The presenter
 * and view are cached in transient fields, so Java serialization skips them and the next display
 * after a restore calls getPresenter again. PresenterLocAdapter supplies both from constructor
 * lambdas.
 */
package com.cyrarex.linmedia.app.navigation

import android.content.Context
import android.os.Build
import android.support.v4.app.FragmentTransaction
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.cyrarex.linmedia.app.MainActivity
import com.cyrarex.linmedia.app.presenter.Presenter

/**
 * Represents a "location" in the app where a view is created and handed to a presenter.
 */
abstract class PresenterLocation<P : Presenter<D>, T : D, D> constructor(allowLandscape: Boolean = false,
                                                                         hideNavbar: Location.NavbarState = Location.NavbarState.SHOW,
                                                                         val entryAnimation: Int? = null) : Location(allowLandscape, hideNavbar) {

  @Transient private var internalPresenter: P? = null
  @Transient private var internalDisplay: D? = null
  abstract fun getPresenter(details: Details): P
  abstract fun getView(context: Context, details: Details): T

  override fun displayIn(context: Context, container: ViewGroup, presenterDetails: Details, viewDetails: Details) {
    // Reusing the cached presenter keeps its state across redisplays; presenterDetails only
    // matters on the first display or after deserialization.
    val presenter = if (internalPresenter != null) internalPresenter!! else getPresenter(presenterDetails)
    val display = getView(context, viewDetails)

    // skip display once the activity is gone, otherwise clear out any fragments
    if (context is MainActivity) {
      // Returns before touching fragments, views or the presenter once the activity is destroyed;
      // isDestroyed needs API 18, so older devices rely on activityDestroyed().
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && context.isDestroyed ||
          context.activityDestroyed()) {
        return
      }
      val fm = context.supportFragmentManager
      var fragmentManager: FragmentTransaction? = fm.beginTransaction()
      val fragments = fm.fragments
      if (fragments != null) {
        for (frag in fragments) {
          if (frag != null && fragmentManager != null) {
            fragmentManager?.remove(frag)
          }
        }
      }
      // commitAllowingStateLoss lets the removal commit even after state has been saved, at the
      // cost of that removal possibly being lost on restore.
      fragmentManager?.commitAllowingStateLoss()
      Log.d("testTest", "DisplayIn()")
    }

    if (display is View) {
      // The view is detached from any previous parent before adding, since addView rejects a child
      // that already has a parent.
      container.removeAllViews()
      (display.parent as? ViewGroup)?.removeView(display)
      container.addView(display)
      if (entryAnimation != null) {
        val myAnim = AnimationUtils.loadAnimation(context, entryAnimation)
        myAnim.setAnimationListener(object : Animation.AnimationListener {
          override fun onAnimationStart(animation: Animation) {
          }

          override fun onAnimationEnd(animation: Animation) {
          }

          override fun onAnimationRepeat(animation: Animation) {
          }
        })
        display.startAnimation(myAnim)
      }
    }
    // The presenter gets the display even when it is not a View, in which case nothing was added
    // to the container.
    presenter.initializeWith(display)

    this.internalPresenter = presenter
    this.internalDisplay = display
  }

  override fun refreshView(context: Context, container: ViewGroup, presenterDetails: Details, viewDetails: Details) {
    val presenter = if (internalPresenter != null) internalPresenter!! else getPresenter(presenterDetails)
    val display = getView(context, viewDetails)

    // Unlike displayIn, this path leaves fragments in place, plays no animation and does not
    // detach the view from an earlier parent.
    if (display is View) {
      container.removeAllViews()
      container.addView(display)
    }
    presenter.initializeWith(display)

    this.internalPresenter = presenter
    this.internalDisplay = display
  }

  open class PresenterLocAdapter<P : Presenter<D>, T : D, D> (val presenterMaker: (Details) -> P, val viewMaker: (Context, Details) -> T, allowLandscape: Boolean = false, hideNavbar: Location.NavbarState = Location.NavbarState.SHOW) : PresenterLocation<P, T, D>(allowLandscape, hideNavbar) {
    override fun getPresenter(details: Details): P {
      return presenterMaker(details)
    }
    override fun getView(context: Context, details: Details): T {
      return viewMaker(context, details)
    }
  }
}
