/*
 * Gives anything a mutable Details bag that delegates and locations can read or replace.
 */
package com.cyrarex.linmedia.app.navigation

interface DetailedObject {
    var details: Details
}
