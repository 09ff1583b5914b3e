/*
 * Lists the three playback states the audio service reports in its broadcasts.
 */
package com.Branorex.Grammar;

/**
 * The audio service's playback states, as its broadcasts report them.
 */
public class AudioPlayer {
	public enum PlaybackState {
		Playing, Paused, Stopped
	}
}
