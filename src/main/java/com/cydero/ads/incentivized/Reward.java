/*
 * Immutable pair of a reward item name and quantity, with a factory that copies them from a MoPub
 * reward.
 */
package com.cydero.ads.incentivized;

import com.mopub.common.MoPubReward;

public class Reward {
    private final String rewardItem;
    private final int rewardQuantity;

    public Reward(String rewardItem, int rewardQuantity) {
        this.rewardItem = rewardItem;
        this.rewardQuantity = rewardQuantity;
    }

    public String getRewardItem() {
        return rewardItem;
    }

    public int getRewardQuantity() {
        return rewardQuantity;
    }

    /**
     * The MoPub label becomes the item and its amount becomes the quantity.
     */
    public static Reward fromMopub(MoPubReward moPubReward) {
        return new Reward(moPubReward.getLabel(), moPubReward.getAmount());
    }

    @Override
    public String toString() {
        return "Reward{" +
                "rewardItem='" + rewardItem + '\'' +
                ", rewardQuantity=" + rewardQuantity +
                '}';
    }
}
