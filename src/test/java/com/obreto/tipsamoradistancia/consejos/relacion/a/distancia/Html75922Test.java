/*
 * Launches the app's launcher activity under Robolectric and checks it end to end: its launch
 * state, the navigation-page extra and its fallback, recreation, refresh, back through history and
 * the interstitial, each link scheme, downloads, the location prompt, the database quota,
 * lifecycle forwarding and texture limits. Each test starts through launch, as Android does from
 * the manifest, and then calls the web view's client callbacks directly instead of loading pages.
 */
package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class Html75922Test {

	static final String START = "file:///android_asset/Html75922/index.html";
	static final String PAGE2 = "file:///android_asset/Html75922/page2.html";

	ActivityController<Html75922> controller;
	Html75922 activity;

	/**
	 * Starts the manifest's launcher activity as Android does, with the given navigation page.
	 */
	@SuppressWarnings("unchecked")
	static ActivityController<Html75922> launch(String page) throws Exception {
		// Taking the class from the manifest's launch intent ties the tests to the real launcher;
		// the cast is unchecked, so a different launcher class shows up as a ClassCastException
		// when get() is stored.
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// A null page leaves the extra out, while an empty string is still sent and must fall back
		// like a bad path.
		if (page != null) {
			intent.putExtra(app.getPackageName() + ".NAVIGATION_PAGE", page);
		}
		Class<Html75922> launcher = (Class<Html75922>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	private void start(String page) throws Exception {
		controller = launch(page);
		activity = controller.get();
	}

	private ShadowWebView web() {
		return shadowOf(activity.webView);
	}

	private boolean link(String url) {
		// Asks the client as the web view would for a tapped link: true means the app handled it,
		// and false lets the web view load it.
		return web().getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
	}

	private Intent nextStarted() {
		// Each call removes the intent it returns, so any intent left unread would show up in a
		// later check.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startShowsTitleStartPageSessionAndAd() throws Exception {
		start(null);
		assertEquals("Tips amor a distancia", activity.getTitle().toString());
		assertEquals(START, web().getLastLoadedUrl());
		assertTrue(activity.sessionId > 0);
		// Exactly one view is expected: the banner that AdLoader.loadAd adds only while the layout
		// is empty.
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.contentAdLayout)).getChildCount());
	}

	@Test
	public void navigationPageLoadsFromAssetFolder() throws Exception {
		start("/page2.html");
		assertEquals(PAGE2, web().getLastLoadedUrl());
	}

	@Test
	public void navigationPageThatIsBlankOrLeavesAssetFolderFallsBackToStart() throws Exception {
		// A blank page, a plain parent step and one with escaped slashes must each land on START,
		// and the page itself names the failing case.
		for (String page : new String[] { "", "/../secret.html", "/a%2F..%2F..%2Fsecret.html" }) {
			start(page);
			assertEquals(page, START, web().getLastLoadedUrl());
		}
	}

	@Test
	public void pageIsKeptOverRecreation() throws Exception {
		start(null);
		// Only the shadow's history gets PAGE2; recreate saves and restores state, and the new web
		// view must come back on that page.
		web().pushEntryToHistory(PAGE2);
		Html75922 again = controller.recreate().get();
		assertEquals(PAGE2, again.webView.copyBackForwardList().getCurrentItem().getUrl());
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		assertTrue(saved.containsKey("android:viewHierarchyState"));
	}

	@Test
	public void refreshReloadsAndShowsLoadingWhilePageLoads() throws Exception {
		start(null);
		MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
		WebViewClient client = web().getWebViewClient();
		// The callbacks are fired by hand: start expands the refresh item's action view as a
		// loading sign, and finish collapses it.
		client.onPageStarted(activity.webView, START, null);
		assertTrue(refresh.isActionViewExpanded());
		client.onPageFinished(activity.webView, START);
		assertFalse(refresh.isActionViewExpanded());
		shadowOf(activity).clickMenuItem(R.id.refresh);
		assertEquals(1, web().getReloadInvocations());
	}

	@Test
	public void backStepsThroughHistoryThenLeavesThroughInterstitial() throws Exception {
		start(null);
		web().setCanGoBack(true);
		pressBack();
		assertEquals(1, web().getGoBackInvocations());
		assertFalse(activity.isFinishing());
		web().setCanGoBack(false);
		// With no history left, back reaches the interstitial, which shows here as an alert
		// dialog.
		pressBack();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private void pressBack() {
		// Down and up make a whole press, and idling the main looper runs whatever work the press
		// posted.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void webLinksOpenOutsideAndOtherLinksLoadInside() throws Exception {
		start(null);
		assertTrue(link("https://example.com/a"));
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/a", view.getDataString());
		// An asset page is not claimed, so the web view loads it itself.
		assertFalse(link(PAGE2));
		assertTrue(link(""));
	}

	@Test
	public void eachSchemeOpensItsAppOrToastsItsMessage() throws Exception {
		start(null);
		// Each row holds the link, the action that must open it and the toast shown when no app
		// takes it; the last row's toast shows the link with %20 decoded to a space.
		String[][] cases = {
			{ "tel:123", Intent.ACTION_DIAL, "No dialer available" },
			{ "sms:123", Intent.ACTION_SENDTO, "No app found to open this link" },
			{ "smsto:123", Intent.ACTION_SENDTO, "No app found to open this link" },
			{ "mailto:a@example.com", Intent.ACTION_VIEW, "No e-mail app configured" },
			{ "geo:1,2", Intent.ACTION_VIEW, "No app found to open this map location" },
			{ "market://details?id=a", Intent.ACTION_VIEW, "No app found to open this store link" },
			{ "vnd.youtube:a", Intent.ACTION_VIEW, "No app found to open this link" },
			{ "http://example.com/a%20b", Intent.ACTION_VIEW, "Failed to open http://example.com/a b" },
		};
		for (String[] c : cases) {
			assertTrue(link(c[0]));
			Intent intent = nextStarted();
			assertEquals(c[0], c[1], intent.getAction());
			assertEquals(c[0], intent.getDataString());
		}
		// From here startActivity fails for intents that nothing takes, so the second pass sees
		// only toasts.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (String[] c : cases) {
			assertTrue(link(c[0]));
			assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aboutBlankRerunsLastLink() throws Exception {
		start(null);
		link("tel:123");
		nextStarted();
		// about:blank repeats the last handled link, so the tel intent starts again.
		assertTrue(link("about:blank"));
		assertEquals("tel:123", nextStarted().getDataString());
		// This only asks the client, so the PAGE2 load checked next comes from the about:blank
		// rerun.
		link(PAGE2);
		assertTrue(link("about:blank"));
		assertEquals(PAGE2, web().getLastLoadedUrl());
	}

	@Test
	public void downloadOpensViewerForItsType() throws Exception {
		start(null);
		// The arguments are URL, user agent, content disposition, MIME type and length, and the
		// viewer intent carries both the URL and the type.
		web().getDownloadListener().onDownloadStart("https://example.com/f.pdf", "", "", "application/pdf", 1);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("https://example.com/f.pdf", view.getDataString());
	}

	@Test
	public void downloadWithoutViewerForItsTypeOpensUrl() throws Exception {
		start(null);
		// Only a browser for https with no type is known, so the typed intent finds nothing and
		// the untyped URL intent is the one started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("browser", "Browser");
		IntentFilter browsing = new IntentFilter(Intent.ACTION_VIEW);
		browsing.addCategory(Intent.CATEGORY_DEFAULT);
		browsing.addDataScheme("https");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, browsing);
		web().getDownloadListener().onDownloadStart("https://example.com/f.zip", "", "", "application/zip", 1);
		Intent view = nextStarted();
		assertEquals("https://example.com/f.zip", view.getDataString());
		assertEquals(null, view.getType());
	}

	/** Answers of the location prompt, one "origin allowed" line each. */
	private final StringBuilder answers = new StringBuilder();

	private void promptForLocation() {
		web().getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a", new GeolocationPermissions.Callback() {
			@Override
			public void invoke(String origin, boolean allow, boolean retain) {
				answers.append(origin).append(' ').append(allow).append('\n');
			}
		});
	}

	@Test
	public void locationIsDeniedWhileFlagIsOff() throws Exception {
		start(null);
		promptForLocation();
		// With geolocation off, the prompt is denied at once.
		assertEquals("https://a false\n", answers.toString());
	}

	@Test
	public void permissionResultAnswersPendingPromptOnce() throws Exception {
		start(null);
		// The flag is private, so reflection turns it on for this activity only.
		Field flag = Html75922.class.getDeclaredField("geolocationEnabled");
		flag.setAccessible(true);
		flag.set(activity, true);
		promptForLocation();
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		int[] granted = { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED };
		activity.onRequestPermissionsResult(1, permissions, granted);
		// A second result for the same prompt must not answer again: two grants give one true
		// line.
		activity.onRequestPermissionsResult(1, permissions, granted);
		promptForLocation();
		// One denied permission out of the two denies the prompt.
		activity.onRequestPermissionsResult(1, permissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		promptForLocation();
		// An empty result, as on a cancelled request, denies too.
		activity.onRequestPermissionsResult(1, permissions, new int[0]);
		assertEquals("https://a true\nhttps://a false\nhttps://a false\n", answers.toString());

		// When the first permission wants a rationale, a dialog shows instead of a request, and
		// its negative button denies, which gives the fourth line.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
		promptForLocation();
		android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(rationale.isShowing());
		rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://a true\nhttps://a false\nhttps://a false\nhttps://a false\n", answers.toString());
	}

	@Test
	public void databaseQuotaIsTwiceTheEstimate() throws Exception {
		start(null);
		// A one-slot array lets the anonymous updater hand the value out.
		final long[] quota = { 0 };
		web().getWebChromeClient().onExceededDatabaseQuota(START, "db", 0, 5, 0, new WebStorage.QuotaUpdater() {
			@Override
			public void updateQuota(long newQuota) {
				quota[0] = newQuota;
			}
		});
		// The estimated size is 5, so twice that gives 10.
		assertEquals(10, quota[0]);
	}

	@Test
	public void pauseAndResumeReachWebView() throws Exception {
		start(null);
		controller.pause();
		assertTrue(web().wasOnPauseCalled());
		controller.resume();
		assertTrue(web().wasOnResumeCalled());
	}

	@Test
	public void rootRecordsHardwareCanvasLimitsOnce() throws Exception {
		start(null);
		// TextureLimits is static and outlives other tests, so width is reset to tell a new write
		// from an old one.
		TextureLimits.maxBitmapWidth = 0;
		MaxTextureSizeLinearLayout layout = (MaxTextureSizeLinearLayout) activity.webView.getParent();
		layout.onDraw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		assertEquals(0, TextureLimits.maxBitmapWidth);
		layout.onDraw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public boolean isHardwareAccelerated() {
				return true;
			}

			@Override
			public int getMaximumBitmapWidth() {
				return 4096;
			}

			@Override
			public int getMaximumBitmapHeight() {
				return 2048;
			}
		});
		// The hardware canvas's limits are stored and the layout then stops drawing, so they are
		// read once.
		assertEquals(4096, TextureLimits.maxBitmapWidth);
		assertEquals(2048, TextureLimits.maxBitmapHeight);
		assertTrue(layout.willNotDraw());
	}

	@Test
	public void activityClassesListThisActivity() throws Exception {
		start(null);
		assertArrayEquals(new String[] { Html75922.class.getName() }, activity.getActivityClasses());
	}
}
