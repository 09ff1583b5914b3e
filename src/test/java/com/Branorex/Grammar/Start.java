/*
 * Finds the launcher through the package manager instead of naming a class, builds it with that
 * same intent, idles the main looper, then reads the toolbar, WebView and menu to print them.
 */
package com.Branorex.Grammar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity as the host does (create, start,
 * resume) and prints what the screen shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		// Null when the manifest declares no launcher, which then fails at getComponent below.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Unchecked cast: buildActivity needs the launcher's class as an Activity subclass.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs posted work so the page and menu are in place before anything is printed.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// Expects the launcher's layout to hold both toolbar and webView1, as both app screens do.
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		WebView webView = activity.findViewById(R.id.webView1);
		System.out.println("screen:  " + launcher.getName());
		System.out.println("title:   " + toolbar.getTitle());
		System.out.println("page:    " + shadowOf(webView).getLastLoadedUrl());
		Menu menu = toolbar.getMenu();
		// Prints item titles in menu order.
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("menu:    " + menu.getItem(i).getTitle());
		}
	}
}
