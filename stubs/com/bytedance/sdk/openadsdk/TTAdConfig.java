package com.bytedance.sdk.openadsdk;

/**
 * Part of the stand-in for the mediation ad SDK, which can't be had here (see TTAdSdk).
 */
public class TTAdConfig {

    String appId;
    String appName;
    boolean debug;
    boolean useMediation;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            config.useMediation = useMediation;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
