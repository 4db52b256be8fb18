/*
 * Generic interface over type T that declares no members.
 */
package com.cyrarex.linmedia.app.rnet

interface NetIntermediate<T> {
}
