package com.tencent.klevin.core.network;

import com.tencent.klevin.SdkCore;
import com.tencent.klevin.utils.NetworkUtils;

/**
 * Whether the device has a connected network right now.
 */
public class NetworkState {

    private static final NetworkState INSTANCE = new NetworkState();

    public static NetworkState getInstance() {
        return INSTANCE;
    }

    /**
     * Checked on every call and not cached; uses the context held by SdkCore.
     */
    public boolean isConnected() {
        return NetworkUtils.isNetworkAvailable(SdkCore.getInstance().getContext());
    }
}
