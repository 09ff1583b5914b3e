/*
 * Stand-in for the ad network's interstitial. There is no ad network here: no ad is ever ready,
 * so show(action) runs the action once and reports the finish.
 */
package com.Branorex.Grammar;

import android.app.Activity;

public class Interstitial extends InterstitialHelperBase {
	private final int state;

	/** @param state the AdState that decides when the pending action runs */
	public Interstitial(int state) {
		this.state = state;
	}

	@Override
	protected int currentState() {
		return state;
	}

	@Override
	protected boolean shouldShow(Activity activity) {
		return false;
	}

	@Override
	protected boolean isReady() {
		return false;
	}

	@Override
	protected boolean tryShow() {
		return false;
	}
}
