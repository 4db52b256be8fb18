/*
 * Serializable type with no fields or methods of its own.
 */
package com.cyrarex.linmedia.app.navigation;

import java.io.Serializable;

public class MediaItem implements Serializable{
}
