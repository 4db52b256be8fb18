/*
 * Concrete RapiSource that adds nothing to the inherited request list.
 */
package com.cyrarex.linmedia.app.rnet

class SimpleSource: RapiSource() {

}
