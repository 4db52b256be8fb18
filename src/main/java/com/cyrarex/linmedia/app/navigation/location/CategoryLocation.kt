/*
 * Destination for a category screen that is set up either from an id and name or from a menu item.
 * A menu item carrying a media item is stored as a headlines model. Otherwise the item's id and
 * name are copied. getFragment prefers the headlines model when one is set. Equality and hashing
 * consider only the category id and superclass state.
 */
package com.cyrarex.linmedia.app.navigation.location

import android.content.Context

import com.cyrarex.linmedia.app.fragment.CategoryFragment
import com.cyrarex.linmedia.app.model.HeadlinesModel
import com.cyrarex.linmedia.app.model.MenuItemModel
import com.cyrarex.linmedia.app.navigation.CategoryIdable
import com.cyrarex.linmedia.app.navigation.FragmentLocation

open class CategoryLocation: FragmentLocation<CategoryFragment>, CategoryIdable {
    private var headlineModel: HeadlinesModel? = null
    override var categoryId: String? = null
    private var categoryName: String? = null

    private constructor() : super()
    constructor(
            categoryId: String,
            categoryName: String
    ) : super() {
        this.categoryId = categoryId
        this.categoryName = categoryName
    }
    /**
     * A null data leaves every field null, so getFragment then passes null id and name.
     */
    constructor(data: MenuItemModel?) : super() {
        // mediaItem must be a HeadlinesModel here; the cast throws for any other type.
        if (data?.mediaItem != null) headlineModel = data?.mediaItem as HeadlinesModel
        else {
            categoryId = data?.categoryId
            categoryName = data?.categoryName
        }
    }

    override fun getFragment(context: Context): CategoryFragment {
        // When a headlines model is set, the fragment gets it alone and categoryId and
        // categoryName are not passed.
        return if (headlineModel != null) CategoryFragment.newInstance(headlineModel) else CategoryFragment.newInstance(categoryId, categoryName)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            // Uses an is-check, so subclasses can compare equal; headlineModel and categoryName
            // are not compared.
            other !is CategoryLocation -> false
            !super.equals(other) -> false
            categoryId != other.categoryId -> false
            else -> true
        }
    }
    override fun hashCode(): Int {
        var result = super.hashCode()
        // categoryId may be null; Kotlin's nullable hashCode yields 0 in that case.
        result += 31 * result + categoryId.hashCode()
        return result
    }
}
