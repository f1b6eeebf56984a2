package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

import android.app.Activity;
import android.widget.LinearLayout;

import stub.ads.AdNetwork;

/**
 * Loads the app's ads through the ad network.
 */
public final class AdLoader {

	/** The activity whose ads were loaded last. */
	static Activity activity;

	/** The app's interstitial helper, made by the first loadAd. */
	static InterstitialHelper interstitialHelper;

	/**
	 * Puts a banner into the layout unless it holds one already, and loads the interstitial.
	 */
	public static void loadAd(Activity activity, LinearLayout layout, AdSettings.Placement placement) {
		AdLoader.activity = activity;
		if (layout.getChildCount() == 0) {
			layout.addView(AdNetwork.createBanner(activity));
		}
		if (interstitialHelper == null) {
			interstitialHelper = new InterstitialHelper();
		}
		interstitialHelper.load();
	}

	/**
	 * Reloads the ads of the current activity and the next interstitial.
	 */
	static void refreshAds() {
		((AndromoActivity) activity).loadAds();
		interstitialHelper.load();
	}
}
