package com.rensavex.android.signin;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layout that holds the category ViewPager, its first child.
 */
public class PagerContainer extends FrameLayout {

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPager getViewPager() {
		return (ViewPager) getChildAt(0);
	}
}
