/*
 * Names the app's ad placements; CONTENT is the only one.
 */
package com.Branorex.Grammar;

/**
 * The app's ad placements.
 */
public class AdSettings {
	public enum AdUnit {
		CONTENT
	}
}
