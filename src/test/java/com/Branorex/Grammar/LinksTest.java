/*
 * Taps links inside both web screens and checks where each one goes, then runs the store-link
 * classes under each store setting. tap drives the screen's WebViewClient and reads Robolectric's
 * record of the next started activity or the last loaded URL, so one string shows the whole
 * outcome. Tests that set ExternalLinks.store depend on the @After method to put PLAY back,
 * because the field is static and later tests expect PLAY.
 */
package com.Branorex.Grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
	final Application app = RuntimeEnvironment.getApplication();

	@After
	public void playStore() {
		// JUnit runs this after every test, even a failed one, so a later test does not start with
		// AMAZON or ALTERNATE.
		ExternalLinks.store = ExternalLinks.Store.PLAY;
	}

	/** Taps the link in the screen; answers what the tap started, or "load URL" / "left to WebView". */
	static String tap(AndromoActivity screen, String url) {
		WebView webView = ScreensTest.webView(screen);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// False means the client lets the WebView load the URL itself.
		if (!client.shouldOverrideUrlLoading(webView, url)) {
			return "left to WebView";
		}
		// getNextStartedActivity removes the intent from the record, so each tap sees only what
		// that tap started.
		Intent started = shadowOf(screen).getNextStartedActivity();
		if (started == null) {
			// The client took the URL without starting an activity, so report what the WebView was
			// last told to load.
			return "load " + shadowOf(webView).getLastLoadedUrl();
		}
		return started.getAction() + " " + (started.getComponent() != null ? started.getComponent().getShortClassName() : started.getDataString());
	}

	@Test
	public void linksInBothScreensFollowTheSchemeRules() {
		for (Class<? extends AndromoActivity> screenClass : ScreensTest.screens()) {
			AndromoActivity screen = ScreensTest.launch(screenClass, null);
			// tel: opens the dialer with DIAL rather than VIEW.
			assertEquals("android.intent.action.DIAL tel:5550100", tap(screen, "tel:5550100"));
			for (String url : new String[] { "mailto:a@example.com", "geo:0,0", "market://details?id=x", "vnd.youtube:abc" }) {
				assertEquals("android.intent.action.VIEW " + url, tap(screen, url));
			}
			assertEquals("android.intent.action.VIEW .Html50173", tap(screen, "intent:#Intent;component=com.Branorex.Grammar/.Html50173;end"));
			assertEquals("load file:///android_asset/Html50172/page2.html", tap(screen, "file:///android_asset/Html50172/page2.html"));
			assertEquals("load http://example.com/", tap(screen, "http://example.com/"));
			// about:blank loads nothing new, so the last loaded URL is still the http page from
			// the tap before; the order of these taps matters.
			assertEquals("load http://example.com/", tap(screen, "about:blank"));
			// An asset path under webkit/ is not overridden.
			assertEquals("left to WebView", tap(screen, "file:///android_asset/webkit/"));
		}
	}

	@Test
	public void linksNoAppTakesStayInPlace() {
		// checkActivities makes startActivity throw ActivityNotFoundException when no activity
		// matches, so the fallback paths run.
		shadowOf(app).checkActivities(true);
		for (Class<? extends AndromoActivity> screenClass : ScreensTest.screens()) {
			AndromoActivity screen = ScreensTest.launch(screenClass, null);
			String page = shadowOf(ScreensTest.webView(screen)).getLastLoadedUrl();
			// With no dialer, the tap shows a toast and the page that was loaded stays in place.
			assertEquals("load " + page, tap(screen, "tel:5550100"));
			assertEquals(app.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
			for (String url : new String[] { "mailto:a@example.com", "vnd.youtube:abc" }) {
				// Links that no app takes fall back to loading the URL in the WebView.
				assertEquals("load " + url, tap(screen, url));
			}
			// An app link that nothing takes, or that can't be parsed, goes on to the scheme rules.
			assertEquals("load intent:#Intent;component=org.example/.Gone;end", tap(screen, "intent:#Intent;component=org.example/.Gone;end"));
			assertEquals("load intent:#Intent;action=x", tap(screen, "intent:#Intent;action=x"));
		}
	}

	static String runStoreLink(Object market, android.content.Context context) throws Exception {
		// Calls runIntent by name so one helper serves every Market class; the started intent is
		// then read from the application's record.
		market.getClass().getMethod("runIntent", android.content.Context.class).invoke(market, context);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Null means nothing was started.
		return started == null ? null : started.getDataString();
	}

	@Test
	public void storeLinksOpenInPlayForm() throws Exception {
		assertEquals("market://details?id=com.Branorex.Grammar", runStoreLink(new Market117871(), app));
		assertEquals("market://developer?id=Branorex", runStoreLink(new Market117875(), app));
		assertEquals("market://search?q=grammar", runStoreLink(new Market117876(), app));

		shadowOf(app).checkActivities(true);
		ScreensTest.addViewer("http");
		assertEquals("http://play.google.com/store/apps/details?id=com.Branorex.Grammar", runStoreLink(new Market117871(), app));
		assertEquals("http://play.google.com/store/apps/developer?id=Branorex", runStoreLink(new Market117875(), app));
		assertEquals("http://play.google.com/store/search?q=grammar", runStoreLink(new Market117876(), app));
	}

	@Test
	public void storeLinksOpenInAmazonForm() throws Exception {
		ExternalLinks.store = ExternalLinks.Store.AMAZON;
		assertEquals("amzn://apps/android?p=com.Branorex.Grammar", runStoreLink(new Market117871(), app));
		// A developer link has no Amazon form, since getAmazonLinkPath gives it none, so nothing
		// starts and a toast says the link can't be opened.
		assertNull(runStoreLink(new Market117875(), app));
		assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());

		shadowOf(app).checkActivities(true);
		ScreensTest.addViewer("http");
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.Branorex.Grammar", runStoreLink(new Market117871(), app));
	}

	@Test
	public void storeLinksOpenInAlternateForm() throws Exception {
		ExternalLinks.store = ExternalLinks.Store.ALTERNATE;
		// With no store address set, nothing starts.
		assertNull(runStoreLink(new Market117876(), app));
		// With a store address set, its page for the sublink opens.
		Resources resources = app.getResources();
		// Overrides only the alternate store address and passes every other string to the real
		// resources.
		Resources storeSet = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.alternate_store_url ? "https://store.example/" : super.getString(id);
			}
		};
		// The wrapper gives the Market class these resources, while startActivity still goes
		// through to the application.
		ContextWrapper context = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return storeSet;
			}
		};
		assertEquals("https://store.example/search?q=grammar", runStoreLink(new Market117876(), context));
	}
}
