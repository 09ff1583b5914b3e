/*
 * Hosts a WebView that shows bundled HTML pages and decides, link by link, whether a URL opens
 * inside the view, in another app or in the browser. onCreate wires two inner clients to the view.
 * PageClient routes navigations and drives the loading flag and refresh spinner, while
 * ChromeClient answers storage quota and geolocation prompts. A geolocation answer can wait on a
 * runtime permission request, so the prompt callback and origin are parked in fields until
 * onRequestPermissionsResult replies. Lifecycle hooks pause and resume the view and cookie
 * syncing, and the view's history is saved into and restored from the instance Bundle.
 */
package com.Branorex.Grammar;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class Html50173 extends AndromoActivity {
	/**
	 * Holds -1 until onCreate resolves the theme color, so the lookup runs only while the field is
	 * still unset.
	 */
	int themeColor = -1;
	WebView webView;        
	MenuItem refreshItem;
	private int pendingIndex = -1;
	/**
	 * When true, links that get past the scheme checks in PageClient go to the browser unless they
	 * are asset URLs; when false, they load inside the WebView.
	 */
	private boolean openExternally = false;
	/**
	 * Set between onPageStarted and onPageFinished; onCreateOptionsMenu reads it to restore the
	 * spinner if the menu is built during a load.
	 */
	private boolean loading = false;
	/**
	 * Gates both the WebView geolocation setting and the prompt handling; while it stays false,
	 * every prompt is answered with a denial.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Prompt callback and origin waiting on the permission request with code 1;
	 * onRequestPermissionsResult answers the callback and clears both fields.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	/**
	 * Looks up a public no-argument WebView method by name and invokes it on the view. A missing
	 * method or a failed call is swallowed, and nothing happens when the view is null.
	 */
	private void callWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			try
			{
				Method webViewMethod = WebView.class.getMethod(methodName);
				webViewMethod.invoke(webView);
			}
			catch (NoSuchMethodException e) {}
			catch (IllegalAccessException e) {}
			catch (InvocationTargetException e) {}
		}
	}
	/**
	 * Routes navigations and tracks load progress for the activity's WebView.
	 */
	private final class PageClient extends WebViewClient {
	    /**
	     * Last URL loaded or handed off, used to replace about:blank navigations; starts empty.
	     */
	    String lastUrl = "";
	    @SuppressLint("NewApi")
		@Override
	    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
	        return super.shouldInterceptRequest(view, url);
	    }
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	loading = true;
	    	showLoadingIndicator();
	    }
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	// Clears the progress action view so the refresh icon shows again, then flushes
	    	// cookies to storage.
	    	loading = false;
	    	if (refreshItem != null) MenuItemCompat.setActionView(refreshItem, null);
	    	CookieSyncManager.getInstance().sync();
	    }
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    }
	    @Override
	    public void onLoadResource(WebView view, String url) {
	    }
	    /**
	     * A path that returns true has already dealt with the URL by starting an activity, showing
	     * a toast or calling loadUrl itself, so the WebView's own navigation is cancelled. The
	     * asset webkit URL returns false, which lets the view load it normally.
	     */
	    @TargetApi(Build.VERSION_CODES.BASE)
		@SuppressLint("NewApi")
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	boolean handled = false;
	        if ((url == null) || url.equals("")) { }
	        else
	        {
	        	Uri uri = Uri.parse(url);
	        	String scheme = null;
	        	if (uri != null) scheme = uri.getScheme();
	        	// App links are tried first. If handle reports failure, the URL goes on
	        	// through the scheme checks below.
	        	if (ExternalLinks.shouldHandle(url))
	        	{
	        		if (ExternalLinks.handle(Html50173.this, url))
	        		{
	        			handled = true;
	        			return handled;
	        		}
	        	}
	        	// Scheme checks run in order: tel, then mailto/geo/market, then vnd.youtube. A URL
	        	// with none of these, or with no scheme, falls through to the openExternally
	        	// routing.
	        	if (scheme != null)
	        	{
	        		if (scheme.equals("tel"))
	        		{
	        			// tel links open the dialer with the number filled in rather than placing
	        			// a call; if no dialer exists, a toast is shown and the link is still
	        			// reported as handled.
	        			try
	        			{
	        				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	        				startActivity(intent);
	        				handled = true;
	        				lastUrl = url;
	        				return handled;
	        			}
	        			catch (Exception dialerException)
	        			{
	        				Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
	            			handled = true;
	        				return handled;
	        			}
	        		}
	        		if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market"))
	        		{
	        			try
	        			{
	        				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        				startActivity(intent);
	        				handled = true;
	        				lastUrl = url;
	        				return handled;
	        			}
	        			catch (Exception emailException)
	        			{
		                    // No app accepted the intent, so the WebView attempts the URL itself,
		                    // and the link still counts as handled.
		                    view.loadUrl(url);
			        		handled = true;
		    				lastUrl = url;
	    					return handled;
	        			}
	        		}
	        		if (scheme.equals("vnd.youtube"))
	        		{
	        			try
	        			{
	        				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        				startActivity(intent);
	        				handled = true;
	        				lastUrl = url;
	        				return handled;
	        			}
	        			catch (Exception youtubeException)
	        			{
		                    view.loadUrl(url);
			        		handled = true;
		    				lastUrl = url;
	    					return handled;
	        			}
	        		}
	        	}
	        }
	        // Asset URLs stay in the view even in external mode. Other URLs go to the browser and
	        // fall back to the view when no browser activity exists or any other exception is
	        // thrown.
	        if (openExternally)
	        {
	        	try
	        	{
	        		if (!URLUtil.isAssetUrl(url))
	        		{
	        			try
	        			{
	        				ExternalLinks.openInBrowser(view.getContext(), url);
			        		handled = true;
		    				lastUrl = url;
	    					return handled;
	        			}
	        			catch (ActivityNotFoundException ex)
	        			{
	        				view.loadUrl(url);
			        		handled = true;
		    				lastUrl = url;
	    					return handled;
	        			}
	        		}
	        		else
	        		{
	                    view.loadUrl(url);
		        		handled = true;
	    				lastUrl = url;
	    				return handled;
	        		}
	        	}
	        	catch (Exception assetEx)
	        	{
	        		view.loadUrl(url);
	        		handled = true;
    				lastUrl = url;
					return handled;
	        	}
	        }
	        else
	        {
	        	// Returning false lets the WebView perform this navigation itself instead of
	        	// through loadUrl.
	        	if (url.equals("file:///android_asset/webkit/"))
	        	{
	        		return false;
	        	}
	        	else if (url.equals("about:blank"))
	        	{
					view.loadUrl(lastUrl);
	        		handled = true;
	        		return handled;
	        	}
	        	else
	        	{
	                view.loadUrl(url);
	                lastUrl = url;
	        		handled = true;
	        		return handled;
	        	}
	        }
	    }
	}
	/**
	 * Answers WebView requests for more database storage and for geolocation access.
	 */
	private final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size; an estimate of 5,000,000 bytes yields a
			// 10,000,000-byte quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		@TargetApi(Build.VERSION_CODES.BASE)
		@SuppressLint("NewApi")
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled)
			{
				// Without the location runtime permission the answer is deferred: the callback is
				// stored, and either a rationale dialog or the system request follows.
				if (ContextCompat.checkSelfPermission(Html50173.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					geoCallback = callback;
					geoOrigin = origin;
					if (ActivityCompat.shouldShowRequestPermissionRationale(Html50173.this, Manifest.permission.ACCESS_FINE_LOCATION)) 
					{
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
						    public void onClick(DialogInterface dialog, int which) {
						        switch (which){
						        case DialogInterface.BUTTON_POSITIVE:
						            //Yes button clicked
						    		ActivityCompat.requestPermissions(Html50173.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
						            break;
						        case DialogInterface.BUTTON_NEGATIVE:
						            //No button clicked
									geoCallback.invoke(geoOrigin, false, false);
						            break;
						        }
						    }
						};
						// Dismissing the rationale dialog without pressing a button counts as a
						// denial.
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};
						AlertDialog.Builder dialog = new AlertDialog.Builder(Html50173.this);
						dialog.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).setOnCancelListener(cancelListener).create().show();
					}
					else 
					{
						ActivityCompat.requestPermissions(Html50173.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
					}
				}
				else
				{
					// The permission is already held, so this origin is allowed; false tells the
					// WebView not to retain the grant.
					callback.invoke(origin, true, false);
				}
			}
			else
			{
				callback.invoke(origin, false, false);
			}
		}
	}
    /**
     * Shared across all instances of this activity and queried by isParentReachable.
     */
    private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();
	@Override
	protected String getActivityTypeForAnalytics() { return "HTML Archive"; }
	@Override
	protected boolean isDetailActivity() { return false; }
	@Override
	protected boolean getHandleCustomWindowColor() { return false; }
	@Override
	protected boolean isParentReachable() { return parentHelper.isReachable(this, "material"); }
	@Override
	protected boolean isToolbarEnabled() { return true; }
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		switch (requestCode) 
		{
			case 1:
				// Answers only when a prompt is waiting. Otherwise, because the break sits inside
				// the if, control falls through to the default case and the superclass handles the
				// result.
				if (geoCallback != null && geoOrigin != null)
				{
					// An empty grantResults array, as for an interrupted request, counts as
					// denied.
					boolean allowed = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
					geoCallback.invoke(geoOrigin, allowed, false);
					// Clearing both fields keeps a later result from invoking the same callback a
					// second time.
					geoCallback = null;
					geoOrigin = null;
					break;
				}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (themeColor == -1) themeColor = ThemeResolver.getThemeColor(this);
		setToolbarTitle(R.string.Html50173_activity_title);
		// Creates the cookie sync singleton that onPageFinished, onPause and onResume later fetch
		// with getInstance, so it must exist before any page loads.
		CookieSyncManager.createInstance(this);
		// Associate our webview
		webView = (WebView)findViewById(R.id.webView1);
		WebChromeClient webChromeClient = new ChromeClient();
		webView.setWebChromeClient(webChromeClient);
		// Geolocation in the WebView is turned on only when the flag is set; the prompt handler
		// checks the same flag.
		if (geolocationEnabled) 
		{
			webView.getSettings().setGeolocationEnabled(true);
		}
        WebViewClient webViewClient = new PageClient();
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Points web databases at the app's private databases directory, built from the package
		// name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Plugin state is set only on API levels above ECLAIR_MR1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
	    {
	    	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	    }
		// All four zoom-related settings follow zoomEnabled, while the on-screen zoom buttons stay
		// hidden so pinch zoom works without them.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads go to an app that can view the URL with its MIME type; if no such app exists,
        // the URL opens in the browser instead.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try
                {
                	startActivity(i);
                }
                catch (ActivityNotFoundException ex)
                {
                	ExternalLinks.openInBrowser(webView.getContext(), url);
                }
            }
        });
		// Picks the first page: a navigation extra takes priority over saved state, which takes
		// priority over the default content resource.
		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null) navigationPage = intent.getStringExtra("com.Branorex.Grammar.NAVIGATION_PAGE");
		if ((navigationPage != null) && !navigationPage.equals(""))
		{
			String initialUrl = "file:///android_asset/Html50173" + navigationPage;
			webView.loadUrl(initialUrl);
		}
		else if (savedInstanceState != null)
		{
	        // Restores the history written by onSaveInstanceState rather than reloading the
	        // default page.
	        webView.restoreState(savedInstanceState);
		}
		else
		{
	        webView.loadUrl(getString(R.string.Html50173_webview_content));
		}
		// Find our ad layout resource
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		//Start our ad load
		AdLoader.loadAd(this, adLayout, AdSettings.AdUnit.CONTENT);
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; the activity handles the key only when there is no
        // earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Captured so PageClient can swap the refresh icon for a progress view while a page loads.
		refreshItem = menu.findItem(R.id.refresh);
		// A load that started before the menu existed gets its spinner now.
		if (loading) showLoadingIndicator();
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) webView.reload();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
	/**
	 * Replaces the refresh icon with an indeterminate progress layout; does nothing until the
	 * options menu has been created.
	 */
	protected final void showLoadingIndicator() {
		if (refreshItem != null)
		{
			MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView's back/forward list in the Bundle that onCreate passes to
		// restoreState.
		webView.saveState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the WebView through reflection and stops cookie syncing together with the
		// activity.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the WebView through reflection and restarts cookie syncing.
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}
	@Override
    public void onBackPressed() {
		super.onBackPressed();
    }
	@Override
    protected void onStart() {
		super.onStart();
    }
	@Override
    protected void onStop() {
		super.onStop();
    }
}
