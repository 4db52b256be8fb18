// Stand-in for the IMA SDK's internal (shaded, obfuscated Gson) class v3.a.m: the unchecked
// exception that wraps an I/O failure, as the in-tree v3/a/w.java needs it.
package com.google.ads.interactivemedia.v3.a;

public final class m extends RuntimeException {

    public m(Throwable cause) {
        super(cause);
    }
}
