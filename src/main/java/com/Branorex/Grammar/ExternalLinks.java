/*
 * Sends links out of the app as VIEW intents for other apps. shouldHandle and handle cover intent:
 * URIs, openInBrowser views any URL, and openMarketLink tries a store URI before falling back to a
 * web URL. The static store field decides which store's link forms apply. It is shared by every
 * caller; the tests change it and then reset it to PLAY.
 */
package com.Branorex.Grammar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * Opens links in other apps: app links, the browser and the store the app is built for.
 */
public class ExternalLinks {
	public enum Store { PLAY, AMAZON, ALTERNATE }

	/** The store this build links to. */
	static Store store = Store.PLAY;

	/** An app link is an intent: URI. */
	public static boolean shouldHandle(String url) {
		// Case-sensitive prefix check; a null url throws NullPointerException.
		return url.startsWith("intent:");
	}

	/** Starts the app link's activity; false when it can't be parsed or nothing takes it. */
	public static boolean handle(Activity activity, String url) {
		try {
			// URI_INTENT_SCHEME parses the intent: form, e.g.
			// intent:#Intent;component=com.Branorex.Grammar/.Html50173;end names the activity to
			// start.
			activity.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
			return true;
		} catch (URISyntaxException e) {
			return false;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	public static void openInBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Opens the store link, or the web page when no app takes it. */
	public static void openMarketLink(Context context, String storeUrl, String webUrl) {
		try {
			// NEW_TASK lets a Context that is not an activity, such as the application, start the
			// store app.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			// If nothing views the web URL either, this second ActivityNotFoundException passes up
			// to the caller.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	public static boolean isAmazonStore() {
		return store == Store.AMAZON;
	}

	public static boolean isAlternateStore() {
		return store == Store.ALTERNATE;
	}

	/** The Amazon form of a Play sublink: details?id=PKG gives android?p=PKG; others have none (""). */
	public static String getAmazonLinkPath(String sublink) {
		if (sublink.startsWith("details?id=")) {
			// e.g. details?id=com.Branorex.Grammar gives android?p=com.Branorex.Grammar.
			return "android?p=" + sublink.substring("details?id=".length());
		}
		return "";
	}

	/** The alternate store's page for the sublink; null when no store address is set. */
	public static String getStoreLink(Context context, String sublink) {
		String storeUrl = context.getResources().getString(R.string.alternate_store_url);
		// An empty resource string means no alternate store is set, so callers get null rather
		// than the bare sublink.
		if (storeUrl.length() == 0) {
			return null;
		}
		return storeUrl + sublink;
	}
}
