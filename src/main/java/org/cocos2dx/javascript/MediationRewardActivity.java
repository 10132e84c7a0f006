/*
 * Wraps a mediated ad SDK behind one lazily created singleton so the game's script layer can
 * request reward videos, full-screen videos, banners and splash ads, and hear results back as
 * JsEventBridge events. Init stores the AppActivity and starts the SDK. Each load method then
 * picks a random code ID from the matching array on that activity, rebuilds its listeners, issues
 * the load and sends "RewardWaitting". Load or cache callbacks keep the returned ad in a field and
 * show it at once when its mediation manager reports ready. Close callbacks report the shown eCPM
 * through printShowInfo, destroy the manager and emit a closing event. Because buildConfig and
 * every loader read obj().app, Init has to run on the singleton before any load.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.List;
import java.util.Random;

/**
 * All ad state lives on one instance; static helpers and listeners reach it through obj(), so they
 * act on the singleton rather than on whichever instance they were written in.
 */
public class MediationRewardActivity {
    /**
     * Singleton slot, filled on the first obj() call; it is public, so outside code can read or
     * replace it.
     */
    public static MediationRewardActivity mInstance;
    private AppActivity app = null;

    /**
     * sInit is set only inside the start success callback, so this guard skips work only after
     * that callback has run; a fail callback leaves it false, so a later call will try init again.
     */
    private static void doInit(Context context) {
        if (sInit) {
            Log.i("TMe_Demo", "您已经初始化过了");
            return;
        }
        TTAdSdk.init(context, buildConfig(context));
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.d("TMe_Demo", "初始化SDK成功");
                sInit = true;
            }

