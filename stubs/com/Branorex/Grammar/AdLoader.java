/*
 * Stand-in for the ad network's loader. There is no ad network here and ad services are not
 * rebuilt: no ad is ever fetched, and the ad layout stays empty.
 */
package com.Branorex.Grammar;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdLoader {
	/** How many interstitial finishes were reported. */
	static int interstitialsFinished;

	public static void loadAd(Activity activity, LinearLayout adLayout, AdSettings.AdUnit adUnit) {
	}

	public static void onInterstitialFinished() {
		interstitialsFinished++;
	}
}
