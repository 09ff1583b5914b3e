/*
 * Base for interstitial ad helpers that run a caller's action around an ad, timed by currentState:
 * before the show, after the show, after the close, or on any event including failure. show stores
 * the action, runs it early for BEFORE_SHOW, then calls tryShow. Subclasses report a close or a
 * failure through finishIfDone and finishIfFailed. The pending action runs at most once, because
 * runPendingAction clears it after running. Static fields hold shared audio state that
 * AudioServiceReceiver updates.
 */
package com.Branorex.Grammar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase 
{
    static AudioItem currentAudio;
    static boolean audioPaused;
    static Context appContext;
    static AudioServiceReceiver audioReceiver;
    private Runnable pendingAction;
	boolean enabled = true;
	protected abstract int currentState();
	protected abstract boolean shouldShow(Activity activity);
	private void runPendingAction()
	{
		if (pendingAction != null)
		{
			pendingAction.run();
			pendingAction = null;
		}
	}
    public final boolean show(Runnable action) 
    {
    	this.pendingAction = action;
        if (this.currentState() == AdState.BEFORE_SHOW)
        {
        	runPendingAction();
    		AdLoader.onInterstitialFinished();
        }
    	boolean shown = tryShow();
        // A failed show runs the action at once whatever the state; with AFTER_CLOSE and no ad
        // ready, the action still runs now. For BEFORE_SHOW it has already run and is skipped.
        if (!shown || (this.currentState() == AdState.AFTER_SHOW))
        {
        	runPendingAction();
        	AdLoader.onInterstitialFinished();
        }
        return shown;
    }
    protected void onShown(Activity activity)
    {
    	//Nothing yet
    }
    
	protected abstract boolean isReady();
	protected abstract boolean tryShow();
	
	protected final void finishIfDone()
	{
		if ((this.currentState() == AdState.AFTER_CLOSE) || (this.currentState() == AdState.ANY_EVENT))
		{
			runPendingAction();
		}
		// AdLoader is notified in every case, even when the state keeps the action waiting.
		AdLoader.onInterstitialFinished();
	}
	protected final void finishIfFailed()
	{
		if (this.currentState() == AdState.ANY_EVENT)
		{
			runPendingAction();
		}
		AdLoader.onInterstitialFinished();
	}

    public static class AudioServiceReceiver extends BroadcastReceiver 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            if (intent != null)
            {
            	String action = intent.getAction();
            	if ("".equals(action))
                {
            		String stateRaw = intent.getStringExtra("");
            		AudioPlayer.PlaybackState state = AudioPlayer.PlaybackState.valueOf(stateRaw);
            		switch (state)
            		{
            			case Paused:
            				if (audioPaused)
            				{
            					currentAudio = (AudioItem) intent.getParcelableExtra("");
            					audioPaused = false;
            				}
            				break;
            			default: break;
            		}
            	}
            }
        }
    }
}
