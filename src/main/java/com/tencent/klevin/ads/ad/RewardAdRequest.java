package com.tencent.klevin.ads.ad;

import com.tencent.klevin.core.ad.TemplateUtils;

/**
 * A reward ad request: after how many seconds the reward comes, whether the ad starts muted, and
 * what triggers the reward.
 */
public class RewardAdRequest extends AdRequest {

    private final int rewardTime;
    private final boolean autoMute;
    private final int rewardTrigger;

    /**
     * Values are kept as given; no range is checked, so zero or negative values pass through.
     */
    public RewardAdRequest(int rewardTime, boolean autoMute, int rewardTrigger) {
        this.rewardTime = rewardTime;
        this.autoMute = autoMute;
        this.rewardTrigger = rewardTrigger;
    }

    @Override
    public int getAdType() {
        // Fixed: every reward request has the reward type, whatever its fields hold.
        return TemplateUtils.AD_TYPE_REWARD;
    }

    public int getRewardTime() {
        return rewardTime;
    }

    public boolean isAutoMute() {
        return autoMute;
    }

    public int getRewardTrigger() {
        return rewardTrigger;
    }
}
