// Stand-in for the IMA SDK's internal (shaded, obfuscated Gson) class v3.a.d.a_2, a JSON reader,
// as far as the in-tree com/google/ads/interactivemedia/v3/a/w.java needs it (the type it reads).
package com.google.ads.interactivemedia.v3.a.d;

public class a_2 {
}
