/*
 * A ViewPager that handles its own touch events but catches IllegalArgumentException thrown by the
 * parent class. It logs the error and reports the event as not handled. Once disablePaging has
 * been called, neither method hands touches to the pager, so swiping stops.
 */
package com.ralretro.allgpstools.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerFixed(Context context) {
		super(context);
	}
	boolean isPagingDisabled= false;

	/**
	 * Nothing here switches paging back on.
	 */
	public void disablePaging(){
		isPagingDisabled=true;
	}




	@Override
	   public boolean onInterceptTouchEvent(MotionEvent event) {
	       // Returning false means the pager does not take the gesture from its children.
	       if(isPagingDisabled)return false;
	       try {
	           return super.onInterceptTouchEvent(event);
	       } catch (IllegalArgumentException ex) {
	           ex.printStackTrace();
	       }
	       return false;
	   }

	   @Override
	   public boolean onTouchEvent(MotionEvent event) {
		   // Returning false means the pager does not consume the touch, so no swipe starts.
		   if(isPagingDisabled)return false;

	       try {
	           return super.onTouchEvent(event);
	       } catch (IllegalArgumentException ex) {
	           ex.printStackTrace();
	       }
	       return false;
	   }

}
