package com.selmeria.wsj;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that takes no touch while isSwipingEnabled is false (the story page is full screen).
 */
public class CustomViewPager extends ViewPager {

	public static boolean isSwipingEnabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isSwipingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isSwipingEnabled && super.onInterceptTouchEvent(event);
	}

}
