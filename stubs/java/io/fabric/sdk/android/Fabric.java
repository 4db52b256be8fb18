// Stand-in for io.fabric.sdk.android.Fabric (not served by any registry): the Fabric set-up
// with its kits, kept in memory; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static volatile Fabric singleton;

    private final Context context;
    private final List<Kit> kits;
    private final boolean debuggable;

    private Fabric(Context context, List<Kit> kits, boolean debuggable) {
        this.context = context;
        this.kits = kits;
        this.debuggable = debuggable;
    }

    /** Starts Fabric with the given set-up; a later call replaces an earlier one. */
    public static Fabric with(Fabric fabric) {
        singleton = fabric;
        return fabric;
    }

    /** Whether Fabric has been started. */
    public static boolean isInitialized() {
        return singleton != null;
    }

    /** The started kit of the given class, or null. */
    public static <T extends Kit> T getKit(Class<T> type) {
        Fabric fabric = singleton;
        if (fabric != null) {
            for (Kit kit : fabric.kits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }

    public static class Builder {
        private final Context context;
        private List<Kit> kits = Collections.emptyList();
        private boolean debuggable;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder kits(Kit... kits) {
            this.kits = Arrays.asList(kits);
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(context, kits, debuggable);
        }
    }
}
