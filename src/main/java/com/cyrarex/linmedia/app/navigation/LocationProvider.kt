/*
 * Caches locations by key: getLocation computes the key, then returns the stored location or
 * builds, stores and returns a new one.
 */
package com.cyrarex.linmedia.app.navigation

open class LocationProvider<K : Any,L : Location>() {
  // TODO: this is not thread safe
  private val map : HashMap<K, L> = HashMap(10)

  fun getLocation(keyGen: () -> K, locGen: () -> L) : L {
    val key = keyGen.invoke()
    var locOrNull = map[key]
    if (locOrNull == null) {
      val loc = locGen.invoke()
      map[key] = loc
      locOrNull = loc
    }
    return locOrNull
  }
}
