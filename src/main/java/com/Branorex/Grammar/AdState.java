/*
 * Holds the four int codes for when an interstitial's pending action runs; the ad tests pass each
 * one to Interstitial.
 */
package com.Branorex.Grammar;

/**
 * When an interstitial runs its pending action: before the ad is shown, right after it is shown,
 * after it is closed, or on any closing event including a failure.
 */
public class AdState {
	public static final int BEFORE_SHOW = 0;
	public static final int AFTER_SHOW = 1;
	public static final int AFTER_CLOSE = 2;
	public static final int ANY_EVENT = 3;
}
