/*
 * Shows a category's gallery on a display, requesting it through ApiAccess when no model was
 * given, and remembers the display's index and scroll so a re-attached display resumes there.
 * initializeCurrentDisplay does nothing while no display is set; after a fetch, its callback
 * stores the model and calls itself again.
 */
package com.cyrarex.linmedia.app.presenter

import com.cyrarex.linmedia.app.model.GalleryModel
import com.cyrarex.linmedia.app.net.ApiAccess
import com.cyrarex.linmedia.app.net.Callback
import com.cyrarex.linmedia.app.net.KotlinRequestSource
import com.cyrarex.linmedia.app.net.RequestSource

class GalleryPresenter(val categoryId: String, val categoryName: String, var galleryModel: GalleryModel?) : RequestSource by KotlinRequestSource(GalleryPresenter::class.java), Presenter<GalleryInterface> {

    var galleryDisplay: GalleryInterface? = null
    /**
     * Written by the display's listeners and handed back on every initialization, together with
     * scroll.
     */
    var index = 0
    var scroll = 0

    override fun initializeWith(display: GalleryInterface) {
        setDisplay(display)
        initializeCurrentDisplay()
    }

    override fun initializeCurrentDisplay() {
        galleryDisplay?.let { display ->
            galleryModel?.let {
                display.initializeWithData(categoryId, categoryName, it, index, scroll)
                display.setIndexListener { index = it }
                display.setScrollListener { scroll = it }
            }
            ?: ApiAccess.getGallery(this, object : Callback<GalleryModel> {
                override fun run(data: GalleryModel) {
                    galleryModel = data
                    initializeCurrentDisplay() // call again now that the gallery is loaded
                }
            }, categoryId)
        }
    }

    override fun setDisplay(display: GalleryInterface) {
        galleryDisplay = display
    }
}
