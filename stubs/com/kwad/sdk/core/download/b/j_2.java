package com.kwad.sdk.core.download.b;

/**
 * Stand-in for an outside download library's helper that can't be had; called before the channel
 * is made, it has nothing to do here.
 */
public class j_2 {

    public static void a() {
    }
}
