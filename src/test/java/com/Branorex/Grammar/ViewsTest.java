/*
 * Checks the custom views under the launcher screen: how the layout nests, how NestedScrollWebView
 * offers drags to a nested-scrolling parent, where ScrimInsetsFrameLayout paints its scrim over
 * system insets, and how MaxTextureSizeLinearLayout records texture limits. Each test gets a
 * freshly launched launcher through the activity field, and tests that need a view tree of their
 * own build it on that activity.
 */
package com.Branorex.Grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	/**
	 * JUnit makes a new instance for each test, so each test launches its own screen.
	 */
	final Html50172 activity = ScreensTest.launch(Html50172.class, null);

	@Test
	public void layoutHoldsTheScreensViews() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The layout's root frame; its single child is the column holding toolbar, web view and ad
		// area, in that order.
		ScrimInsetsFrameLayout frame = (ScrimInsetsFrameLayout) content.getChildAt(0);
		MaxTextureSizeLinearLayout column = (MaxTextureSizeLinearLayout) frame.getChildAt(0);
		assertEquals(1, frame.getChildCount());
		assertEquals(3, column.getChildCount());
		assertTrue(column.getChildAt(0) instanceof Toolbar);
		assertTrue(activity.findViewById(R.id.webView1) instanceof NestedScrollWebView);
		assertEquals(column.getChildAt(1), activity.findViewById(R.id.webView1));
		assertEquals(column.getChildAt(2), (LinearLayout) activity.findViewById(R.id.contentAdLayout));
	}

	/** A parent that takes nested vertical scrolls and records the calls it gets. */
	static class ScrollingParent extends FrameLayout {
		final List<String> calls = new ArrayList<>();

		ScrollingParent(Context context) {
			super(context);
		}

		@Override
		public boolean onStartNestedScroll(View child, View target, int axes) {
			calls.add("start");
			// Accepts only vertical scrolls, so horizontal drags are not passed to it.
			return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
		}

		@Override
		public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
			// Records dy so the test can check the distance offered before the view scrolls
			// itself.
			calls.add("pre-scroll " + dy);
		}

		@Override
		public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
			calls.add("scroll");
		}

		@Override
		public void onStopNestedScroll(View target) {
			calls.add("stop");
		}
	}

	static MotionEvent touch(int action, float y) {
		// x stays at 10 and only y varies; meta state 0.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
	}

	@Test
	public void verticalDragIsOfferedToTheNestedScrollingParent() {
		ScrollingParent parent = new ScrollingParent(activity);
		NestedScrollWebView webView = new NestedScrollWebView(activity);
		parent.addView(webView);
		webView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		// ACTION_DOWN starts the nested scroll, so the parent is found at once.
		assertTrue(webView.hasNestedScrollingParent());
		webView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 70));
		webView.onTouchEvent(touch(MotionEvent.ACTION_UP, 70));
		// Moving from 100 to 70 gives dy 30, the last y minus the new y, which goes to pre-scroll
		// and then scroll; UP ends it with stop.
		assertEquals(List.of("start", "pre-scroll 30", "scroll", "stop"), parent.calls);
		// UP ends the nested scroll and lets go of the parent.
		assertFalse(webView.hasNestedScrollingParent());
	}

	@Test
	public void dragAfterTheParentTookPartLeavesTheCallersEventAlone() {
		ScrollingParent parent = new ScrollingParent(activity) {
			@Override
			public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
				// Takes 10 of the drag and moves the view up by as much.
				consumed[1] = 10;
				target.offsetTopAndBottom(-10);
			}
		};
		NestedScrollWebView webView = new NestedScrollWebView(activity);
		parent.addView(webView);
		// Attached, so the move shows in the view's place in the window.
		activity.setContentView(parent);
		webView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		webView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 70));
		MotionEvent move = touch(MotionEvent.ACTION_MOVE, 50);
		webView.onTouchEvent(move);
		// The parent moved the view by 10 during the drag, yet the caller's event still reads 50
		// afterwards.
		assertEquals(50, move.getY(), 0);
	}

	@Test
	public void scrimIsPaintedOverTheInsets() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		ScrimInsetsFrameLayout frame = (ScrimInsetsFrameLayout) content.getChildAt(0);
		// A 100 by 200 size gives the scrim strips known edges.
		frame.layout(0, 0, 100, 200);
		// Before any insets arrive the frame skips drawing.
		assertTrue(frame.willNotDraw());
		// Insets are left 1, top 2, right 3 and bottom 4.
		frame.fitSystemWindows(new Rect(1, 2, 3, 4));
		assertFalse(frame.willNotDraw());
		List<Rect> strips = new ArrayList<>();
		frame.draw(new Canvas() {
			@Override
			public void drawRect(Rect rect, Paint paint) {
				// Keeps only rectangles in the scrim colour and ignores other drawing.
				if (paint.getColor() == 0x44000000) {
					strips.add(new Rect(rect));
				}
			}
		});
		// Top strip runs full width down to 2, bottom strip from 200-4=196, left strip is 1 wide
		// and right strip starts at 100-3=97; both side strips span 2 to 196.
		assertEquals(List.of(new Rect(0, 0, 100, 2), new Rect(0, 196, 100, 200), new Rect(0, 2, 1, 196), new Rect(97, 2, 100, 196)), strips);
	}

	/** A canvas that reports whether it is hardware-accelerated and a bitmap limit. */
	static Canvas canvas(boolean hardware, int limit) {
		return new Canvas() {
			@Override
			public boolean isHardwareAccelerated() {
				return hardware;
			}

			@Override
			public int getMaximumBitmapWidth() {
				return limit;
			}

			@Override
			public int getMaximumBitmapHeight() {
				// Height is one more than width so the test can tell which limit went into which
				// field.
				return limit + 1;
			}
		};
	}

	@Test
	public void hardwareDrawRecordsTextureLimitsOnce() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		MaxTextureSizeLinearLayout column = (MaxTextureSizeLinearLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		// The limits are static, so they are reset to keep an earlier draw from deciding the
		// result.
		TextureLimits.maxWidth = 0;
		TextureLimits.maxHeight = 0;
		// A software canvas records nothing.
		column.onDraw(canvas(false, 100));
		assertEquals(0, TextureLimits.maxWidth);
		column.onDraw(canvas(true, 4096));
		assertEquals(4096, TextureLimits.maxWidth);
		assertEquals(4097, TextureLimits.maxHeight);
		// Once the limits are recorded the column stops drawing, so they are taken only once.
		assertTrue(column.willNotDraw());
	}
}
