package com.tencent.klevin;

/**
 * What the host app tells the SDK at its start: its numeric app id and whether it talks to the
 * test environment.
 */
public class KlevinConfig {

    private final String appId;
    private final boolean testEnv;

    /**
     * Both values are stored as given; appId is not checked, so null or empty reaches every
     * reader.
     */
    public KlevinConfig(String appId, boolean testEnv) {
        this.appId = appId;
        this.testEnv = testEnv;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isTestEnv() {
        return testEnv;
    }
}
