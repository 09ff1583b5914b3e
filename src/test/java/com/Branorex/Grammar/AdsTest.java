/*
 * Checks when Interstitial runs its pending action under each AdState code, with the shared events
 * list recording the order. RecordingInterstitial overrides tryShow to log "ad" and report a
 * chosen success or failure, and the action logs "action", so the list shows which came first. The
 * tests also read AdLoader.interstitialsFinished before and after to see that finishes are
 * counted, and they drive the audio receiver's static paused flag.
 */
package com.Branorex.Grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Shared by the recorder and the action; tests that build several interstitials clear it
	 * between cases, and JUnit makes a fresh instance for each test.
	 */
	final List<String> events = new ArrayList<>();

	/** An interstitial whose show succeeds or fails as told, recording when the ad is tried. */
	class RecordingInterstitial extends Interstitial {
		final boolean shows;

		RecordingInterstitial(int state, boolean shows) {
			super(state);
			this.shows = shows;
		}

		@Override
		protected boolean tryShow() {
			events.add("ad");
			return shows;
		}
	}

	final Runnable action = () -> events.add("action");

	@Test
	public void standInRunsTheActionOnceInEveryState() {
		for (int state : new int[] { AdState.BEFORE_SHOW, AdState.AFTER_SHOW, AdState.AFTER_CLOSE, AdState.ANY_EVENT }) {
			events.clear();
			int finished = AdLoader.interstitialsFinished;
			// The plain Interstitial shows no ad, so show returns false, yet the action still runs
			// once in every state.
			assertFalse(new Interstitial(state).show(action));
			assertEquals(List.of("action"), events);
			assertTrue(AdLoader.interstitialsFinished > finished);
		}
	}

	@Test
	public void actionRunsBeforeOrAfterTheAdAsTheStateSays() {
		new RecordingInterstitial(AdState.BEFORE_SHOW, true).show(action);
		new RecordingInterstitial(AdState.AFTER_SHOW, true).show(action);
		new RecordingInterstitial(AdState.AFTER_CLOSE, false).show(action);
		// BEFORE_SHOW logs action then ad, and AFTER_SHOW logs ad then action. AFTER_CLOSE with a
		// failed show logs ad then action, so a failed show ends the wait at once.
		assertEquals(List.of("action", "ad", "ad", "action", "ad", "action"), events);
	}

	@Test
	public void closingEventsRunTheActionOnlyInTheirStatesAndOnce() {
		RecordingInterstitial afterClose = new RecordingInterstitial(AdState.AFTER_CLOSE, true);
		afterClose.show(action);
		// In AFTER_CLOSE a failure event after a successful show does nothing; the action waits
		// for the close.
		afterClose.finishIfFailed();
		assertEquals(List.of("ad"), events);
		int finished = AdLoader.interstitialsFinished;
		afterClose.finishIfDone();
		afterClose.finishIfDone();
		assertEquals(List.of("ad", "action"), events);
		// Both close events count as finishes (+2), but the action runs only on the first.
		assertEquals(finished + 2, AdLoader.interstitialsFinished);

		events.clear();
		RecordingInterstitial anyEvent = new RecordingInterstitial(AdState.ANY_EVENT, true);
		anyEvent.show(action);
		// In ANY_EVENT the failure already runs the action, and the later close does not repeat
		// it.
		anyEvent.finishIfFailed();
		anyEvent.finishIfDone();
		assertEquals(List.of("ad", "action"), events);
	}

	@Test
	public void pausedReportClearsAudioPaused() {
		InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
		// audioPaused is static, so the test sets it first instead of relying on earlier tests; a
		// Playing report leaves it set and a Paused report clears it.
		InterstitialHelperBase.audioPaused = true;
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Playing"));
		assertTrue(InterstitialHelperBase.audioPaused);
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Paused"));
		assertFalse(InterstitialHelperBase.audioPaused);
	}
}
