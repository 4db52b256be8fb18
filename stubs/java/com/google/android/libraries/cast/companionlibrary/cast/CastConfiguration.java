// Stand-in for the Cast Companion Library's CastConfiguration (not served by any registry): the
// receiver application id and the custom message namespaces given to VideoCastManager.
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CastConfiguration {

    /**
     * Only the application id and namespaces are kept; the library's builder also takes features,
     * notification and launch options.
     */
    private final String applicationId;
    private final List<String> namespaces;

    private CastConfiguration(Builder builder) {
        applicationId = builder.applicationId;
        namespaces = Collections.unmodifiableList(new ArrayList<>(builder.namespaces));
    }

    public String getApplicationId() {
        return applicationId;
    }

    public List<String> getNamespaces() {
        return namespaces;
    }

    public static class Builder {
        private final String applicationId;
        private final List<String> namespaces = new ArrayList<>();

        public Builder(String applicationId) {
            if (applicationId == null || applicationId.isEmpty()) {
                throw new IllegalArgumentException("applicationId cannot be null or empty");
            }
            this.applicationId = applicationId;
        }

        public Builder addNamespace(String namespace) {
            if (namespace == null || namespace.isEmpty()) {
                throw new IllegalArgumentException("namespace cannot be null or empty");
            }
            namespaces.add(namespace);
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration(this);
        }
    }
}
