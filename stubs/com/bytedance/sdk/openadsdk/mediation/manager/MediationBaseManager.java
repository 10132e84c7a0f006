package com.bytedance.sdk.openadsdk.mediation.manager;

/**
 * Part of the stand-in for the mediation ad SDK, which can't be had here (see TTAdSdk).
 */
public class MediationBaseManager {

    private final String slotId;
    private boolean ready = true;

    public MediationBaseManager(String slotId) {
        this.slotId = slotId;
    }

    public boolean isReady() {
        return ready;
    }

    public void destroy() {
        ready = false;
    }

    /**
     * The eCPM here is fixed from stub.mediation.ecpm (default 1200), unlike the SDK's real
     * figure.
     */
    public MediationAdEcpmInfo getShowEcpm() {
        return new MediationAdEcpmInfo(slotId, System.getProperty("stub.mediation.ecpm", "1200"));
    }
}
