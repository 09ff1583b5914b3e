/*
 * Drives the two web screens through Robolectric and checks what a user would meet: title, page,
 * menu, Back, rotation, geolocation prompts, downloads, storage quota and Up navigation. launch
 * builds each activity through create, start and resume, then idles the main looper so work posted
 * during start-up has run before any assertion. Its static helpers are shared with LinksTest and
 * ViewsTest, so changing how they behave changes those tests too.
 */
package com.Branorex.Grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The launcher's start page; tests compare loaded URLs with it exactly.
	 */
	static final String PAGE = "file:///android_asset/Html50172/index.html";

	static <T extends AndromoActivity> T launch(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Without this idle, work posted to the main thread during start-up would still be pending
		// when the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static List<Class<? extends AndromoActivity>> screens() {
		// The screens that per-screen tests loop over; adding one here also adds it to LinksTest's
		// link checks.
		return List.of(Html50172.class, Html50173.class);
	}

	static WebView webView(AndromoActivity activity) {
		// Both screens' layouts give their web view the id webView1.
		return activity.findViewById(R.id.webView1);
	}

	/** Records each answer to a geolocation prompt as "origin=allowed". */
	static class Answers extends ArrayList<String> implements GeolocationPermissions.Callback {
		@Override
		public void invoke(String origin, boolean allow, boolean retain) {
			// e.g. origin a granted is recorded as a=true; the list keeps the order of calls.
			add(origin + "=" + allow);
		}
	}

	@Test
	public void launcherShowsTitlePageAndEmptyAdArea() {
		Html50172 activity = launch(Html50172.class, null);
		assertEquals("Grammar", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
		// No ad view has been added to the ad area after start-up.
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.contentAdLayout)).getChildCount());
		// The launcher has no parent, so the Up flag is clear.
		assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Test
	public void refreshReloadsAndSpinnerShowsWhileLoading() {
		Html50172 activity = launch(Html50172.class, null);
		WebView webView = webView(activity);
		// Held so its action view can be read after the page events below.
		MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
		// Refresh calls reload once rather than loading the URL again.
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGE, null);
		// While a page loads, the refresh item's action view is a progress spinner; finishing the
		// load removes it.
		assertTrue(refresh.getActionView() instanceof ProgressBar);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
		assertNull(refresh.getActionView());
	}

	@Test
	public void backStepsThroughHistoryThenLeaves() {
		Html50172 activity = launch(Html50172.class, null);
		WebView webView = webView(activity);
		// Two history entries allow exactly one step back.
		shadowOf(webView).pushEntryToHistory(PAGE);
		shadowOf(webView).pushEntryToHistory("file:///android_asset/Html50172/page2.html");
		pressBack(activity);
		// The first Back goes back in the WebView and keeps the screen open.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		pressBack(activity);
		// With no history left to go back to, Back calls goBack no more and finishes the screen
		// instead.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	static void pressBack(AndromoActivity activity) {
		// Both down and up are sent, as a real key press does, so the test does not depend on
		// which of the two the screen acts on.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void navigationPageOpensAndRotationKeepsHistory() {
		Intent intent = new Intent().putExtra("com.Branorex.Grammar.NAVIGATION_PAGE", "/page2.html");
		assertEquals("file:///android_asset/Html50172/page2.html", shadowOf(webView(launch(Html50172.class, intent))).getLastLoadedUrl());

		ActivityController<Html50172> controller = Robolectric.buildActivity(Html50172.class).setup();
		WebView webView = webView(controller.get());
		shadowOf(webView).pushEntryToHistory(PAGE);
		shadowOf(webView).pushEntryToHistory("file:///android_asset/Html50172/page2.html");
		// recreate destroys and rebuilds the activity from its saved state, so the new web view
		// has to restore the back/forward list.
		controller.recreate();
		WebView restored = webView(controller.get());
		// A different WebView object, so the history came through saved state and not through the
		// old view.
		assertTrue(restored != webView);
		assertTrue(restored.canGoBack());
		assertEquals("file:///android_asset/Html50172/page2.html", restored.copyBackForwardList().getCurrentItem().getUrl());
	}

	@Test
	public void geolocationAnswersAfterThePermissionRequest() {
		Html50172 activity = launch(Html50172.class, null);
		Answers answers = new Answers();
		shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt("a", answers);
		// Without the permission, the prompt asks for fine location before it answers.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// Request code 1; the grant answers the pending origin a with true.
		activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt("b", answers);
		// An empty result counts as denied, so b gets false.
		activity.onRequestPermissionsResult(1, new String[0], new int[0]);
		// Once held, the permission is granted at once.
		shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt("c", answers);
		assertEquals(List.of("a=true", "b=false", "c=true"), answers);
	}

	@Test
	public void geolocationRationaleOkCancelAndDismiss() {
		Html50172 activity = launch(Html50172.class, null);
		// Forces the rationale dialog to appear before any request.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
		Answers answers = new Answers();
		// 0 stands for neither button: that dialog is cancelled instead.
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, 0 }) {
			shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt("o" + button, answers);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			if (button == 0) {
				dialog.cancel();
			} else {
				dialog.getButton(button).performClick();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// BUTTON_NEGATIVE is -2, so Cancel answers o-2 false at once, and dismissing answers o0
		// false; OK (o-1) gives no answer yet.
		assertEquals(List.of("o-2=false", "o0=false"), answers);
		// OK asked for the permission; its answer goes to the last prompt kept.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		// The grant reaches origin o0, as the third answer recorded.
		assertEquals("o0=true", answers.get(2));
	}

	@Test
	public void secondScreenDeniesLocationAtOnce() {
		Html50173 activity = launch(Html50173.class, null);
		Answers answers = new Answers();
		shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt("x", answers);
		// Html50173 answers false without requesting any permission.
		assertEquals(List.of("x=false"), answers);
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void downloadGoesToAnAppForItsTypeElseTheBrowser() throws Exception {
		Html50172 activity = launch(Html50172.class, null);
		String url = "file:///android_asset/Html50172/summary.txt";
		// The listener's arguments are URL, user agent, content disposition, MIME type and content
		// length.
		shadowOf(webView(activity)).getDownloadListener().onDownloadStart(url, "", "", "text/plain", 60);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// Robolectric resolves every intent by default, so the first choice, a VIEW with the
		// file's MIME type, starts.
		assertEquals("text/plain", started.getType());

		// From here only resolvable intents start; the viewer below takes the file scheme but no
		// MIME type, so the typed intent fails and the fallback views the bare URL.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		addViewer("file");
		shadowOf(webView(activity)).getDownloadListener().onDownloadStart(url, "", "", "text/plain", 60);
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(url, started.getDataString());
		// The fallback carries the URL but no type.
		assertNull(started.getType());
	}

	/** Installs an app that views links of the scheme, of no MIME type. */
	static void addViewer(String scheme) throws Exception {
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit intents passed to startActivity match only filters with the DEFAULT category.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.addActivityIfNotPresent(viewer);
		packageManager.addIntentFilterForActivity(viewer, filter);
	}

	@Test
	public void databaseQuotaGrowsToTwiceTheEstimate() {
		long[] quota = new long[1];
		shadowOf(webView(launch(Html50172.class, null))).getWebChromeClient()
				.onExceededDatabaseQuota("", "db", 1, 5000000, 0, newQuota -> quota[0] = newQuota);
		assertEquals(10000000, quota[0]);
	}

	@Test
	public void appLinkOpensSecondScreenAndUpReturns() {
		Html50172 launcher = launch(Html50172.class, null);
		WebView webView = webView(launcher);
		// The client takes the app link and starts Html50173.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				"intent:#Intent;component=com.Branorex.Grammar/.Html50173;end"));
		Intent started = shadowOf(launcher).getNextStartedActivity();

		// Launching with the captured intent repeats the real hand-off between the screens.
		Html50173 second = launch(Html50173.class, started);
		assertEquals("Grammar Notes", ((Toolbar) second.findViewById(R.id.toolbar)).getTitle());
		// Html50173 has a parent, so the Up arrow shows.
		assertTrue((second.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertTrue(shadowOf(second).clickMenuItem(android.R.id.home));
		// Up starts Html50172, the first parent name that is not Html50173's own, and finishes the
		// second screen.
		assertEquals(Html50172.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertTrue(second.isFinishing());
	}

	@Test
	public void webViewPausesAndResumesWithTheScreen() {
		ActivityController<Html50173> controller = Robolectric.buildActivity(Html50173.class).setup();
		// The WebView is resumed with the screen and paused when the screen pauses.
		assertTrue(shadowOf(webView(controller.get())).wasOnResumeCalled());
		controller.pause();
		assertTrue(shadowOf(webView(controller.get())).wasOnPauseCalled());
	}
}
