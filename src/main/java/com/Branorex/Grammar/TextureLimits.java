/*
 * Holds the bitmap limits as static shared state; both stay 0 until a hardware-accelerated draw
 * records them.
 */
package com.Branorex.Grammar;

/**
 * The largest bitmap size a hardware canvas reported, set by MaxTextureSizeLinearLayout.
 */
public class TextureLimits {
	public static int maxWidth;
	public static int maxHeight;
}
