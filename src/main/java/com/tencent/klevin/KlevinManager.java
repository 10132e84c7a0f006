/*
 * Starts the SDK and gives it one place to log exceptions. init stores the application context and
 * config in SdkCore, prepares the database tables and the log reporter, then registers the
 * asset-backed ConfigService so later getService lookups find it.
 */
package com.tencent.klevin;

import android.content.Context;

import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AssetConfigService;
import com.tencent.klevin.config.ConfigService;
import com.tencent.klevin.logreport.LogReporter;
import com.tencent.klevin.storage.DatabaseHelper;

/**
 * The SDK's start and its error sink.
 */
public class KlevinManager {

    public static void init(Context context, KlevinConfig config) {
        // Every step below receives the application context, not the context the caller passed in.
        Context appContext = context.getApplicationContext();
        SdkCore.getInstance().init(appContext, config);
        DatabaseHelper.getInstance(appContext).initTables();
        LogReporter.init(appContext);
        ServiceRouter.getInstance().register(ConfigService.class, new AssetConfigService(appContext));
    }

    public static void reportException(Throwable t) {
        // Logs under the tag KLEVINSDK, with the throwable's toString in the message and its stack
        // trace attached.
        Logger.exception("KLEVINSDK", "exception: " + t, t);
    }
}
