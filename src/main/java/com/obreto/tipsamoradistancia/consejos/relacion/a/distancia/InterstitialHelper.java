/*
 * Adapts the ad network's interstitial to InterstitialHelperBase by loading and showing that ad.
 * The network calls back onClosed or onFailed, and each drops the audio receiver that
 * showInterstitial registered before it hands over to the base's close or fail handling. Showing
 * needs both a loaded ad and the inherited enabled flag.
 */
package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

import android.app.Activity;
import android.content.IntentFilter;

import stub.ads.AdNetwork;

/**
 * The app's interstitial helper, running through the ad network's interstitial.
 */
public class InterstitialHelper extends InterstitialHelperBase implements AdNetwork.Listener {

	private final AdNetwork.Interstitial interstitial = new AdNetwork.Interstitial(this);

	/** The activity the interstitial is shown over. */
	private Activity activity;

	void load() {
		interstitial.load();
	}

	@Override
	protected boolean canShow() {
		return isLoaded() && isAvailable();
	}

	@Override
	protected boolean isLoaded() {
		return interstitial.isLoaded();
	}

	@Override
	protected boolean isAvailable() {
		return enabled;
	}

	@Override
	protected int getRequiredState() {
		// A back press that waits on this helper leaves after the ad is closed or fails, never
		// before it is shown.
		return HelperState.ACTION_ON_CLOSE_OR_FAIL;
	}

	/**
	 * Listens for paused audio while the interstitial shows, then shows it.
	 */
	@Override
	protected boolean showInterstitial(Activity activity) {
		this.activity = activity;
		// Read before showAd, so the result tells whether the ad was loaded and enabled at the
		// moment of the call.
		boolean shown = canShow();
		appContext = activity.getApplicationContext();
		localBroadcastManager = android.support.v4.content.c.getInstance(appContext);
		audioReceiver = new AudioServiceReceiver();
		audioPending = true;
		localBroadcastManager.registerReceiver(audioReceiver, new IntentFilter(""));
		showAd();
		return shown;
	}

	@Override
	protected void showAd() {
		interstitial.show(activity);
	}

	@Override
	public void onClosed() {
		unregisterAudioReceiver();
		onAdClosed();
	}

	@Override
	public void onFailed() {
		unregisterAudioReceiver();
		onAdFailed();
	}
}
