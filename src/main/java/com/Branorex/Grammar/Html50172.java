/*
 * Hosts a WebView screen that shows bundled HTML pages, with its settings applied once in onCreate
 * and two inner clients handling link clicks and browser requests. WebPageClient decides for each
 * URL whether to hand it to another app or keep it in the view, and sets the shared loading flag
 * that drives the refresh item's progress spinner. ChromeClient answers geolocation prompts,
 * keeping the WebView callback and origin in fields until onRequestPermissionsResult delivers the
 * runtime permission outcome for request code 1. Lifecycle methods forward pause and resume to the
 * WebView by reflection and start or stop cookie syncing.
 */
package com.Branorex.Grammar;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html50172 extends AndromoActivity {
	WebView webView;
	/**
	 * The value -1 means not yet resolved; onCreate fills it from ThemeResolver only while it
	 * still holds this value.
	 */
	int themeColor = -1;
	private int savedIndex = -1;
	/**
	 * When true, non-asset links go to ExternalLinks.openInBrowser instead of loading in the view;
	 * it starts false and nothing in this class changes it.
	 */
	private boolean openExternally = false;	
	/**
	 * True between onPageStarted and onPageFinished, so that onCreateOptionsMenu can show the
	 * spinner again if the menu is built during a load.
	 */
	private boolean loading = false;
	private boolean geolocationEnabled = true;
	private boolean zoomEnabled = true;	
	MenuItem refreshItem;
	/**
	 * Set only while a runtime location permission request is pending, so the answer from the
	 * dialog or from onRequestPermissionsResult can reach the page's origin.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Sends each navigation to a handler: special schemes go to other apps, and the rest follow
	 * openExternally.
	 */
	private final class WebPageClient extends WebViewClient {
		/**
		 * Last URL this client loaded or handed off; a click on about:blank reloads it instead, so
		 * a blank page does not replace the current one.
		 */
		String lastUrl = "";

		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Checks run in order: a URL that ExternalLinks.shouldHandle accepts and
			// ExternalLinks.handle takes is used up before any scheme is tested.
			if (url != null && !url.equals("")) {
				Uri u = Uri.parse(url);
				String scheme = null;
				if (u != null) {
					scheme = u.getScheme();
				}
				
				if (ExternalLinks.shouldHandle(url) && ExternalLinks.handle(Html50172.this, url)) {
					return true;
				} else if (scheme != null) {
					// A tel link opens the dialer with the number filled in and places no call;
					// with no dialer a toast is shown, and the link still counts as handled so the
					// WebView does not try to load it.
					if (scheme.equals("tel")) {
						try {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception e) {
							Toast.makeText(Html50172.this.getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
							return true;
						}
					} else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception e) {
							view.loadUrl(url);
							lastUrl = url;
							return true;
						}
					} else if (scheme.equals("vnd.youtube")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception e) {
							view.loadUrl(url);
							lastUrl = url;
							return true;
						}
					}
				}
			}
			
			// Any other URL ends up here, including links with a scheme that matched none of the
			// branches above.
			boolean handled = false;
			
			if (Html50172.this.openExternally) {
				try {
					// Asset URLs stay in the WebView even in external mode; if no activity can
					// take a web URL, or anything else throws, the page also loads in place.
					if (!URLUtil.isAssetUrl(url)) {
						try {
							ExternalLinks.openInBrowser(view.getContext(), url);
							lastUrl = url;
							handled = true;
						} catch (ActivityNotFoundException e) {
							view.loadUrl(url);
							lastUrl = url;
							handled = true;
						}
					} else {
						view.loadUrl(url);
						lastUrl = url;
						handled = true;
					}
				} catch (Exception e) {
					view.loadUrl(url);
					lastUrl = url;
					handled = true;
				}
			} else {
				// Returning false for this one asset URL leaves its loading to the WebView's
				// default handling; every other URL is loaded here and reported as handled.
				if (!url.equals("file:///android_asset/webkit/")) {
					if (!url.equals("about:blank")) { view.loadUrl(url); lastUrl = url; } else { view.loadUrl(lastUrl); }
					handled = true;
				} else {
					handled = false;
				}
			}
			return handled;
		}

		@Override
		@SuppressWarnings("deprecation")
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Set here and cleared in onPageFinished; the spinner only shows if the menu item
			// already exists.
			Html50172.this.loading = true;
			showLoadingIndicator();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Html50172.this.loading = false;
			if (refreshItem != null) {
				MenuItemCompat.setActionView(refreshItem, null);
			}
			// Writes cookies to storage after each finished page, alongside the start and stop
			// calls in onResume and onPause.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
		}
	}

	private final class ChromeClient extends WebChromeClient {
		// Doubles the quota when a database outgrows it.
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// For example, an estimated size of 5 MB gives a new quota of 10 MB, whatever the
			// current quota was.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		// This allows scripts to access geolocation data.
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
			// With geolocation off every prompt is denied without asking; the final false means
			// the answer is not kept for later prompts.
			if (Html50172.this.geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Html50172.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					// The callback and origin are stored before any dialog or request, so
					// whichever path answers later can reach them.
					Html50172.this.geoCallback = callback;
					Html50172.this.geoOrigin = origin;
					// The explanation dialog appears only when Android reports that the user
					// declined before; OK then sends the request with code 1, while Cancel or
					// dismissing denies the page.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Html50172.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
						String message = Html50172.this.getString(R.string.location_permission_request);
						DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch(which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Html50172.this, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 1);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									Html50172.this.geoCallback.invoke(Html50172.this.geoOrigin, false, false);
									break;
								default:
									break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								Html50172.this.geoCallback.invoke(Html50172.this.geoOrigin, false, false);
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(Html50172.this);
						builder .setMessage(message)
								.setPositiveButton(android.R.string.ok, dialogListener)
								.setNegativeButton(android.R.string.cancel, dialogListener)
								.setOnCancelListener(cancelListener)
								.create()
								.show();
					} else {
						ActivityCompat.requestPermissions(Html50172.this, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 1);
					}
				} else {
					// The app already has the permission.
					callback.invoke(origin, true, false);
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}		
	}

	/**
	 * Calls the specified method on the current WebView using reflection.
	 * @param name The name of the method to call on the WebView.
	 */
	private void invokeWebView(String name) {
		if (webView != null) {
			try {
				// Looks the method up by name with no parameters; a missing method or a failed
				// call is ignored, so the call simply does nothing where it is unavailable.
				Method method = WebView.class.getMethod(name);
				try {
					method.invoke(webView);
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
				}				
			} catch (NoSuchMethodException e) {
			}
		}
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}	
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isParentReachable() {
		return parentHelper.isReachable(this, "material");
	}
		
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
		
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;	// Leave this to the WebView.
	}
	
	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolves the theme color only once; a value that is already set is kept.
		if (this.themeColor == -1) { this.themeColor = ThemeResolver.getThemeColor(this); }

		setToolbarTitle(R.string.Html50172_activity_title);
		
		// The cookie sync manager must exist before onPause, onResume or onPageFinished call
		// getInstance.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		ChromeClient webChromeClient = new ChromeClient();
		webView.setWebChromeClient(webChromeClient);
		if (geolocationEnabled) { webView.getSettings().setGeolocationEnabled(true); }
		webView.setWebViewClient(new WebPageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database files go into the app's private databases folder, whose path is built from the
		// package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Plugin state is set only on API levels above ECLAIR_MR1.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// One flag controls zoom, overview mode and wide viewport together; the on-screen zoom
		// buttons stay hidden even when pinch zoom is on.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// A download goes to any app that can view the URL with its MIME type; if none exists, the
		// URL is passed to ExternalLinks.openInBrowser.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
				downloadIntent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(downloadIntent);
				} catch (ActivityNotFoundException e) {
					ExternalLinks.openInBrowser(webView.getContext(), url);
				}				
			}
		});

		String navigationTarget = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			navigationTarget = intent.getStringExtra("com.Branorex.Grammar.NAVIGATION_PAGE"); 
		}

		if (navigationTarget == null || navigationTarget.equals("")) {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Html50172_webview_content));
			}			
		} else {
			String targetUrl = "file:///android_asset/Html50172" + navigationTarget;
			webView.loadUrl(targetUrl);
		}
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdSettings.AdUnit.CONTENT);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// The refresh item is kept so the page client can swap its view between the spinner and
		// the normal icon.
		this.refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			showLoadingIndicator();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// WebView onPause and onResume are reached by reflection, so a failed lookup does not
		// break the activity lifecycle.
		this.invokeWebView("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.invokeWebView("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the back and forward history so onCreate can restore it when no navigation extra
		// is given.
		webView.saveState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
			// Reloads only if the view exists; the item counts as handled either way.
			case R.id.refresh:
				if (webView != null) {
					webView.reload();
				}
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back steps through the WebView's history first; the activity handles the key only when
		// there is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	protected final void showLoadingIndicator() {
		if (this.refreshItem != null) {
			// Swaps the refresh item's view for an indeterminate progress layout until
			// onPageFinished clears it.
			MenuItemCompat.setActionView(this.refreshItem, R.layout.actionbar_indeterminate_progress);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1:
				// Code 1 is the location request sent from ChromeClient; the pending callback gets
				// the first result and is then cleared so a later result cannot reuse it. An empty
				// results array, as when the request is interrupted, counts as a denial.
				if (this.geoCallback != null && this.geoOrigin != null) {
					boolean result = false;
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						result = true;
					}
					this.geoCallback.invoke(this.geoOrigin, result, false);
					this.geoCallback = null;
					this.geoOrigin = null;
					break;
				}
				// Without a pending geolocation request, falls through to the default handling.
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	
	@Override
	protected String getActivityTypeForAnalytics() { return "HTML Archive"; }
	
	/**
	 * Shared by every instance; isParentReachable passes it this activity and the string material.
	 */
	private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();
}