            @Override
            public void fail(int code, String msg) {
                Log.d("TMe_Demo", "初始化SDK失败" + code + msg);
            }
        });
    }

    /**
     * Reads the app ID and name from obj().app, so the singleton's app must already be set by
     * Init. Mediation is switched on, which is what gives each ad the mediation manager used by
     * the ready checks and the eCPM reports.
     */
    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(obj().app.csjAppId)
                .appName(obj().app.csjAppName)
                .debug(true)
                .useMediation(true)
                .build();
    }

    /**
     * Starts the SDK, then asks its ad manager for any needed permissions using this instance's
     * app context, so app must be assigned first.
     */
    public void initTT(Context context) {
        doInit(context);
        TTAdSdk.getAdManager().requestPermissionIfNecessary(app.getApplicationContext());
    }

    public String mMediaId;
    /**
     * True once TTAdSdk.start has reported success; it is static, so it covers every instance.
     */
    private static boolean sInit;
    private static boolean sStart;


    /**
     * The load and interaction listeners are replaced with new objects on every load call; load
     * listeners store the ad, and the show methods attach the interaction listener to it.
     */
    private TTAdNative.RewardVideoAdListener mRewardVideoListener;
    private TTAdNative.FullScreenVideoAdListener mFullScreenVideoListener;
    private TTRewardVideoAd.RewardAdInteractionListener mRewardVideoAdInteractionListener;
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener mFullScreenVideoAdInteractionListener;
    /**
     * Latest reward ad, stored by the cache callback and read by showRewardVideoAd and onAdClose.
     */
    private TTRewardVideoAd mTTRewardVideoAd;
    private TTFullScreenVideoAd mTTFullScreenVideoAd;
    /**
     * Latched true by the first download-active callback so that message is logged once; nothing
     * here resets it.
     */
    private boolean mHasShowDownloadActive = false;
    private boolean mHasShowDownloadActiveSplash = false;
    private boolean mHasShowDownloadActiveBanner = false;

    public String mfullMediaId;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static MediationRewardActivity obj() {
        if (mInstance == null) {
            mInstance = new MediationRewardActivity();
        }
        return mInstance;
    }


        /**
         * Sets the singleton's media ID to a fixed value and starts a reward-video load; showing
         * happens later from the cache callback, not here.
         */
        public static void addAd(String mediaId) {
            obj().mMediaId = "103015272";
            Log.i("TMe_Demo", "addAd-------------");
            obj().loadRewardVideoAd();
        }

    /**
     * Builds new reward-video listeners on the singleton each time a reward load starts. The load
     * listener shows the ad as soon as it is cached and ready, and the interaction listener
     * forwards click, close and reward events to script.
     */
    private void initListeners() {
        obj().mRewardVideoListener = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("TMe_Demo", "reward load fail: errCode: " + code + ", errMsg: " + message);

                // Script gets onAdFailed with "rewardAds" joined directly to the SDK message; a
                // message "timeout" would arrive as "rewardAdstimeout".
                JsEventBridge.getInstance().sendEvent("onAdFailed", "rewardAds" + message);
            }

            // The loaded ad is not stored here; storing and showing wait for the cache callback
            // that carries the ad.
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.i("TMe_Demo", "reward load success" );
            }

    

            @Override
            public void onRewardVideoCached() {
                Log.i("TMe_Demo", "reward cached success" );
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.i("TMe_Demo", "reward cached success 2" );
                // This is where the reward ad is kept and shown; if its manager is not ready,
                // script gets onAdFailed and nothing is shown.
                mTTRewardVideoAd = ad;
                // 广告就绪后直接展示
                if (mTTRewardVideoAd.getMediationManager().isReady()) {
                    obj().showRewardVideoAd();
                } else {
                    JsEventBridge.getInstance().sendEvent("onAdFailed", "rewardAds没有ready");
            
                }          }
                
            };
            obj().mRewardVideoAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.i("TMe_Demo", "reward show" );
                }
 
                @Override
                public void onAdVideoBarClick() {
                    Log.i("TMe_Demo", "reward click" );
                    JsEventBridge.getInstance().sendEvent("onAdClick", "rewardAds");
                }
    
    
                @Override
                public void onVideoError() {
                    Log.i("TMe_Demo", "reward onVideoError" );
                }
    
                @Override
                public void onAdClose() {
                    Log.i("TMe_Demo", "reward close-----" );
                    // 广告展现结束后，获取广告的ecpm等相关信息并释放资源
                    if (mTTRewardVideoAd != null && mTTRewardVideoAd.getMediationManager() != null) {
                        // The eCPM is read before destroy because it comes from the manager;
                        // RewardClose is sent to script even when the ad or its manager is null.
                        printShowInfo(mTTRewardVideoAd.getMediationManager(), "rewardAds");
    
                        mTTRewardVideoAd.getMediationManager().destroy();
                    }
                    JsEventBridge.getInstance().sendEvent("RewardClose", "");
                   
                }
    
                @Override
                public void onVideoComplete() {
                    Log.i("TMe_Demo", "reward onVideoComplete" );
                }
    
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    Log.i("TMe_Demo", "reward onRewardVerify" );
                }
    
                @Override
                public void onSkippedVideo() {
                    Log.i("TMe_Demo", "reward onSkippedVideo" );
                }
    
                        
                    
                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    Log.i("TMe_Demo", "reward onRewardArrived-----" + isRewardValid +  rewardType);
                    // This is the only callback that reports the reward to script, as "ok" or
                    // "fail" from isRewardValid; onRewardVerify only logs.
                    JsEventBridge.getInstance().sendEvent("RewardArrived", isRewardValid ? "ok" : "fail");
                   
                }
            };

    }
 
    private TTAdNative.CSJSplashAdListener mCSJSplashAdListener;
    private CSJSplashAd.SplashAdListener mCSJSplashInteractionListener;
    private TTNativeExpressAd mBannerAd;
 
    /**
     * Containers assigned from outside this class; the splash load callback adds its view to
     * mSplashContainer, while showBannerAds and the dislike callback fill or clear
     * mBannerContainer after a null check.
     */
    public FrameLayout mSplashContainer;
    public FrameLayout mBannerContainer;
 
    private TTAdNative.NativeExpressAdListener mBannerListener;
    private TTNativeExpressAd.ExpressAdInteractionListener mBannerInteractionListener;
    private TTAdDislike.DislikeInteractionCallback mDislikeCallback;
    private CSJSplashAd mCsjSplashAd;
    /**
     * Builds both splash listeners; the load listener hands the interaction listener to the ad,
     * and this works because loadAndShowSplashAd calls this method before loadSplashAd.
     */
    private void initSplashListeners() {
        // 开屏广告加载监听
        obj().mCSJSplashAdListener = new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                Log.d("TMe_Demo", "splash onSplashLoadSuccess");
                mCsjSplashAd = ad;
                // 广告就绪后显示开屏容器并添加广告视图
                if (mCsjSplashAd.getMediationManager().isReady()) {
                    // When ready, the container is made visible, the interaction listener is
                    // attached, and the splash view is taken out of any earlier parent before
                    // addView, since Android refuses to add a view that already has a parent.
                    mSplashContainer.setVisibility(View.VISIBLE);
                    Log.d("TMe_Demo", "splash render success2" );
    
                    ad.setSplashAdListener(mCSJSplashInteractionListener);
                    View splashView = ad.getSplashView();
                    UIUtils.removeFromParent(splashView);
                    Log.d("TMe_Demo", "splash render success3" );
                    mSplashContainer.addView(splashView);
                    Log.d("TMe_Demo", "splash render success4" );

                } else {
                    JsEventBridge.getInstance().sendEvent("onAdFailed", "openAds没准备好 222");
                }
            }
    
            @Override
            public void onSplashLoadFail(CSJAdError error) {
                Log.d("TMe_Demo", "splash load fail, errCode: " + error.getCode() + ", errMsg: " + error.getMsg());
                // Load failure reaches script as onAdFailed with "openAds" followed by the SDK
                // message.
                JsEventBridge.getInstance().sendEvent("onAdFailed", "openAds" + error.getMsg());
            }
    
            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                Log.d("TMe_Demo", "splash render success");
                // Only updates the stored ad; the view was already added in the load-success
                // callback.
                mCsjSplashAd = ad;
            }
    
            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                Log.d("TMe_Demo", "splash render fail, errCode: " + error.getCode() + ", errMsg: " + error.getMsg());
            }
    
        };
    
        // 注册开屏广告交互的监听
        obj().mCSJSplashInteractionListener = new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                Log.d("TMe_Demo", "splash show");
    
            }
        
            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                Log.d("TMe_Demo", "splash click");
                JsEventBridge.getInstance().sendEvent("onAdClick", "openAds");
            
            }
        
            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                // closeType only picks the log line; every close value runs the same reporting and
                // cleanup below.
                if (closeType == 1) {
                    Log.d("TMe_Demo", "开屏广告点击跳过");
                } else if (closeType == 2) {
                    Log.d("TMe_Demo", "开屏广告点击倒计时结束");
                } else if (closeType == 3) {
                    Log.d("TMe_Demo", "点击跳转");
                }
                // 等到广告关闭之后，可以取当前的ecpm等信息进行打点
                printShowInfo(ad.getMediationManager(),"openAds");
        
                // 不再使用，需要进行资源释放
                if (mCsjSplashAd != null && mCsjSplashAd.getMediationManager() != null) {
                    mCsjSplashAd.getMediationManager().destroy();
                    // The eCPM was read from the callback's ad before this destroy; nulling the
                    // field keeps the check above from destroying the same manager a second time.
                    mCsjSplashAd = null;
                }
                // The activity resets the splash container first, then script gets openAdsOver.
                obj().app.resetSplashContainer();
                JsEventBridge.getInstance().sendEvent("openAdsOver", "ok");

            }

        };
    }
    
    /**
     * Unlike the reward flow, the full-screen ad is stored and shown from the load callback; the
     * cache callback only overwrites the stored reference.
     */
    private void initfullListeners() {
        mFullScreenVideoListener = new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("TMe_Demo", "InterstitialFull onError code = " + code + " msg = " + message);
                // Failure reaches script as onAdFailed with "fullAds" joined to the SDK message.
                JsEventBridge.getInstance().sendEvent("onAdFailed", "fullAds" + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.d("TMe_Demo", "InterstitialFull onFullScreenVideoLoaded");
                mTTFullScreenVideoAd = ad;
                // 广告就绪后直接展示
                if (mTTFullScreenVideoAd.getMediationManager().isReady()) {
                    showInterstitialFullAd();
                } else {
                    JsEventBridge.getInstance().sendEvent("onAdFailed", "fullAds没准备好1111");
                }

            }

            @Override
            public void onFullScreenVideoCached() {
                Log.d("TMe_Demo", "InterstitialFull onFullScreenVideoCached");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.d("TMe_Demo", "InterstitialFull onFullScreenVideoCached");
                mTTFullScreenVideoAd = ad;
            }
        };
        // 全屏视频广告互动监听器
        mFullScreenVideoAdInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.d("TMe_Demo", "InterstitialFull onAdShow");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d("TMe_Demo", "InterstitialFull onAdVideoBarClick");
                JsEventBridge.getInstance().sendEvent("onAdClick", "fullAds");
            }

            // Reports ecpm on close, then destroys the manager and clears the stored ad.
            @Override
            public void onAdClose() {
                Log.d("TMe_Demo", "InterstitialFull onAdClose");
                // 广告关闭时，获取广告的ecpm等相关信息
                printShowInfo(mTTFullScreenVideoAd.getMediationManager(), "fullAds");
                if (mTTFullScreenVideoAd.getMediationManager() != null) {
                    mTTFullScreenVideoAd.getMediationManager().destroy();
                }
                // With the field cleared, showInterstitialFullAd logs and returns until a new load
                // stores an ad.
                mTTFullScreenVideoAd = null;

            }

            @Override
            public void onVideoComplete() {
                Log.d("TMe_Demo", "InterstitialFull onVideoComplete");
            }

            @Override
            public void onSkippedVideo() {
                Log.d("TMe_Demo", "InterstitialFull onSkippedVideo");
            }
        };
    }
    
    /**
     * Needs a stored ad; the interaction listener is attached before showFullScreenVideoAd so this
     * showing's click and close callbacks go to it.
     */
    private void showInterstitialFullAd() {
        if (this.mTTFullScreenVideoAd == null) {
            Log.d("TMe_Demo", "请先加载广告或等待广告加载完毕后再调用show方法");
            return;
        }
        // 设置全屏视频的互动监听器
        this.mTTFullScreenVideoAd.setFullScreenVideoAdInteractionListener(this.mFullScreenVideoAdInteractionListener);
        this.mTTFullScreenVideoAd.showFullScreenVideoAd(obj().app);
    
    }

    /**
     * Creates the load, interaction and dislike callbacks anew for each banner load; loadBannerAds
     * calls it right before issuing the request.
     */
    private void initBannerListeners() {
        // 加载banner广告的监听
        mBannerListener = new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("TMe_Demo", "banner load fail: errCode: " + code + ", errMsg: " + message);
        
                JsEventBridge.getInstance().sendEvent("onAdFailed", "bannerAds" + message);
            }
        
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list only logs, so script gets no failure event in that case.
                if (ads != null && ads.size() > 0) {
                    Log.d("TMe_Demo", "banner load success");
                    if (mBannerAd != null && mBannerAd.getMediationManager() != null) {
                        // The previous banner's manager is destroyed before the new ad replaces
                        // it, so one banner is held at a time.
                        mBannerAd.getMediationManager().destroy();
                    }
                    mBannerAd = ads.get(0);
                    // The slide interval passed is 1000 * 60 = 60000.
                    mBannerAd.setSlideIntervalTime(1000 * 60);
        
                    showBannerAds();
                } else {
                    Log.d("TMe_Demo", "banner load success, but list is null");
                }
            }
        };
        
        
        // 注册广告交互的监听
        mBannerInteractionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d("TMe_Demo", "banner clicked");

        
                JsEventBridge.getInstance().sendEvent("onAdClick", "bannerAds");
            }
        
            @Override
            public void onAdShow(View view, int type) {
                Log.d("TMe_Demo", "banner showed");
        
                // 展示后，可根据此回调，获取广告的ecpm等相关信息
                printShowInfo(mBannerAd.getMediationManager(), "bannerAds");
        
            }
        
            @Override
            public void onRenderFail(View view, String msg, int code) {
            }
        
            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        };
        
        
        mDislikeCallback = new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Picking a dislike reason only empties the container; it stays visible and
                // mBannerAd is kept.
                if (mBannerContainer != null) {
                    mBannerContainer.removeAllViews();
                }
                Log.d("TMe_Demo", "banner closed");
            }
        
            @Override
            public void onCancel() {
                // Do nothing
            }

            @Override
            public void onShow() {
            }
        };
    }
    /**
     * Logs every eCPM field for debugging but sends only the price to script as getEcpm, with
     * payload info + "_" + ecpm; for info "bannerAds" that is "bannerAds_" followed by the value
     * getEcpm returns.
     */
    public static void logEcpmInfo(MediationAdEcpmInfo ecpm, String info) {
        String text = "EcpmInfo: " + "\n" +
                "SdkName: " + ecpm.getSdkName() + "," + "\n" +
                "CustomSdkName: " + ecpm.getCustomSdkName() + "," + "\n" +
                "SlotId: " + ecpm.getSlotId() + "," + "\n" +
                "Ecpm: " + ecpm.getEcpm() + "," + "\n" +
                "ReqBiddingType: " + ecpm.getReqBiddingType() + "," + "\n" +
                "ErrorMsg: " + ecpm.getErrorMsg() + "," + "\n" +
                "RequestId: " + ecpm.getRequestId() + "," + "\n" +
                "RitType: " + ecpm.getRitType() + "," + "\n" +
                "AbTestId: " + ecpm.getAbTestId() + "," + "\n" +
                "ScenarioId: " + ecpm.getScenarioId() + "," + "\n" +
                "SegmentId: " + ecpm.getSegmentId() + "," + "\n" +
                "Channel: " + ecpm.getChannel() + "," + "\n" +
                "SubChannel: " + ecpm.getSubChannel() + "," + "\n" +
                "customData: " + ecpm.getCustomData();
        Log.d("TMe_Demo", text);
        JsEventBridge.getInstance().sendEvent("getEcpm", info + "_" + ecpm.getEcpm());
    }

    /**
     * Static entry point that routes to the singleton's banner load.
     */
    private static void addBannerAds() {
        obj().loadBannerAds();
    }

    /**
     * Static entry point that routes to the singleton's banner hide.
     */
    private static void deletBannerAds() {
        obj().delBannerAds();
    }
    /**
     * Only hides the container; its views and mBannerAd stay, and showBannerAds makes it visible
     * again after the next load.
     */
    private void delBannerAds() {
        Log.d("TMe_Demo", "delBannerAds");
        if (mBannerContainer != null) {
            Log.d("TMe_Demo", "delBannerAds222");
            mBannerContainer.setVisibility(View.INVISIBLE);
        }
    }
    private void loadBannerAds() {
        // Picks one code ID uniformly: with three IDs, nextInt(3) returns 0, 1 or 2; an empty
        // bannerAds array makes nextInt throw IllegalArgumentException.
        String bannerId = obj().app.bannerAds[new Random().nextInt(obj().app.bannerAds.length)];
        // Requests a banner as wide as the screen in pixels and 60 dp tall, converted to pixels.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(bannerId)
                .setImageAcceptedSize(UIUtils.getScreenWidthInPx(this.app), UIUtils.dp2px(obj().app, 60.0F))
                .build();

        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(obj().app);
        initBannerListeners();
        // 加载Banner广告
        adNativeLoader.loadBannerExpressAd(adSlot, mBannerListener);
        // Sent right after the request is issued, before any load callback, so script learns a
        // load is pending.
        JsEventBridge.getInstance().sendEvent("RewardWaitting", "");
    }

    private void showBannerAds() {
        if (mBannerAd != null) {
            // 注册Banner 广告互动监听器
            mBannerAd.setExpressInteractionListener(mBannerInteractionListener);
            // The interaction listener and dislike callback are attached before the view is taken,
            // so callbacks from this banner reach them.
            mBannerAd.setDislikeCallback(obj().app, mDislikeCallback);
    
            // 上报默认的dislike原因
            mBannerAd.uploadDislikeEvent("mediation_dislike_event");
    
            View bannerView = mBannerAd.getExpressAdView();
            if (bannerView != null && mBannerContainer != null) {
                Log.d("TMe_Demo", "showBannerAds22222" );
                mBannerContainer.setVisibility(View.VISIBLE);
                // The container is emptied before adding, so only the newest banner view is on
                // screen.
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(bannerView);
            }
        } else {
            Log.d("TMe_Demo", "请先加载广告或等待广告加载完毕后再展示广告");
        }
    }

    private void loadRewardVideoAd() {
        // Same uniform random pick as for banners, over app.rewardAds; an empty array throws here
        // too.
        String rewardId = obj().app.rewardAds[new Random().nextInt(obj().app.rewardAds.length)];
        // The slot asks for auto-play, passes orientation 1 unchanged, and adds a mediation reward
        // name and an amount of 100 for this request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(rewardId)
                .setIsAutoPlay(true)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                .setRewardName("rewardName")
                .setRewardAmount(100)
                .build())
                .build();
        
        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(obj().app);
        // Listeners are rebuilt before the load call because the load listener field is passed to
        // it.
        initListeners();
        adNativeLoader.loadRewardVideoAd(adSlot, mRewardVideoListener);
        JsEventBridge.getInstance().sendEvent("RewardWaitting", "");
    }

    public void loadInterstitialFullAd() {
        // Random pick over app.fullAds, with the same empty-array rule as the other loaders.
        String fullId = obj().app.fullAds[new Random().nextInt(obj().app.fullAds.length)];
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(fullId)
                .setOrientation(1)
                .build();
    
        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(obj().app);
        initfullListeners();
        // 加载全屏视频广告
        adNativeLoader.loadFullScreenVideoAd(adSlot, mFullScreenVideoListener);
        JsEventBridge.getInstance().sendEvent("RewardWaitting", "");
    }
 
    private void loadAndShowSplashAd(int width, int height) {
        // Request info built from openAdsfirstId and the app ID is attached to the mediation slot
        // of the splash request below.
        MediationSplashRequestInfo cSplashRequestInfo = new MediationSplashRequestInfo(
                "pangle", // 'pangle'代表穿山甲
                obj().app.openAdsfirstId, // 穿山甲平台上的ad_slot的id
                obj().app.csjAppId,
                null
        ) {};

        // The main splash code ID is picked at random from openAds, and the requested image size
        // is the width and height given by the caller.
        String openId = obj().app.openAds[new Random().nextInt(obj().app.openAds.length)];
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(openId)
                .setImageAcceptedSize(width, height)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMediationSplashRequestInfo(cSplashRequestInfo)
                        .build())
                .build();
        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(obj().app);
        initSplashListeners();
        // initSplashListeners runs first so both splash listeners exist when the load callback
        // fires; the third argument is 10 * 1000 = 10000.
        adNativeLoader.loadSplashAd(adSlot, mCSJSplashAdListener, 10 * 1000);
        JsEventBridge.getInstance().sendEvent("RewardWaitting", "");
    }

    /**
     * Attaches the interaction listener, then shows; the download listener is added only when
     * getInteractionType() returns 4, otherwise the method returns right after showing.
     */
    private void showRewardVideoAd() {
        if (this.mTTRewardVideoAd == null) {
            Log.i("TMe_Demo", "请先加载广告或等待广告加载完毕后再调用show方法");

            return;
        }
        this.mTTRewardVideoAd.setRewardAdInteractionListener(this.mRewardVideoAdInteractionListener);
        this.mTTRewardVideoAd.showRewardVideoAd(obj().app);

        if (this.mTTRewardVideoAd.getInteractionType() != 4) return;

        this.mTTRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {

            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The latch makes this message log only on the first active-download callback.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    Log.i("TMe_Demo", "下载中，点击暂停1");
                }
            }


            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("TMe_Demo", "下载暂停，点击继续1");
            }


            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("TMe_Demo", "下载失败，点击重新下载1");
            }


            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i("TMe_Demo", "点击安装1");
            }


            public void onInstalled(String fileName, String appName) {
                Log.i("TMe_Demo", "安装完成，点击图片打开1");
            }


            public void onIdle() {
                Log.i("TMe_Demo", "点击开始下载1");
            }
        });
    }
    /**
     * Stores app on this instance, then starts the SDK through obj(); called on the singleton,
     * both refer to one object, as buildConfig and the loaders need. Returns true every time, even
     * if SDK start later reports failure.
     */
    public boolean Init(AppActivity app)
    {
        this.app = app;
        obj().initTT(app.getApplicationContext());
        return true;
    }

    public void addOpenAd(int width, int height)
    {
        // Delegates to the singleton; the width and height become the accepted image size of the
        // splash slot.
        obj().loadAndShowSplashAd(width, height);

    }

    /**
     * Returns quietly when the manager or its shown eCPM is null, so no getEcpm event reaches
     * script in those cases.
     */
    public static void printShowInfo(MediationBaseManager manager, String info) {
        if (manager == null) {
            return;
        }
        MediationAdEcpmInfo ecpmInfo = manager.getShowEcpm();
        if (ecpmInfo == null) {
            return;
        }
        logEcpmInfo(ecpmInfo, info);
    }

}
