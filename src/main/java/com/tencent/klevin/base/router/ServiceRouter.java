/*
 * Maps each service interface to one implementation in a concurrent map. register replaces any
 * earlier entry for the same type, and getService returns null when none is registered.
 */
package com.tencent.klevin.base.router;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's services, each found by its interface.
 */
public class ServiceRouter {

    private static final ServiceRouter INSTANCE = new ServiceRouter();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static ServiceRouter getInstance() {
        return INSTANCE;
    }

    public <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
