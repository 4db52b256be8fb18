/*
 * Exposes a nullable category id for locations tied to a category.
 */
package com.cyrarex.linmedia.app.navigation

interface CategoryIdable {
    val categoryId: String?
}
