/*
 * FrameLayout that turns off child clipping when it is built from XML, and gives the ViewPager as
 * its first child.
 */
package com.rensavex.android.signin;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layout that holds the category ViewPager, its first child. It does not clip its children, so
 * the pager's neighbouring pages can draw beside the current one.
 */
public class PagerContainer extends FrameLayout {

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	public ViewPager getViewPager() {
		// The first child must be a ViewPager or the cast throws; with no children getChildAt
		// gives null, and so does this method.
		return (ViewPager) getChildAt(0);
	}
}
