package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base class of the app's activities: lays out the screen, sets its title, loads its ads and
 * leaves it through the interstitial.
 */
public abstract class AndromoActivity extends Activity {

	/**
	 * Decides whether the ad helper lays out the ads of an activity.
	 */
	public static class AdHelper {

		/**
		 * @param activity The activity that asks.
		 * @param adType The ad type of the activity, "none" when it loads its own ads.
		 * @return True unless the ad type is "none".
		 */
		public boolean useLayout(Activity activity, String adType) {
			return !"none".equals(adType);
		}
	}

	/**
	 * @return The class names of the app's activities.
	 */
	public abstract String[] getActivityClasses();

	protected abstract String getTitleText();

	protected abstract boolean useAdHelperLayout();

	protected abstract void applyLayout();

	/**
	 * Loads the activity's ads. Called on creation when the ad helper lays them out, and again
	 * after an interstitial is closed or fails.
	 */
	public void loadAds() {
	}

	protected void setActivityTitle(int resId) {
		setTitle(resId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyLayout();
		setTitle(getTitleText());
		if (useAdHelperLayout()) {
			loadAds();
		}
	}

	/**
	 * Leaves the screen through the interstitial: when it is shown, leaving waits until it is
	 * closed or fails, otherwise the screen is left at once.
	 */
	@Override
	public void onBackPressed() {
		InterstitialHelper helper = AdLoader.interstitialHelper;
		if (helper.setPendingAction(new Runnable() {
			@Override
			public void run() {
				AndromoActivity.super.onBackPressed();
			}
		})) {
			helper.showInterstitial(this);
		}
	}
}
