package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

/**
 * Base class for interstitial helper class.
 */
public abstract class InterstitialHelperBase {
	

	/**
	 * Holds at most one action. A new call replaces it without running it, and it is cleared after
	 * running.
	 */
	private Runnable pendingAction;
	boolean enabled = true;

	
	/**
	 * Return true from this method if an interstitial can be shown now.
	 * 
	 * @return True if an interstitial is available for the given state now.
	 */
	protected abstract boolean canShow();
	

	/**
	 * Return true if the ad have done loading.
	 *
	 * @return true if the interstitial is loaded and display ready.
	 */
	protected abstract boolean isLoaded();
	
	/**
	 * Returns true if the ad network has an interstitial ad available.
	 *
	 * @return true if the ad network has an interstitial availabe.
	 */
	protected abstract boolean isAvailable();
	
	/**
	 * Return the state value that decides when the pending action runs.
	 * 
	 * @return The state value.
	 */
	protected abstract int getRequiredState();
	
	
	/**
	 * Display the interstitial over the given activity.
	 * 
	 * @param activity The main activity onto which the interstitial will be overlaid.
	 * @return True if an interstitial ad will be displayed.
	 */
	protected abstract boolean showInterstitial(Activity activity);
	
	
	/**
	 * Notification from ad network that the ad has been closed.
	 */
	protected void onClosed() { }
	
	
	/**
	 * Internal call-back used to let the helper know when the interstitial was closed.
	 */
	protected final void onAdClosed() {
		// Only the close-based states run the pending action here, but ads are refreshed after
		// every close.
		if (getRequiredState() == HelperState.ACTION_ON_CLOSE || getRequiredState() == HelperState.ACTION_ON_CLOSE_OR_FAIL) {
			runPendingAction();
		}
		AdLoader.refreshAds();
	}
	
	
	/**
	 * Run the post ad function if one set.
	 */
	private void runPendingAction() {
		// Clearing after run keeps any action from running twice through close, fail and request
		// paths.
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}
	

	/**
	 * Internal call-back used to notify the helper that the interstitial could not be displayed.
	 */
	protected final void onAdFailed() {
		// Under ACTION_ON_CLOSE a failed ad leaves the action pending until a later close or
		// replacement.
		if (getRequiredState() == HelperState.ACTION_ON_CLOSE_OR_FAIL) {
			runPendingAction();
		}
		AdLoader.refreshAds();
	}
	
	
	/**
	 * Check for ad availability and set the action to run around the interstitial.
	 * 
	 * @param action The action to execute for the interstitial ad. If no ad can be shown, the action is executed immediately.
	 * @return Returns true if the ad can be shown.
	 */
	public final boolean setPendingAction(Runnable action) {
		// Under ACTION_BEFORE_AD the action has already run and been cleared before canShow, so
		// the second check cannot repeat it. The return value reports canShow in every state.
		pendingAction = action;
		if (getRequiredState() == HelperState.ACTION_BEFORE_AD) {
			runPendingAction();
			AdLoader.refreshAds();
		}
		boolean result = canShow();
		if (!result || getRequiredState() == HelperState.ACTION_AFTER_REQUEST) {
			runPendingAction();
			AdLoader.refreshAds();
		}
		return result;
	}
	

	/**
	 * Display the interstitial ad now.
	 * 
	 */
	protected abstract void showAd();
	

	/**
	 * Receives playback state broadcasts and stores the paused audio item while audioPending is set.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("".equals(intent.getAction())) {
					String currentStateStr = intent.getStringExtra("");
					switch (AudioPlayback.PlaybackState.valueOf(currentStateStr)) {
					case Playing:
					case Preparing:
					case Stopped:
						break;
					case Paused:
						// Only the first pause after audioPending is set is stored, because the
						// flag is cleared right away.
						if (audioPending) {
							currentAudio = intent.getParcelableExtra("");
							audioPending = false;
						}
						break;
					}
				}
			}
		}
	}
	
	static AudioServiceReceiver audioReceiver;
	static android.support.v4.content.c localBroadcastManager;
	static boolean audioPending;
	static AudioItem currentAudio;
	static Context appContext;

	
	static void unregisterAudioReceiver() {
		if (audioReceiver != null) {
			try {
				android.support.v4.content.c manager = localBroadcastManager;
				AudioServiceReceiver receiver = audioReceiver;
				// Drop the receiver's records from the manager's receiver and action tables.
				synchronized (manager.a) {
					ArrayList<android.support.v4.content.c.a> records = manager.a.remove(receiver);
					if (records != null) {
						for (int i = records.size() - 1; i >= 0; i--) {
							android.support.v4.content.c.a record = records.get(i);
							record.c = true;
							for (int j = 0; j < record.a.countActions(); j++) {
								String action = record.a.getAction(j);
								ArrayList<android.support.v4.content.c.a> actionRecords = manager.b.get(action);
								if (actionRecords != null) {
									// Walking backwards keeps remove(k) from shifting entries not
									// yet visited.
									for (int k = actionRecords.size() - 1; k >= 0; k--) {
										android.support.v4.content.c.a actionRecord = actionRecords.get(k);
										if (actionRecord.b == receiver) {
											actionRecord.c = true;
											actionRecords.remove(k);
										}
									}
									// The action key is dropped once no record remains, so the
									// table holds no empty lists.
									if (actionRecords.size() <= 0) {
										manager.b.remove(action);
									}
								}
							}
						}
					}
				}
			} catch (IllegalArgumentException e) {
				Log.e("InterstitialHelperBase", "IllegalArgumentException calling unRegisterReceiver: " + e.getMessage());
				e.printStackTrace();
			}
			// The receiver reference is cleared even after an exception, so a later call does
			// nothing.
			audioReceiver = null;
		}
	}

}
