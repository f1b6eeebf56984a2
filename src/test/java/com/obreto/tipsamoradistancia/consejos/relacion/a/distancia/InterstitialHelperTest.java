/*
 * Checks the interstitial helper from both ends. The launched activity covers the banner, the back
 * press and the audio listener, and TestHelper, a bare subclass of InterstitialHelperBase, covers
 * when a pending action runs. The last test registers receivers on the local broadcast manager by
 * hand to check what unregisterAudioReceiver leaves in its two tables.
 */
package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperTest {

	/** A helper whose state and ad availability the test sets. */
	static final class TestHelper extends InterstitialHelperBase {
		/**
		 * Every availability answer follows the one available flag, so each case is set with just
		 * two fields.
		 */
		int state;
		boolean available;

		@Override
		protected boolean canShow() {
			return available;
		}

		@Override
		protected boolean isLoaded() {
			return available;
		}

		@Override
		protected boolean isAvailable() {
			return available;
		}

		@Override
		protected int getRequiredState() {
			return state;
		}

		@Override
		protected boolean showInterstitial(android.app.Activity activity) {
			return available;
		}

		@Override
		protected void showAd() {
		}
	}

	/**
	 * A playback broadcast. Its state and its item stand under the same empty extra name, which one
	 * Bundle cannot hold twice, so each typed read answers here.
	 */
	private static Intent playback(final String state, final AudioItem item) {
		// The action is the same string that showInterstitial's filter lists, so the manager
		// delivers the intent to the helper's receiver.
		return new Intent("") {
			@Override
			public String getStringExtra(String name) {
				return state;
			}

			@SuppressWarnings("unchecked")
			@Override
			public <T extends Parcelable> T getParcelableExtra(String name) {
				return (T) item;
			}
		};
	}

	private int runs;

	private final Runnable action = new Runnable() {
		@Override
		public void run() {
			runs++;
		}
	};

	@Test
	public void contentAdFillsLayoutOnce() throws Exception {
		Html75922 activity = Html75922Test.launch(null).get();
		LinearLayout ads = (LinearLayout) activity.findViewById(R.id.contentAdLayout);
		assertEquals(1, ads.getChildCount());
		// The layout already holds the banner, so AdLoader.loadAd adds nothing the second time.
		activity.loadAds();
		assertEquals(1, ads.getChildCount());
	}

	@Test
	public void backShowsInterstitialAndLeavesWhenItCloses() throws Exception {
		Html75922 activity = Html75922Test.launch(null).get();
		activity.onBackPressed();
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ad.isShowing());
		assertFalse(activity.isFinishing());
		// Once shown, the ad is no longer loaded, and the screen waits because this helper leaves
		// only on close or fail.
		assertFalse(AdLoader.interstitialHelper.isLoaded());
		// Closing the ad runs the pending back press, which finishes the screen, and a new
		// interstitial is loaded.
		ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(AdLoader.interstitialHelper.isLoaded());
	}

	@Test
	public void firstPausedAudioIsKeptWhileInterstitialShows() throws Exception {
		Html75922 activity = Html75922Test.launch(null).get();
		activity.onBackPressed();
		assertTrue(InterstitialHelperBase.audioPending);
		AudioItem first = new AudioItem("a");
		android.support.v4.content.c manager = InterstitialHelperBase.localBroadcastManager;
		InterstitialHelperBase.AudioServiceReceiver receiver = InterstitialHelperBase.audioReceiver;
		// Playing is ignored, the first Paused item is kept, and a later Paused one does not
		// replace it.
		manager.sendBroadcast(playback("Playing", new AudioItem("b")));
		manager.sendBroadcast(playback("Paused", first));
		manager.sendBroadcast(playback("Paused", new AudioItem("c")));
		assertSame(first, InterstitialHelperBase.currentAudio);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(InterstitialHelperBase.audioReceiver);
		// After the close the receiver is gone from the receiver table, and its action has no
		// empty list left in the action table.
		assertFalse(manager.a.containsKey(receiver));
		assertFalse(manager.b.containsKey(""));
	}

	@Test
	public void pendingActionRunsWhenItsStateSays() throws Exception {
		// Launching first sets up AdLoader's activity and helper for the base's close and fail
		// handling.
		Html75922Test.launch(null);
		// State, then the runs after setPendingAction, after a failed ad and after a closed one.
		int[][] cases = {
			{ HelperState.ACTION_BEFORE_AD, 1, 1, 1 },
			{ HelperState.ACTION_AFTER_REQUEST, 1, 1, 1 },
			{ HelperState.ACTION_ON_CLOSE, 0, 0, 1 },
			{ HelperState.ACTION_ON_CLOSE_OR_FAIL, 0, 1, 1 },
		};
		TestHelper helper = new TestHelper();
		for (int[] c : cases) {
			helper.state = c[0];
			helper.available = true;
			runs = 0;
			// For ACTION_ON_CLOSE_OR_FAIL the runs go 0 after setting, 1 after the failed ad and
			// still 1 after the close, because the action runs once.
			assertTrue(helper.setPendingAction(action));
			assertEquals(c[1], runs);
			helper.onAdFailed();
			assertEquals(c[2], runs);
			helper.onAdClosed();
			assertEquals(c[3], runs);
			helper.available = false;
			runs = 0;
			// With no ad, setPendingAction returns false and runs the action itself at once,
			// whatever the state.
			assertFalse(helper.setPendingAction(action));
			assertEquals(1, runs);
		}
	}

	@Test
	public void unregisterLeavesNoEmptyActionList() throws Exception {
		android.support.v4.content.c manager = android.support.v4.content.c.getInstance(RuntimeEnvironment.getApplication());
		InterstitialHelperBase.localBroadcastManager = manager;
		InterstitialHelperBase.AudioServiceReceiver other = new InterstitialHelperBase.AudioServiceReceiver();
		InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
		// Both receivers listen to "shared", and only ours also listens to "own".
		manager.registerReceiver(other, new IntentFilter("shared"));
		IntentFilter both = new IntentFilter("own");
		both.addAction("shared");
		manager.registerReceiver(InterstitialHelperBase.audioReceiver, both);
		InterstitialHelperBase.unregisterAudioReceiver();
		assertFalse(manager.b.containsKey("own"));
		// Only our records go: "own" loses its emptied list, while "shared" keeps the other
		// receiver's single record.
		assertEquals(1, manager.b.get("shared").size());
		assertSame(other, manager.b.get("shared").get(0).b);
		assertTrue(manager.a.containsKey(other));
		assertNull(InterstitialHelperBase.audioReceiver);
	}
}
