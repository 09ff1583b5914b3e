/*
 * Gives every screen the same start-up and Up navigation. onCreate calls the subclass's
 * setContentView first, so the toolbar lookup finds the layout's view. It then makes that toolbar
 * the action bar and shows the Up arrow only when isParentReachable says so. A tap on Up starts
 * the parent screen by class name, as ParentHelper picks it, and finishes this one, so the parent
 * does not end up with this screen still under it.
 */
package com.Branorex.Grammar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the screens: sets the layout, turns its toolbar into the action bar and sends Up to the
 * parent screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/** Sets the screen's layout; onCreate calls it before the subclass looks up its views. */
	protected abstract void setContentView();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isParentReachable();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract String getActivityTypeForAnalytics();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled()) {
			// Must run after setContentView, since R.id.toolbar has to be in the view tree
			// already; once set, getSupportActionBar on the next line is non-null.
			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	protected void setToolbarTitle(int titleId) {
		ActionBar actionBar = getSupportActionBar();
		// Null when the toolbar is off, because onCreate installs an action bar only when
		// isToolbarEnabled holds.
		if (actionBar != null) {
			actionBar.setTitle(titleId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && isParentReachable()) {
			Intent intent = new Intent();
			// The parent is named by full class name, so the parent array must hold names such as
			// the one Html50172.class.getName() gives.
			intent.setClassName(this, ParentHelper.parentClassName(this));
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Finds the parent screen: the first class in the parent-class array other than the activity's
	 * own.
	 */
	public static class ParentHelper {
		static String parentClassName(Activity activity) {
			for (String className : ((AndromoActivity) activity).getParentClassNamesArray()) {
				// Skips the screen's own class, so an array that names this activity first still
				// yields the next entry; null when the array is empty or holds only this class.
				if (!className.equals(activity.getClass().getName())) {
					return className;
				}
			}
			return null;
		}

		public boolean isReachable(Activity activity, String theme) {
			return parentClassName(activity) != null;
		}
	}
}
