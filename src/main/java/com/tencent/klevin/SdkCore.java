/*
 * Holds the SDK's process-wide context and config in one eagerly created singleton that
 * getInstance and getCore both return. KlevinManager.init fills it through the package-private
 * init; until then getContext and getConfig return null, and isInitialized and isEnabled are
 * false.
 */
package com.tencent.klevin;

import android.content.Context;

/**
 * The SDK's one state holder, filled by KlevinManager.init.
 */
public class SdkCore {

    private static final SdkCore INSTANCE = new SdkCore();

    private volatile Context context;
    private volatile KlevinConfig config;
    private volatile boolean initialized;

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    public static SdkCore getCore() {
        return INSTANCE;
    }

    /**
     * initialized is written last, after the volatile context and config, so a thread that reads
     * it as true also sees both values.
     */
    void init(Context context, KlevinConfig config) {
        this.context = context;
        this.config = config;
        this.initialized = true;
    }

    public Context getContext() {
        return context;
    }

    public KlevinConfig getConfig() {
        return config;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isEnabled() {
        return initialized;
    }
}
