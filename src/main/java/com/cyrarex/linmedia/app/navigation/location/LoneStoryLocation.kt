/*
 * Destination for a single story, identified by category and story id. getFragment builds a
 * StoryFragment and starts its manual load before returning it. The icon is whatever id the caller
 * passed in.
 */
package com.cyrarex.linmedia.app.navigation.location

import android.content.Context

import com.cyrarex.linmedia.app.fragment.StoryFragment
import com.cyrarex.linmedia.app.model.storyblog.ArticleInterface
import com.cyrarex.linmedia.app.navigation.CategoryIdable
import com.cyrarex.linmedia.app.navigation.FragmentLocation

import java.util.ArrayList

open class LoneStoryLocation(
        override val categoryId:String,
        val storyId:String,
        private var manageNavbars: Boolean,
        private var iconId: Int
        ) : FragmentLocation<StoryFragment>(), CategoryIdable {


    private var stories: ArrayList<out ArticleInterface>? = null
    private var startIndex: Int = 0

    override fun getIconId() = iconId

    override fun getFragment(context: Context): StoryFragment {
        // loadStoryManual is called on each new fragment inside apply, before the caller receives
        // it.
        return StoryFragment.newInstance(categoryId, storyId, manageNavbars, iconId).apply { loadStoryManual() }
    }

	override fun equals(other: Any?): Boolean {
		return when {
			this === other -> true
			// manageNavbars and iconId are not compared, so two stories with the same ids are
			// equal even if their display flags differ.
			other !is LoneStoryLocation -> false
			!super.equals(other) -> false
			categoryId != other.categoryId -> false
			storyId != other.storyId -> false
			else -> true
		}
	}

	override fun hashCode(): Int {
		var result = super.hashCode()
		// Each step multiplies by 32 and adds the next hash. For example, super 1, category 2 and
		// story 3 give 1→34→1091.
		result += 31 * result + categoryId.hashCode()
		result += 31 * result + storyId.hashCode()
		return result
	}
}
