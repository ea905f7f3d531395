/*
 * Gets an Amazon bid for the stored banner size and passes its MoPub keywords to
 * BannerMopubMediator, which owns the banner itself. setBannerLayout must run first, because the
 * shared width and height fields stay 0 until it does. loadBanner always goes on to a MoPub load
 * once the bid answers, whether it wins or fails, while refreshBanner only swaps the keywords.
 */
package com.cydero.ads.networks.mopub.banner;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;

public class AmazonBannerMopubMediator {

    private static int width;
    private static int height;

    public static void setBannerLayout(final int xPositionPercentage, final int yPositionPercentage, final int xAnchorPercentage, final int yAnchorPercentage, int bannerWidth, int bannerHeight) {
        width = bannerWidth;
        height = bannerHeight;
        // The anchor percentages are accepted, but only the position and size are passed on.
        BannerMopubMediator.setBannerLayout(xPositionPercentage, yPositionPercentage, bannerWidth, bannerHeight);
    }

    public static void loadBanner(final String adUnitId, String amazonSlot) {
        // clear any stale keywords before requesting a new bid
        BannerMopubMediator.setNewKeywords("");

        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize(width, height, amazonSlot));
        // The MoPub load starts only from this callback, so the banner request waits until Amazon
        // answers.
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // we are not going to force the ad to fail if something goes wrong on amazon side
                BannerMopubMediator.loadBanner(adUnitId);
            }

            @Override
            public void onSuccess(DTBAdResponse adResponse) {
                BannerMopubMediator.setNewKeywords( adResponse.getMoPubKeywords() );
                BannerMopubMediator.loadBanner(adUnitId);
            }
        });
    }

    public static void refreshBanner(String amazonSlot) {
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize(width, height, amazonSlot));
        adLoader.loadAd(new DTBAdCallback() {

            @Override
            public void onFailure(AdError adError) {
                // A failed refresh clears the keywords so that an earlier bid is not sent with the
                // next request.
                BannerMopubMediator.setNewKeywords("");
            }

            @Override
            public void onSuccess(DTBAdResponse adResponse) {
                BannerMopubMediator.setNewKeywords( adResponse.getMoPubKeywords() );
            }
        });
    }

    public static void hideBanner() {
        BannerMopubMediator.hideBanner();
    }
}
