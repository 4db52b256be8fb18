// Stand-in for the IMA SDK's internal (shaded, obfuscated Gson) class v3.a.l, a JSON tree element,
// as far as the in-tree com/google/ads/interactivemedia/v3/a/w.java needs it.
package com.google.ads.interactivemedia.v3.a;

public class l {
}
