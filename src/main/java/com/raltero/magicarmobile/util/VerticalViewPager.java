/*
 * Turns the standard horizontal ViewPager into a vertical one. Touch coordinates are swapped so
 * that vertical drags drive the base pager's horizontal paging logic. A page transformer cancels
 * the horizontal slide and moves pages along Y instead, and overscroll effects are disabled.
 */
package com.raltero.magicarmobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {
	
	  public VerticalViewPager(Context context) {
	        super(context);
	        init();
	    }

	    public VerticalViewPager(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        init();
	    }

	    private void init() {
            setPageTransformer(true, new VerticalPageTransformer());
	        setOverScrollMode(OVER_SCROLL_NEVER);
	    }

	    /**
	     * PageTransformer that handles the animation for the Vertical View pager.
	     */
	    private class VerticalPageTransformer implements PageTransformer {
            @Override
            public void transformPage(View view, float position) {

                // Position is the page's offset in pages from the current one, and pages more than
                // one away are hidden. For example, at 0.5 on a 1080x200 page, translationX -540
                // cancels the slide and translationY 100 moves the page half its height down.
                if (position < -1) {
                    view.setAlpha(0);

                } else if (position <= 1) {
                    view.setAlpha(1);

                    // Counteract the default slide transition
                    view.setTranslationX(view.getWidth() * -position);

                    //set Y position to swipe in from top
                    float yPosition = position * view.getHeight();
                    view.setTranslationY(yPosition);

                } else {
                    view.setAlpha(0);
                }
            }
        }

	    /**
	     * The coordinates are rescaled as well as swapped, so a point keeps its relative place. In
	     * a 200x800 view, (50, 400) becomes (100, 200), and swapping again restores (50, 400).
	     */
	    private MotionEvent swapXY(MotionEvent ev) {
	        float width = getWidth();
	        float height = getHeight();

	        float newX = (ev.getY() / height) * width;
	        float newY = (ev.getX() / width) * height;

	        ev.setLocation(newX, newY);

	        return ev;
	    }

	    @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
	        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
	        // The second swap restores the original coordinates on the same event object, so
	        // children still receive unswapped positions.
	        swapXY(ev);
	        return intercepted;
	    }

	    @Override
	    public boolean onTouchEvent(MotionEvent ev) {
	        return super.onTouchEvent(swapXY(ev));
	    }
}
