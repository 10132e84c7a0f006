package com.tencent.klevin.config;

/**
 * The SDK's settings.
 */
public interface ConfigService {

    /**
     * A text setting, null when absent.
     */
    String getString(String key);

    /**
     * A per-template switch, false when absent.
     */
    boolean getBoolean(String key, String template);
}
