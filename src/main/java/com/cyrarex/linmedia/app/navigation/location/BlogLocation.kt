/*
 * List destination for a blog category, creating a BlogListFragment from the category id and
 * optional name. It shows the news icon. Equality and hashing use the category id and superclass
 * state.
 */
package com.cyrarex.linmedia.app.navigation.location

import android.content.Context

import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.fragment.BlogListFragment
import com.cyrarex.linmedia.app.navigation.CategoryIdable
import com.cyrarex.linmedia.app.navigation.FragmentLocation

open class BlogLocation(
        override val categoryId: String,
        private val categoryName: String?
) : FragmentLocation<BlogListFragment>(), CategoryIdable {

    /**
     * The private no-argument constructor fills a fixed id and a null name.
     */
    private constructor(): this ("777777", null)

    override fun getFragment(context: Context): BlogListFragment {
        return BlogListFragment.newInstance(categoryId, categoryName);
    }

    override fun getIconId() = R.drawable.icon_news

    /**
     * Requires the exact same class, so a subclass instance never equals a BlogLocation;
     * categoryName is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        if (!super.equals(other)) return false

        other as BlogLocation

        if (categoryId != other.categoryId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Adding to result makes it 32×result plus the id hash. For example, super hash 2 and id
        // hash 5 give 2 + 62 + 5 = 69.
        result += 31 * result + categoryId.hashCode()
        return result
    }


}
