package com.mopub.common;

/**
 * Part of the MoPub SDK stand-in: the reward of a rewarded video, successful or not.
 */
public final class MoPubReward {
    private final boolean successful;
    private final String label;
    private final int amount;

    private MoPubReward(boolean successful, String label, int amount) {
        this.successful = successful;
        this.label = label;
        this.amount = amount;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(true, label, amount);
    }

    public static MoPubReward failure() {
        return new MoPubReward(false, "", 0);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
