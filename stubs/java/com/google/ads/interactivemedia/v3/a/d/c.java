// Stand-in for the IMA SDK's internal (shaded, obfuscated Gson) class v3.a.d.c, a JSON writer, as
// far as the in-tree com/google/ads/interactivemedia/v3/a/w.java needs it (the type it writes to).
package com.google.ads.interactivemedia.v3.a.d;

public class c {
}
