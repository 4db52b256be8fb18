/*
 * Property delegate that stores a value in the owning object's Details under the property's name.
 */
package com.cyrarex.linmedia.app.navigation

import kotlin.reflect.KProperty

class DetailDelegate<T: Any>(val defaultValue: T) {
    operator fun getValue(thisRef: DetailedObject?, properties: KProperty<*>): T {
        if (thisRef != null) {
            // Falls back to the default when the key is absent.
            return thisRef.details.get(properties.name) ?: defaultValue
        }
        return defaultValue
    }

    operator fun setValue(thisRef: DetailedObject?, properties: KProperty<*>, value: T) {
        // With no owner, a write does nothing.
        if (thisRef != null) {
            thisRef.details.set(properties.name, value)
        }
    }
}
