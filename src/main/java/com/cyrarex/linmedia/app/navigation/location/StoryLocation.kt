/*
 * Describes a navigation target for one story inside a category. It builds a story container
 * fragment from the category id, the story id and a mutable index holder. That same holder is
 * handed to each new fragment, which can read and update it through the callback. startAtStory
 * resets it to -1 before the next fragment is built. Equality and hashing add both ids to the base
 * class's result.
 */
package com.cyrarex.linmedia.app.navigation.location

import android.content.Context

import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.fragment.StoryContainerFragment
import com.cyrarex.linmedia.app.navigation.CategoryIdable
import com.cyrarex.linmedia.app.navigation.FragmentLocation

open class StoryLocation private constructor() : FragmentLocation<StoryContainerFragment>(), CategoryIdable {
    constructor(categoryId: String, storyId: String) : this() {
        this.categoryId = categoryId
        this.storyId = storyId
    }
    override var categoryId = ""
        protected set
    var storyId = ""
        private set
    /**
     * Starts at -1, and getFragment passes this one holder to every fragment it builds.
     */
    private var storyIndex = object : StoryContainerFragment.IndexCallback {
        private var value = -1
        override fun getValue() = value
        override fun setValue(value: Int) { this.value = value }
    }


    /** The next fragment opens at the story found by its guid. */
    fun startAtStory() {
        storyIndex.setValue(-1)
    }

    override fun getFragment(context: Context) = StoryContainerFragment.newInstance(categoryId, storyId, storyIndex)

    override fun getIconId(): Int {
            return R.drawable.icon_news
        }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is StoryLocation -> false
            !super.equals(other) -> false
            categoryId != other.categoryId -> false
            else -> storyId == other.storyId
        }
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // The += makes each step result = 32 * result + hash, so a base of 1 and a category hash
        // of 2 give 34.
        result += 31 * result + categoryId.hashCode()
        result += 31 * result + storyId.hashCode()
        return result
    }
}
