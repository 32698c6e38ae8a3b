/*
 * Supplies the pages of a vertical, looping pager of remote-control buttons and turns touches on
 * those pages into calls on the shared tabRemote. Eighteen ImageViews are built from three copies
 * of six button images. Each view's id is a base value plus its position, and the touch listener
 * picks the button from that id. At the ends, the scroll callbacks jump without animation to a
 * matching page in another copy, so the list seems endless, and they store the scrolled position
 * in the "profile" preferences. Page selection and scroll state changes reset the remote's
 * progress and pressed background, so no press survives a swipe.
 */
package com.raltero.magicarmobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.tab.tabRemote;

/**
 * The looping jumps live in the listener callbacks, so they happen only if this same instance is
 * also registered as the pager's page change listener.
 */
public class RightPageViewAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	Context context;
	VerticalViewPager mRightViewPager;
	tabRemote mTapRemote;
	/**
	 * The "profile" preferences receive the scrolled position under right_btn_idx, and the lock
	 * button reads its isShare flag from them.
	 */
	private SharedPreferences prefs;
	private Vibrator vibe; 
	
	public RightPageViewAdapter(Context context, VerticalViewPager rightViewPager, tabRemote TapRemote){
	  this.context=context;
	  this.mRightViewPager = rightViewPager;
	  this.mTapRemote = TapRemote;
	  prefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
	  vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    }
	
	/**
	 * Page count, which must equal drawableImgs.length (18), because instantiateItem indexes that
	 * array by position.
	 */
	int pos = 18;
	
	@Override
	public int getCount()
	{
	  return pos;  
	}
	/**
	 * Base for the view ids. Page n gets id + n, so the touch listener can recover the position,
	 * and from it the button, through v.getId().
	 */
	int id = 54842782;
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
	  // A fresh bitmap is decoded for every page that is instantiated. The tag holds the position
	  // and the id encodes it; for example, position 7 gets id + 7, which the listener treats as
	  // the lock button.
	  ImageView img = new ImageView(context);
	  Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawableImgs[position]);     
	  img.setTag(position);
	  img.setImageBitmap(bmp);
	  img.setScaleType(ImageView.ScaleType.CENTER_CROP);
	  img.setId(id+position);
	  img.setOnTouchListener(pagerTouch);  
	  container.addView(img,0);
	  return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((ImageView) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
	  // instantiateItem returns the ImageView itself as the page key, so an identity comparison is
	  // enough.
	  return view == object;
	}

	/**
	 * This runs repeatedly while a drag or settle is in progress. Positions 0 and 12 show the same
	 * image, as do 17 and 5, so the jump swaps in an identical page away from the edge; for
	 * example, reaching 17 (siren) lands on 5 (siren).
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Jump back into the middle copy when reaching either end so the pager loops
		if(position == 0)
			mRightViewPager.setCurrentItem(12, false);
		if(position == 17)
			mRightViewPager.setCurrentItem(5, false);

		// The reported position is saved under right_btn_idx on every scroll callback. apply()
		// writes to disk in the background, so these frequent calls do not block the UI thread.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("right_btn_idx", position);
		editor.apply();
		
	}

	/**
	 * When a new page settles, whatever the previous button started is cancelled: a 10 ms
	 * vibration, the seekbar set back to 0 without animation, the progress stopped and the remote
	 * action released.
	 */
	@Override
	public void onPageSelected(int position) {             
		vibe.vibrate(10); 
		mTapRemote.setSeekbarValue(0, false);
		mTapRemote.stopProgressBar();
		mTapRemote.actionUp();

         mRightViewPager.invalidate();
	}

	/**
	 * Every scroll state change clears the pressed background and releases the action, so a drag
	 * that starts on a button cancels its press. State 0 is ViewPager.SCROLL_STATE_IDLE, so the
	 * end-page jump here happens only after scrolling has stopped. It acts as a second check
	 * beside the jump in onPageScrolled.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {		
		mTapRemote.setRightButtonBackground(false);
		mTapRemote.actionUp();
		
		   if (mRightViewPager.getCurrentItem() == 0 && state == 0){          
			   mRightViewPager.setCurrentItem(12, false);
	            mRightViewPager.findViewWithTag(mRightViewPager.getCurrentItem());
	            mRightViewPager.invalidate();
	        }
	        
		   if (mRightViewPager.getCurrentItem() == 17 && state == 0){          
			   mRightViewPager.setCurrentItem(5, false);
	            mRightViewPager.findViewWithTag(mRightViewPager.getCurrentItem());
	            mRightViewPager.invalidate();
	        }
	}
	
	/**
	 * True while the current press may still fire. ACTION_DOWN sets it; leaving the button area
	 * clears it, and so does any in-bounds move for the buttons that act immediately.
	 */
	private boolean mBexcuteFlag = true;
	private long mDownTime;
	// The six remote buttons repeated three times so the pager can wrap around
	private final int[] drawableImgs = { R.drawable.remote_aux1_btn,
			  R.drawable.remote_lock_btn,
			  R.drawable.remote_trunk_btn,
			  R.drawable.remote_aux2_btn,
			  R.drawable.remote_unlock_btn,
			  R.drawable.remote_siren_btn,
			  
			  R.drawable.remote_aux1_btn,
			  R.drawable.remote_lock_btn,
			  R.drawable.remote_trunk_btn,
			  R.drawable.remote_aux2_btn,
			  R.drawable.remote_unlock_btn,
			  R.drawable.remote_siren_btn,
			  
			  R.drawable.remote_aux1_btn,
			  R.drawable.remote_lock_btn,
			  R.drawable.remote_trunk_btn,
			  R.drawable.remote_aux2_btn,
			  R.drawable.remote_unlock_btn,
			  R.drawable.remote_siren_btn};
	
	/**
	 * One listener is shared by all 18 pages. It identifies the button by position: 1/7/13 show
	 * lock, 4/10/16 unlock, 0/6/12 aux1, 3/9/15 aux2, 2/8/14 trunk and 5/11/17 siren, and
	 * whatToChoose is set to 2 through 7 in that order. Lock and unlock only prepare on
	 * ACTION_DOWN and fire on ACTION_UP; the other four call actionDown on ACTION_DOWN and
	 * actionUp on ACTION_UP.
	 */
	View.OnTouchListener pagerTouch = new View.OnTouchListener()
	{
		
		    @Override
	        public boolean onTouch(View v, MotionEvent event) {
		    	// This is the horizontal position in the touched view's own coordinates. A value
		    	// below 0 or above 240 is treated as the finger having left the button.
		    	int x =(int)  event.getX();
		    	
				
				if (v.getId() == id + 1 || v.getId() == id + 7 || v.getId() == id + 13) {

						// On ACTION_DOWN, lock only starts the seekbar at 100 with animation and
						// sets the loading text, skipping the text when isShare is true. The
						// command itself waits for release.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							mTapRemote.setRightButtonBackground(true);
							mTapRemote.whatToChoose = 2;
							mBexcuteFlag = true;
							mTapRemote.setSeekbarValue(100, true);
							
							if(!prefs.getBoolean("isShare", false)){
								mTapRemote.loadingStr.setText(context.getResources().getString(R.string.loadingStr3));	
							}
						}
						else if (event.getAction() == MotionEvent.ACTION_UP) {
							mTapRemote.setRightButtonBackground(false);
							 // If the finger stayed inside, release fires actionDown with
							 // isBeforeArm true; otherwise the press is cancelled and the seekbar
							 // is reset to 0.
							 if (mBexcuteFlag) {
								 mTapRemote.isBeforeArm = true;
								 mTapRemote.actionDown();
							 }	
							 else{
								  mTapRemote.actionUp();
								  mTapRemote.setSeekbarValue(0, false);
								  mTapRemote.stopProgressBar();
							 }
						}
						else if ((event.getAction() == MotionEvent.ACTION_MOVE))
						{
							// Sliding outside the button cancels the press and clears
							// mBexcuteFlag, so the later ACTION_UP takes the cancel branch.
							// Returning false leaves the event unconsumed by this listener.
							if ((x > 240) || (x < 0)) {
								mTapRemote.setRightButtonBackground(false);
								mBexcuteFlag = false;
								mTapRemote.actionUp();

							    mTapRemote.setSeekbarValue(0, false);
								mTapRemote.stopProgressBar();
								return false;
							}
						}
	
						
				}
				else if (v.getId() == id + 4 || v.getId() == id + 10 || v.getId() == id + 16) {
						
						// Unlock follows the same press-and-release flow as lock, but it always
						// sets the loading text and fires with isBeforeArm false.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
								mTapRemote.setRightButtonBackground(true);
								mTapRemote.whatToChoose = 3;
								
								mBexcuteFlag = true;

								mTapRemote.setSeekbarValue(100, true);
								mTapRemote.loadingStr.setText(context.getResources().getString(R.string.loadingStr3));	
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mTapRemote.setRightButtonBackground(false);
							 if (mBexcuteFlag) {
								 mTapRemote.isBeforeArm = false;
								 mTapRemote.actionDown();
							 }	
							 else{
								  mTapRemote.actionUp();
								  mTapRemote.setSeekbarValue(0, false);
								  mTapRemote.stopProgressBar();
							 }
						}
						else if ((event.getAction() == MotionEvent.ACTION_MOVE))
						{
							if ((x > 240) || (x < 0)) {
								mTapRemote.setRightButtonBackground(false);
								mBexcuteFlag = false;
								mTapRemote.actionUp();

							    mTapRemote.setSeekbarValue(0, false);
								mTapRemote.stopProgressBar();
								return false;
							}
						}
					
				}
					
				else if (v.getId() == id + 0 || v.getId() == id + 6 || v.getId() == id + 12) {
		    		  
					// Aux1 acts immediately through actionDown, and its ACTION_UP always releases,
					// whatever mBexcuteFlag holds.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
							mBexcuteFlag = true;

							mDownTime = System.currentTimeMillis();
							mTapRemote.setRightButtonBackground(true);
							mTapRemote.whatToChoose = 4;							
							mTapRemote.loadingStr.setText(context.getResources().getString(R.string.loadingStr3));	
							mTapRemote.actionDown();
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						mTapRemote.setRightButtonBackground(false);
					     mTapRemote.actionUp();
						 mTapRemote.stopProgressBar();
						 mTapRemote.setSeekbarValue(0, false);
						 mTapRemote.stopProgressBar();
					}
					
					else if ((event.getAction() == MotionEvent.ACTION_MOVE))
						{
							if ((x > 240) || (x < 0)) {
								mTapRemote.setRightButtonBackground(false);
								mTapRemote.actionUp();
								mTapRemote.stopProgressBar();
								
							    mTapRemote.setSeekbarValue(0, false);
								mTapRemote.stopProgressBar();
								return false;
							}
							else
							{
								// The first in-bounds move clears mBexcuteFlag and isBeforeArm.
								// Every move here returns false, so this listener does not consume
								// it.
								if (mBexcuteFlag) {
								    mBexcuteFlag = false;
								    mTapRemote.isBeforeArm = false;
								}
								return false;
							}
						}

		      }
		    	  
		    	else if (v.getId() == id + 3 || v.getId() == id + 9 || v.getId() == id + 15) {
		    		  
						// Aux2 uses the same immediate press as aux1, with whatToChoose 5.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
								mDownTime = System.currentTimeMillis();
								mTapRemote.setRightButtonBackground(true);
								mTapRemote.whatToChoose = 5;
								mBexcuteFlag = true;
								
								mTapRemote.loadingStr.setText(context.getResources().getString(R.string.loadingStr3));	
								mTapRemote.actionDown();
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mTapRemote.setRightButtonBackground(false);
						     mTapRemote.actionUp();
							 mTapRemote.stopProgressBar();
							 mTapRemote.setSeekbarValue(0, false);
							 mTapRemote.stopProgressBar();
						}
						else if ((event.getAction() == MotionEvent.ACTION_MOVE))
						{
							if ((x > 240) || (x < 0)) {
								mTapRemote.setRightButtonBackground(false);
								mBexcuteFlag = false;
								mTapRemote.actionUp();
								mTapRemote.stopProgressBar();
								
							    mTapRemote.setSeekbarValue(0, false);
								mTapRemote.stopProgressBar();
								return false;
							}
							else
							{
								if (mBexcuteFlag) {
								    mBexcuteFlag = false;
								    mTapRemote.isBeforeArm = false;
								}
								return false;
							}
						}
		    	  }
		    	
		    	else if (v.getId() == id + 2 || v.getId() == id + 8 || v.getId() == id + 14) {
		    		  
						// Trunk uses the same immediate press with whatToChoose 6, and its move
						// branch also logs each event and the flag.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
								mBexcuteFlag = true;

								mDownTime = System.currentTimeMillis();
								mTapRemote.setRightButtonBackground(true);
								mTapRemote.whatToChoose = 6;
								
								mTapRemote.loadingStr.setText(context.getResources().getString(R.string.loadingStr3));	
								mTapRemote.actionDown();
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							mTapRemote.setRightButtonBackground(false);
						     mTapRemote.actionUp();
							 mTapRemote.stopProgressBar();
							 mTapRemote.setSeekbarValue(0, false);
							 mTapRemote.stopProgressBar();
						}
						else if ((event.getAction() == MotionEvent.ACTION_MOVE))
						{
							Log.d("pager","ACTION_MOVE");
							if ((x > 240) || (x < 0)) {
								mTapRemote.setRightButtonBackground(false);
								mTapRemote.actionUp();
								mTapRemote.stopProgressBar();
								
							    mTapRemote.setSeekbarValue(0, false);
								mTapRemote.stopProgressBar();
								return false;
							}
							else
							{
								Log.d("pager","mBexcuteFlag  "+mBexcuteFlag);
								if (mBexcuteFlag) {
								    mBexcuteFlag = false;
								    mTapRemote.isBeforeArm = false;
								}
								return false;
							}
						}
		    	  }
		    	
		    	else if (v.getId() == id + 5 || v.getId() == id + 11 || v.getId() == id + 17) {
		    		      // Siren uses the same immediate press with whatToChoose 7.
		    		      if(event.getAction() == MotionEvent.ACTION_DOWN)
		    		      {
		    		    	  mDownTime = System.currentTimeMillis();
		  						
		  						mTapRemote.setRightButtonBackground(true);
		  						mTapRemote.whatToChoose = 7;
		  						
		  						mBexcuteFlag = true;
		  						mTapRemote.loadingStr.setText(context.getResources().getString(R.string.loadingStr3));	
		  						mTapRemote.actionDown();
		  						 
		    		      }
		    		      else if(event.getAction() == MotionEvent.ACTION_UP){
		    		    	      mTapRemote.setRightButtonBackground(false);
		    					     mTapRemote.actionUp();
		    						 mTapRemote.stopProgressBar();
		    						 mTapRemote.setSeekbarValue(0, false);
		    						 mTapRemote.stopProgressBar();
		    		    	    
		    		      }
								else if ((event.getAction() == MotionEvent.ACTION_MOVE))
								{
									if ((x > 240) || (x < 0)) {
										mTapRemote.setRightButtonBackground(false);
										mBexcuteFlag = false;
										mTapRemote.actionUp();
										mTapRemote.stopProgressBar();
										
									    mTapRemote.setSeekbarValue(0, false);
										mTapRemote.stopProgressBar();
										return false;
									}
									else
									{
										if (mBexcuteFlag) {
										    mBexcuteFlag = false;
										    mTapRemote.isBeforeArm = false;
										}
										return false;
									}
								}
		    	  }
		    	// Events that did not return earlier are reported as consumed. Consuming
		    	// ACTION_DOWN is what keeps this view receiving the rest of the gesture.
		    	return true;
		    	
		        }
	};
	
	public void setValet(boolean valet) {
        
        
	}

}
