/*
 * Holds one loaded ad's AdInfo together with the AdRequest that fetched it, and decides whether
 * that ad may still be shown. Before display, callers run checkBeforeShow. It tests SDK
 * initialisation, network, ad type, expiry and prior exposure in that order, and on the first
 * failure it posts the matching AdError to the listener on the main thread. After display,
 * markPresent flags the info so later checks refuse it. The two bid-result methods build price
 * parameters and hand them to the info on a background executor, doing nothing for ads without a
 * notice URL.
 */
package com.tencent.klevin.core.ad;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkCore;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.Logger;
import com.tencent.klevin.listener.AdListener;
import com.tencent.klevin.utils.ExecutorUtils;
import com.tencent.klevin.utils.NetworkUtils;
import com.tencent.klevin.utils.PriceUtils;
import com.tencent.klevin.utils.ThreadUtils;

import java.util.HashMap;

public class AdPresenter {
    protected AdInfo info;
    protected AdRequest request;

    public AdPresenter(AdRequest request, AdInfo info) {
        this.request = request;
        this.info = info;
    }

    /**
     * 检查广告是否过期
     * @return true广告过期，false广告没有过期
     */
    protected boolean isExpired() {
        // A null info reports false here, so callers that need a present ad must test for null
        // themselves.
        return info != null && info.isExpire();
    }

    /**
     * 检查广告是否可以曝光，实时检查当前是否是过期，或者重复曝光
     * @return 广告是否允许曝光
     */
    protected boolean isPresentAllowed() {
        // With no info there is nothing to show, so the answer is false and nothing is logged.
        if (info == null) {
            return false;
        }
        // Expiry is tested before exposure, so an ad that is both expired and already shown logs
        // only the expiry message.
        if (isExpired()) {
            Logger.d("KLEVINSDK_baseAd", "广告已过期");
        } else if (info.isPresent()) {
            Logger.d("KLEVINSDK_baseAd", "广告已曝光");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when every check passes; otherwise only the first failing check is
     * reported. For example, with no network and an expired ad, only SDK_NETWORK_NOTREACHABLE
     * reaches the listener. The template check dereferences info and request, so both must be
     * non-null once the first two checks pass.
     */
    protected boolean checkBeforeShow(Context context, final AdListener adListener) {
        AdError error;
        if (!SdkCore.getInstance().isInitialized()) {
            Logger.d("KLEVINSDK_baseAd", "SDK未初始化");
            error = AdError.SDK_INIT_UNINITIALIZED;
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.d("KLEVINSDK_baseAd", "当前网络不可用");
            error = AdError.SDK_NETWORK_NOTREACHABLE;
        } else if (TemplateUtils.getAdType(info.getTemplate()) != request.getAdType()) {
            Logger.d("KLEVINSDK_baseAd", "加载的广告类型与将要开启的广告不符合");
            error = AdError.AD_REQUEST_PARSEDATA_FAIL;
        } else if (isExpired()) {
            Logger.d("KLEVINSDK_baseAd", "广告已过期, 请重新拉取");
            error = AdError.AD_EXPIRE_ERROR;
        } else if (info.isPresent()) {
            Logger.d("KLEVINSDK_baseAd", "广告已曝光, 请重新拉取");
            error = AdError.AD_IMP_REPEAT;
        } else {
            return true;
        }
        // Every branch that does not return assigns error, so it is always set when this line is
        // reached.
        reportError(adListener, error.code, error.message);
        return false;
    }

    protected void reportError(final AdListener adListener, final int code, final String message) {
        // The listener is called on the main thread whatever thread checkBeforeShow ran on. A null
        // listener is skipped, and anything the listener throws goes to
        // KlevinManager.reportException instead of propagating.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdError(code, message);
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * Once this is set, isPresentAllowed returns false and checkBeforeShow reports AD_IMP_REPEAT.
     */
    protected void markPresent() {
        if (info != null) {
            info.setPresent();
        }
    }

    /**
     * 缓存广告的eCPM
     *
     * @return 缓存的eCPM
     */
    public int getEcpm() {
        // -1 means there is no info; it is also the value sendWinPrice treats as having no usable
        // eCPM.
        return info != null ? info.getECPM() : -1;
    }

    /**
     * 向广告返回竞价是否成功
     *
     * @param winPrice 竞胜价格
     */
    public void sendWinPrice(final int winPrice) {
        // Without a notice URL nothing is recorded at all, not even the win price on the info.
        if (info == null || TextUtils.isEmpty(info.getNurl())) {
            return;
        }
        int price = winPrice;
        // When the cached eCPM is -1, the caller's price is replaced. For example, winPrice 500
        // with eCPM -1 records and sends -1.
        if (getEcpm() == -1) {
            price = -1;
        }
        info.setWinPrice(price);

        // An effectively final copy is needed so the anonymous Runnable can capture the possibly
        // rewritten price.
        final int finalPrice = price;
        // Sending runs on the shared executor rather than the caller's thread, and any throwable
        // is routed to reportException.
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> param = new HashMap<>(2);
                    param.put("_WIN_CODE_", 1);
                    param.put("_WINNER_BID_PRICE_", PriceUtils.formatPrice(finalPrice, info.getRequestId()));
                    info.sendBidResult(9, param);
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * 向广告返回竞价结果失败
     *
     * @param winnerPrice 竞胜方价格
     * @param winCode     失败情况
     * @param adnId       竞胜方的渠道
     */
    public void sendLossNotification(final int winnerPrice, final int winCode, final String adnId) {

        // Uses the same guard as sendWinPrice: an ad without info or without a notice URL sends no
        // loss result.
        if (info == null || TextUtils.isEmpty(info.getNurl())) {

            return;
        }
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The winner price is formatted with this ad's request id, while winCode and
                    // adnId are passed through unchanged. The result kind 10 differs from the 9
                    // used for wins.
                    HashMap<String, Object> param = new HashMap<>(3);
                    param.put("_WINNER_BID_PRICE_", PriceUtils.formatPrice(winnerPrice, info.getRequestId()));
                    param.put("_WIN_CODE_", winCode);
                    param.put("_ADN_ID_", adnId);

                    info.sendBidResult(10, param);
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }
}
