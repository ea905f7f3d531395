/*
 * Single facade the app calls for every ad format: it combines the banner, incentivized,
 * interstitial and offer-wall manager contracts and adds placement-based opportunity methods.
 * Every argument of these methods is nullable. The banner, interstitial and load opportunity
 * methods also take a seizeOpportunity flag, an activity and a format-specific listener, while the
 * incentivized and offer-wall show notices (reached and expired) take only the placement, and
 * separate direct show methods take the activity and show listener.
 */
package com.cydero.ads.manager.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import com.cydero.ads.BannerListener;
import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.Placement;
import com.cydero.ads.banner.interfaces.BannerAdManager;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdManager;
import com.cydero.ads.interstitial.interfaces.InterstitialAdManager;
import com.cydero.ads.offerwall.interfaces.OfferWallManager;
import com.cydero.ads.utils.keywords.KeywordStore;

import org.jetbrains.annotations.Nullable;

/**
 * The central point of access and entry for all ads-related functionality.
 */
public interface AdManager extends BannerAdManager, IncentivizedAdManager, InterstitialAdManager, OfferWallManager
{
	KeywordStore getKeywordStore();

	/**
	 * Banner opportunities take a FrameLayout container view in addition to the activity and
	 * listener.
	 */
	void bannerOpportunityReached(@Nullable Placement placement, boolean seizeOpportunity, @Nullable Activity activity,
	                              @Nullable FrameLayout containerView, @Nullable BannerListener bannerListener );

	/**
	 * seizeOpportunity is passed with each opportunity; when it is false the implementation only
	 * logs the opportunity as skipped.
	 */
	void loadInterstitialOpportunityReached(@Nullable Placement placement, boolean seizeOpportunity, @Nullable Activity activity,
										@Nullable InterstitialLoadListener adLoadListener );

	/**
	 * Show counterpart of the interstitial load opportunity, with the same placement, flag and
	 * activity arguments but an InterstitialShowListener.
	 */
	void showInterstitialOpportunityReached(@Nullable Placement placement, boolean seizeOpportunity, @Nullable Activity activity,
										@Nullable InterstitialShowListener adShowListener );

	/**
	 * Incentivized loads also take a nullable zone id, which showIncentivizedAd accepts as well.
	 */
	void loadIncentivizedOpportunityReached(@Nullable Placement placement, boolean seizeOpportunity, @Nullable Activity activity,
											@Nullable String zoneId, @Nullable IncentivizedLoadListener adLoadListener );

	/**
	 * The expired and reached notices for incentivized shows carry only the placement, with no
	 * activity or listener.
	 */
	void showIncentivizedOpportunityExpired(@Nullable Placement placement);

    void showIncentivizedOpportunityReached(@Nullable Placement placement);

    /**
     * Unlike the opportunity methods, this one takes no seizeOpportunity flag.
     */
    void showIncentivizedAd(@Nullable Placement placement, @Nullable Activity activity,
                            @Nullable String zoneId, @Nullable IncentivizedShowListener incentivizedShowListener );

    /**
     * Mirrors the interstitial load opportunity, using an OfferWallLoadListener.
     */
    void loadOfferWallOpportunityReached(@Nullable Placement placement, boolean seizeOpportunity, @Nullable Activity activity,
                                         @Nullable OfferWallLoadListener offerWallLoadListener );

    /**
     * As with incentivized ads, the offer-wall show notices take only the placement.
     */
    void showOfferWallOpportunityExpired(@Nullable Placement placement);

    void showOfferWallOpportunityReached(@Nullable Placement placement);

    /**
     * Like showIncentivizedAd, this direct show call takes no seizeOpportunity flag.
     */
    void showOfferWall(@Nullable Placement placement, @Nullable Activity activity,
                       @Nullable OfferWallShowListener offerWallShowListener);
}
