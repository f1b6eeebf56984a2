/*
 * Hosts a WebView that shows either an asset page named by the launching intent or the activity's
 * configured content, and sends taps on non-web links to other apps. onCreate sets up the WebView
 * and picks what to load. It configures JavaScript, storage, zoom from zoomEnabled, and hands
 * downloads to a view intent. ChromeWebViewClient answers storage-quota and geolocation prompts,
 * and LinkWebViewClient decides for each URL whether the WebView loads it or an intent takes it. A
 * geolocation prompt that lacks permission is split across two calls: the prompt stores
 * geoCallback and geoOrigin and requests permissions with code 1, and onRequestPermissionsResult
 * answers and clears them. Page start and finish toggle pageLoading and expand or collapse the
 * refresh item's action view.
 */
package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

/**
 * Activity showing the app content in a web view.
 */
public class Html75922 extends AndromoActivity {

	/** The web view widget. */
	WebView webView;
	
	/** The refresh menu item. */
	MenuItem refreshMenuItem;
	
	/**
	 * Static, so one helper serves every instance of this activity.
	 */
	private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();
	/**
	 * -1 means the session id has not been fetched yet; onCreate fetches it only while the field
	 * still holds -1.
	 */
	int sessionId = -1;
	private int unusedCounter = -1;
	private boolean externalSchemesOnly = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so a menu built in the middle of a load
	 * can still show the loading state.
	 */
	private boolean pageLoading = false;
	/**
	 * Gates both the WebView's geolocation setting and the answer to every geolocation prompt;
	 * while false, each prompt is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the built-in zoom, zoom support, overview mode and wide viewport settings in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Holds the prompt's callback and origin from the permission request until its result arrives;
	 * both are non-null only while a request is pending.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	

    @Override
    public final String[] getActivityClasses() {
	    return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getTitleText() {
		return getString(R.string.Html75922_activity_title);
    }
	
    @Override
    protected final boolean useAdHelperLayout() {
    	return adHelper.useLayout(this, "none");
    }

    @Override
    protected final void applyLayout(){
    	setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAds() {
    	super.loadAds();
    	
        // load ad
    	AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    /**
     * Shows the loading state by expanding the refresh item's action view; before the menu exists
     * it does nothing, and onCreateOptionsMenu calls it again if a load is still running.
     */
    protected final void updateRefreshItem() {
    	if (refreshMenuItem != null) {
    		MenuItemCompat.expandActionView(refreshMenuItem);
    	}
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	if (sessionId == -1) {
    		sessionId = SessionTracker.getSessionId(this);
    	}

    	setActivityTitle(R.string.Html75922_activity_title);

		// The instance must exist before onPause, onResume and onPageFinished call
		// CookieSyncManager.getInstance.
		CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeWebViewClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
        webView.setWebViewClient(new LinkWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, e.g. package "a.b" gives
        // "/data/data/a.b/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookies are set only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        //Set downloads listener for webview
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDescription, String mimetype, long contentLength) {

                // Offers the download URL and MIME type to any app that can view them; if none is
                // installed, it falls back to UrlLauncher with the URL alone.
                Intent downloadAsset = new Intent(Intent.ACTION_VIEW);
                downloadAsset.setDataAndType(Uri.parse(url), mimetype);
                try{
                    startActivity(downloadAsset);
                }catch(ActivityNotFoundException e)
                {
                    UrlLauncher.openUrl(
                        webView.getContext(),
                        url
                    );
                }
            }
        });

        String navPage = "";
        Intent i = getIntent();
        if (i != null) {
            navPage = i.getStringExtra("com.obreto.tipsamoradistancia.consejos.relacion.a.distancia.NAVIGATION_PAGE");
        }
        
        if (navPage != null && !navPage.equals("") && staysInAssetFolder("file:///android_asset/Html75922" + navPage)) {
        	webView.loadUrl("file:///android_asset/Html75922" + navPage);
        } else {
	        // Restores the page and history that onSaveInstanceState stored.
	        if (savedInstanceState != null) {
	        	webView.restoreState(savedInstanceState);
	        } else {
		        webView.loadUrl(getString(R.string.Html75922_webview_content));
	        }
        }
    	
    	// load ad
    	AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so the page callbacks can expand and collapse the item later.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
        	updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the web history first, and falls through to the activity only on the
        // first page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
            	if (webView != null) {
            		webView.reload();
            	}
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	/**
	 * Accepts only the file scheme, with no ".." segment and no slash or backslash inside a
	 * segment. Uri returns decoded segments, so an encoded "%2F" shows up here as "/" and the URL
	 * is rejected.
	 */
	private static boolean staysInAssetFolder(String url) {
		Uri uri = Uri.parse(url);
		if (!"file".equals(uri.getScheme())) {
			return false;
		}
		for (String segment : uri.getPathSegments()) {
			if ("..".equals(segment) || segment.contains("/") || segment.contains("\\")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it on webView. A missing
	 * method or a failing call is swallowed, so either becomes a no-op.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				WebView.class.getMethod(name).invoke(webView);
			} catch (NoSuchMethodException e) {
				// Ignore exception since method may not exist.
			} catch (IllegalAccessException e) {
				// Ignored.
			} catch (InvocationTargetException e) {
				// Ignored.
			}
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
    	// Pauses the WebView and stops cookie syncing, after the superclass pause; onResume undoes
    	// both.
    	invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
    }

    /**
     * Both location permissions are requested together, and both must be granted.
     */
    static private String[] locationPermissions = { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };

    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Handles only request code 1 while a geolocation prompt is pending; every other result
    	// goes to the superclass.
    	if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
    		boolean granted = false;
    		// Access is granted only if there is at least one result and every result is granted.
    		// An empty array, as from an interrupted request, counts as denied, and [GRANTED,
    		// DENIED] gives false.
    		if (grantResults.length > 0) {
    			granted = true;
    			for (int g : grantResults) {
    				if (g != PackageManager.PERMISSION_GRANTED) {
    					granted = false;
    					break;
    				}
    			}
    		}
    		// The last argument, false, means the decision is not retained. Clearing the fields
    		// afterwards stops a later result from reusing this callback.
    		geoCallback.invoke(geoOrigin, granted, false);
    		geoCallback = null;
    		geoOrigin = null;
    		return;
    	}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
    protected void onResume() {
        super.onResume();
    	invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// Stores the activity's own state, then the web view's page and history so onCreate
    	// can restore them through restoreState.
    	super.onSaveInstanceState(outState);
    	webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private final class ChromeWebViewClient extends WebChromeClient {
        	
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Allows twice the estimated size, e.g. an estimate of 5 MB gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize*2);
        }

        @Override
		public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// With both permissions already granted, the origin is allowed at once. Otherwise the
			// callback is stored, and the system request is shown either directly or after an
			// explanatory dialog.
			if (geolocationEnabled) {
	            if (ContextCompat.checkSelfPermission(Html75922.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
	            	&& ContextCompat.checkSelfPermission(Html75922.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	            	callback.invoke(origin, true, false);
	            } else {
	            	geoCallback = callback;
	            	geoOrigin = origin;
	            	// When no rationale is wanted for either permission, the system request is
	            	// shown directly.
	            	if (!ActivityCompat.shouldShowRequestPermissionRationale(Html75922.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
	            		&& !ActivityCompat.shouldShowRequestPermissionRationale(Html75922.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
	            		ActivityCompat.requestPermissions(Html75922.this, locationPermissions, 1);
	            	} else {
	            		String locPermReqString = getString(R.string.location_permission_request);
	    				final DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
	    					
	    					@Override
	    					public final void onClick(DialogInterface dialog, int which) {
	    						// OK starts the system request, whose answer arrives in
	    						// onRequestPermissionsResult; Cancel denies the origin at once.
	    						switch (which) {
	    						case DialogInterface.BUTTON_POSITIVE:
			            			ActivityCompat.requestPermissions(Html75922.this, locationPermissions, 1);
	    							break;
	    						case DialogInterface.BUTTON_NEGATIVE:
	    				    		geoCallback.invoke(geoOrigin, false, false);
	    							break;
	    						}
	    					}
	    				};
	    				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							
							@Override
							public final void onCancel(DialogInterface dialog) {
			    				// Dismissing the dialog without pressing a button also denies the
			    				// origin.
			    				geoCallback.invoke(geoOrigin, false, false);
							}
						};
	    				// Both buttons share buttonClickListener, which tells them apart by the button
	    				// id.
	    				new AlertDialog.Builder(Html75922.this).setMessage(locPermReqString).setPositiveButton(android.R.string.ok, buttonClickListener).setNegativeButton(android.R.string.cancel, buttonClickListener).setOnCancelListener(cancelListener).create().show();
	            	}
	            }
			} else {
            	// With geolocation off, the origin is denied and the denial is not retained.
            	callback.invoke(origin, false, false);
			}
		}
    }

	private final class LinkWebViewClient extends WebViewClient {
		
		/**
		 * The last URL handled. The about:blank branch of handleUrl re-runs or reloads it, and it
		 * starts as "".
		 */
		String lastUrl = "";
		
        /**
         * Builds the intent with UrlLauncher.createIntent and starts it. Any exception shows a
         * toast and returns false; lastUrl is updated either way.
         */
        private boolean launchUriIntent(Uri uri, String scheme) {
        	lastUrl = uri.toString();
        	try {
        		Intent intent = UrlLauncher.createIntent(uri, scheme);
        		startActivity(intent);
        		return true;
        	} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        		return false;
        	}
        }

        /**
         * Starts an intent with the given action and data. A message id of 0 suppresses the
         * failure toast.
         */
        private boolean launchIntent(String action, Uri data, int noAppFoundMessageId) {
        	lastUrl = data.toString();
        	try {
        		Intent intent = new Intent(action, data);
        		startActivity(intent);
        		return true;
        	} catch (Exception e) {
        		if (noAppFoundMessageId != 0) {
    				Toast.makeText(getApplicationContext(), noAppFoundMessageId, Toast.LENGTH_SHORT).show();
        		}
        		return false;
        	}
        }
    
        /**
         * Returns true when the WebView must not load the URI itself. The order of checks decides
         * which branch wins: http first, then the specific schemes, then the external-only
         * catch-all, then the asset and about:blank cases, and finally loading in the WebView.
         */
        private boolean handleUrl(final WebView view, Uri uri) {
        	String scheme = uri.getScheme();
        	String strUri = uri.toString();
        	final boolean isHttp = UriHelper.isHttp(uri);

        	// Web links are opened through UrlLauncher and consumed, so the WebView itself does
        	// not navigate to them.
        	if (isHttp) {
            	if (!UrlLauncher.openUri(Html75922.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
            	}
            	lastUrl = uri.toString();
        		return true;
            } else if ("tel".equals(scheme)) {
        		// ACTION_DIAL opens the dialer with the number filled in, without placing the
        		// call.
        		Uri telUri = UriConverter.convert(UriHelper.toDialUri(uri), 5432);
    			launchIntent(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
    			return true;
        	} else if (!externalSchemesOnly && ("sms".equals(scheme) || "smsto".equals(scheme))) {
        		Uri smsUri = UriConverter.convert(uri, 5432);
        		launchUriIntent(smsUri, scheme);
        		return true;
            } else if ("mailto".equals(scheme)) {
            	Uri emailUri = UriConverter.convert(uri, 5418);
            	launchIntent(Intent.ACTION_VIEW, emailUri, R.string.no_email_clients_configured);
            	return true;
            } else if ("geo".equals(scheme)) {
            	Uri geoUri = UriConverter.convert(uri, 5418);
            	launchIntent(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
            	return true;
            } else if ("market".equals(scheme)) {
            	Uri marketUri = UriConverter.convert(uri, 5432);
            	launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
            	return true;
            } else if ("vnd.youtube".equals(scheme)) {
            	Uri youtubeUri = UriConverter.convert(uri, 5383);
        		launchIntent(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
        		return true;
        	} else if (externalSchemesOnly) {
        		// Only open extenal schemes.
        		Uri openUri = null;
        		String openUrl = null;
        		// Internal URIs are left to the WebView. Any other URI is converted and opened
        		// outside, and every failure still returns true, so the WebView does not load it.
        		try {
	            	if (UriHelper.isInternal(uri)) {
	            		lastUrl = strUri;
	            		return false;
	            	}
        			openUri = UriConverter.toExternalUri(uri);
        			openUrl = openUri.toString();
	        		try {
	        			UrlLauncher.openUrl(view.getContext(), openUrl);
	            	} catch (ActivityNotFoundException e) {
	    				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
	            	}
	        		lastUrl = openUrl;
	            	return true;
        		} catch (Exception e) {
        			// The failure message shows the converted URI when conversion succeeded, and
        			// the original URI otherwise.
        			if (UriHelper.isInternal(uri)) {
        				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.shortenForDisplay(UriHelper.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
        			} else if (openUri != null) {
        				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.toDisplayString(openUri)), Toast.LENGTH_SHORT).show();
        				lastUrl = openUrl;
        				return true;
        			} else {
        				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
        			}
        			lastUrl = strUri;
        			return true;
        		}
        	} else if ("file:///android_asset/webkit/".equals(strUri)) {
    			// This asset path is left for the WebView to load.
    			return false;
            } else if ("about:blank".equalsIgnoreCase(strUri)) {
	        	// Re-run the last non-web link instead of showing a blank page.
    			Uri lastUri = Uri.parse(lastUrl);
    			// If the last URL has one of the listed non-web schemes, it goes back through
    			// handleUrl; otherwise the WebView loads it. For example, after an http link was
    			// opened outside, about:blank makes the WebView load that http URL itself.
    			boolean reInvokeLastUri = false;
    			if (lastUri != null) {
	    			String lastScheme = lastUri.getScheme();
	    			if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
	    				reInvokeLastUri = true;
	    			}
    			}
	        		
    			if (reInvokeLastUri) {
    				handleUrl(view, lastUri);
    				return true;
    			} else {
    				view.loadUrl(lastUrl);
    				return true;
    			}
        	} else {
        		// Any other URL is recorded and loaded by the WebView.
        		lastUrl = strUri;
        		return false;
        	}
        }

		@Override
		public final boolean shouldOverrideUrlLoading(final WebView view, final String strUrl) {
			// Null or empty URLs are consumed and stored in lastUrl, so about:blank then falls to
			// view.loadUrl with that value.
			if (strUrl != null && !strUrl.equals("")) {
	        	Uri uri = Uri.parse(strUrl);
	        	return handleUrl(view, uri);
        	} else {
            	lastUrl = strUrl;
        		return true;	// Consume empty uris.
        	}
		}
        
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}
		
		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public final void onLoadResource(WebView view, String url) {
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			// Clears the loading state, collapses the refresh indicator and flushes cookies to
			// storage.
			pageLoading = false;
			if (refreshMenuItem != null) {
				MenuItemCompat.collapseActionView(refreshMenuItem);
			}
			CookieSyncManager.getInstance().sync();
		}
        
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Marks loading and expands the refresh item if the menu already exists.
			pageLoading = true;
			updateRefreshItem();
		}
		
		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
	}
}
