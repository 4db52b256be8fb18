// Stand-in for Urban Airship 7.x com.urbanairship.AirshipConfigOptions (not served by any
// registry): the options given to UAirship.takeOff, kept as given.
package com.urbanairship;

public class AirshipConfigOptions {

    public final String gcmSender;
    public final String developmentAppKey;
    public final String developmentAppSecret;
    public final String productionAppKey;
    public final String productionAppSecret;
    public final boolean inProduction;

    private AirshipConfigOptions(Builder builder) {
        gcmSender = builder.gcmSender;
        developmentAppKey = builder.developmentAppKey;
        developmentAppSecret = builder.developmentAppSecret;
        productionAppKey = builder.productionAppKey;
        productionAppSecret = builder.productionAppSecret;
        inProduction = builder.inProduction;
    }

    public static class Builder {
        private String gcmSender;
        private String developmentAppKey;
        private String developmentAppSecret;
        private String productionAppKey;
        private String productionAppSecret;
        private boolean inProduction;

        public Builder setGcmSender(String gcmSender) {
            this.gcmSender = gcmSender;
            return this;
        }

        public Builder setDevelopmentAppKey(String key) {
            this.developmentAppKey = key;
            return this;
        }

        public Builder setDevelopmentAppSecret(String secret) {
            this.developmentAppSecret = secret;
            return this;
        }

        public Builder setProductionAppKey(String key) {
            this.productionAppKey = key;
            return this;
        }

        public Builder setProductionAppSecret(String secret) {
            this.productionAppSecret = secret;
            return this;
        }

        public Builder setInProduction(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
