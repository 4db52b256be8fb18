/*
 * Holds a RapiSource and declares no other members or behaviour.
 */
package com.cyrarex.linmedia.app.rnet

class PartialEndpoint(val source: RapiSource) {

}
