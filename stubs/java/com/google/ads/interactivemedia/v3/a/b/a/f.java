// Stand-in for the IMA SDK's internal (shaded, obfuscated Gson) class v3.a.b.a.f, the writer that
// builds a JSON tree in memory, as far as the in-tree v3/a/w.java needs it.
package com.google.ads.interactivemedia.v3.a.b.a;

import com.google.ads.interactivemedia.v3.a.d.c;
import com.google.ads.interactivemedia.v3.a.l;

public final class f extends c {

    private final l product = new l();

    /** The tree written; the stand-in writer takes no values, so it stays the empty tree. */
    public l a() {
        return product;
    }
}
