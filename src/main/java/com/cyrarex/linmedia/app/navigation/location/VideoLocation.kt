/*
 * Describes a navigation target for a video category landing page, built from the category id,
 * name and optional video list. Equality and hashing add only the category id to the base class.
 * So two locations with different names or lists still compare equal and share a hash.
 */
package com.cyrarex.linmedia.app.navigation.location

import android.content.Context

import com.cyrarex.linmedia.app.fragment.VideoLandingFragment
import com.cyrarex.linmedia.app.model.videostream.VideoCategoryListModel
import com.cyrarex.linmedia.app.navigation.FragmentLocation

open class VideoLocation(
    val categoryId: String,
    val categoryName: String,
    val videoList: VideoCategoryListModel?
) : FragmentLocation<VideoLandingFragment>() {
    override fun getFragment(context: Context) =
        VideoLandingFragment.newInstance(categoryId, categoryName, videoList)

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is VideoLocation -> false
            !super.equals(other) -> false
            else -> categoryId == other.categoryId
        }
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result += 31 * result + categoryId.hashCode()
        return result
    }

    private constructor() : this("777777", "unknown", VideoCategoryListModel())
}
