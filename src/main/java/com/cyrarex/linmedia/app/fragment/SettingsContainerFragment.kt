/*
 * Hosts three settings pages (general, notifications and weather) in a swipeable pager inside a
 * dialog fragment, with a slider indicator and submit and cancel buttons. The companion factories
 * set a no-title dialog style and can store a starting page index in the arguments, which onCreate
 * reads back before onCreateView selects that page. After the first layout pass, the pager's
 * height is set to the root height minus 124 dp. Submit asks every page that implements
 * SettingsFragment to save its content, hides the keyboard, posts a SettingsSubmitEvent and
 * dismisses the dialog, while cancel dismisses, hides the keyboard and posts the same event.
 */
package com.cyrarex.linmedia.app.fragment

import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.customview.ViewPagerSliderIndicator
import com.cyrarex.linmedia.app.event.SettingsSubmitEvent
import com.cyrarex.linmedia.app.utils.Utilities
import com.cyrarex.linmedia.app.views.CustomViewPager

class SettingsContainerFragment : LinDialogFragment() {
    private var settingsAdapter: FragmentPagerAdapter? = null
    /**
     * Defaults to 1, the notifications page, when neither arguments nor saved state exist; if a
     * bundle exists without START_PAGE, getInt yields 0.
     */
    private var startIndex: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments take precedence, and saved state is consulted only when there are no
        // arguments, as with the no-argument newInstance.
        val bundle = arguments ?: savedInstanceState
        bundle?.let { startIndex = it.getInt(START_PAGE) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ViewGroup {
        val rootView = inflater.inflate(R.layout.fragment_settings_container, container, false) as ViewGroup
        val pager = rootView.findViewById(R.id.configuration_container) as CustomViewPager?
        settingsAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            // The page fragments are created once per view and reused; a page the fragment manager
            // restores replaces its entry, so the submit handler saves the instances the pager shows.
            val fragments = arrayOf<Fragment>(GeneralSettingsFragment(), NotificationSettingsFragment(), WeatherSettingsFragment())
            val titles = arrayOf("General", "Notifications", "Weather")
            override fun getItem(position: Int): Fragment? = fragments[position]
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                    super.instantiateItem(container, position).also { fragments[position] = it as Fragment }
            override fun getPageTitle(position: Int) = titles[position]
            override fun getCount() = fragments.count()
        }
        pager?.adapter = settingsAdapter
        (rootView.findViewById(R.id.settings_page_indicator) as ViewPagerSliderIndicator).let {
            it.pager = pager
            // The three item views are handed to the indicator in page order, matching the three
            // adapter pages.
            it.setItemViews(arrayListOf(rootView.findViewById<View>(R.id.first_setting_item), rootView.findViewById<View>(R.id.second_setting_item), rootView.findViewById<View>(R.id.third_setting_item)))
        }
        val viewTreeObserver = rootView.getViewTreeObserver()
        // The listener removes itself on its first call so the height is adjusted once, and the
        // API check picks the removal method that exists on older Android versions.
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    } else {
                        @Suppress("DEPRECATION")
                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this)
                    }

                    val viewWidth = rootView.getWidth()
                    val viewHeight = rootView.getHeight()
                    val internalContext = this@SettingsContainerFragment.context
                    if (pager != null && internalContext != null) {
                        val params = pager.layoutParams
                        // For example, if 124 dp converts to 248 px, an 800 px root leaves the
                        // pager 552 px tall.
                        params.height = viewHeight - Utilities.convertDpToPixel(124f, internalContext)
                        pager.layoutParams = params
                    }
                }
            })
        }
        setUpSubmitButton(rootView)
        setUpCancelButton(rootView)
        // Selects the requested start page, because the SettingsSubpage indices 0 to 2 line up
        // with the adapter's page order.
        if (pager?.currentItem != startIndex) pager?.currentItem = startIndex
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {

        @JvmStatic
        fun newInstance(): SettingsContainerFragment {
            var fragment = SettingsContainerFragment()
            val style: Int = STYLE_NO_TITLE
            val theme: Int = 0
            fragment.setStyle(style, theme)
            return fragment
        }

        @JvmStatic
        fun newInstance(selectedPage: SettingsSubpage): SettingsContainerFragment {
            var fragment = newInstance()
            var args: Bundle = Bundle()
            args.putInt(START_PAGE, selectedPage.index)
            fragment.arguments = args
            return fragment
        }

        private val START_PAGE: String = "start_page"
    }

    // Instructs the dialog to save the current state of its configuration pages.
    private fun setUpSubmitButton(internalView: ViewGroup) {

        // The safe cast skips pages that do not implement SettingsFragment, and with no adapter
        // the range is empty, so nothing is saved.
        internalView.findViewById<View>(R.id.submit_button)
                .setOnClickListener { it ->

                    (0 until (settingsAdapter?.getCount() ?: 0)).forEach {
                        (settingsAdapter?.getItem(it) as? SettingsFragment)?.saveContent()
                    }

                    Utilities.hideKeyboard(activity)

                    LinMediaApplication.postEvent(SettingsSubmitEvent())

                    if (dialog != null) {
                        dialog.dismiss()
                    }
                }
    }

    // Instructs the dialog to dismiss itself.
    private fun setUpCancelButton(internalView: ViewGroup) {

        internalView.findViewById<View>(R.id.settings_cancel_button)
                .setOnClickListener { it ->

                    if (dialog != null) {
                        dialog.dismiss()
                    }

                    Utilities.hideKeyboard(activity)

                    // Cancel posts the same SettingsSubmitEvent as submit, so listeners cannot
                    // tell the two apart by event type.
                    LinMediaApplication.postEvent(SettingsSubmitEvent())
                }
    }

    /**
     * Each index is the adapter position of the matching page in the fragments array.
     */
    enum class SettingsSubpage(val index: Int) {
        GENERAL(0),
        NOTIFICATIONS(1),
        WEATHER(2)
    }
}
