/*
 * Declares what a loaded reward ad offers: bidding data (promoted type, price, request and
 * creative ids), win and loss notifications, a validity check, and showing it with a listener that
 * hears show, click, reward and close.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.listener.AdListener;

/**
 * A loaded reward ad, for the app to show and to report bidding results for.
 */
public abstract class RewardAd {

    public abstract int getPromotedType();

    public abstract int getECPM();

    public abstract boolean isValid();

    public abstract String getRequestId();

    public abstract String getCreativeId();

    public abstract void sendWinNotificationWithPrice(int winPrice);

    public abstract void sendLossNotificationWithWinnerPrice(int winnerPrice, int winCode, String adnId);

    public abstract void setListener(RewardAdListener listener);

    public abstract void show();

    /**
     * Because it extends AdListener, it also carries that interface's callbacks besides these
     * four.
     */
    public interface RewardAdListener extends AdListener {
        void onAdShow();

        void onAdClick();

        void onReward();

        void onAdClosed();
    }
}
