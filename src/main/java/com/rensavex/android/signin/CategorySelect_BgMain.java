/*
 * Shows five rows of background images that slide sideways forever with no other interaction. Rows
 * 1, 3 and 5 share one TranslateAnimation moving from offset 0 to -3000px, and rows 2 and 4 share
 * another moving from -3000px back to 0, each lasting 40000 ms. When an animation ends, its
 * listener starts it again on the same rows, which keeps the loop going and keeps each group in
 * step. The animations are started before their listeners are attached; the listeners are in place
 * well before the first end fires 40 seconds later.
 */
package com.rensavex.android.signin;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensavex.android.R;

public class CategorySelect_BgMain extends Activity {

	private LinearLayout animateRight;
	private android.view.animation.Animation animation1;
	private ImageView image;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categoryselect_bgmain);
		
		LinearLayout ly = (LinearLayout)findViewById(R.id.animateRight);
		LinearLayout ly2 = (LinearLayout)findViewById(R.id.animateRight2);
		LinearLayout ly3 = (LinearLayout)findViewById(R.id.animateRow3);
		LinearLayout ly4 = (LinearLayout)findViewById(R.id.animateRow4);
		LinearLayout ly5 = (LinearLayout)findViewById(R.id.animateRow5);
		// fromX 0 to toX -3000 pixels with no vertical movement; the opposite animation below runs
		// the same path in reverse.
		TranslateAnimation animationLeftToRight = new TranslateAnimation(0,-3000,0,0);
		animationLeftToRight.setDuration(40000);
		TranslateAnimation animationRightToLeft = new TranslateAnimation(-3000,0,0,0);
		animationRightToLeft.setDuration(40000);
		ly.startAnimation(animationLeftToRight);
		ly2.startAnimation(animationRightToLeft);
	    ly3.startAnimation(animationLeftToRight); 
		ly4.startAnimation(animationRightToLeft); 
	    ly5.startAnimation(animationLeftToRight);
	   
	    animationLeftToRight.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
               
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
            	// Starting the ended animation again on rows 1, 3 and 5 restarts it from offset 0,
            	// so the slide never stops.
            	ly.startAnimation(animation);
            	ly3.startAnimation(animation);
        		ly5.startAnimation(animation);
            }
        });
        animationRightToLeft.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
            	// Rows 2 and 4 restart from offset -3000 in the same way.
            	ly2.startAnimation(animation);
            	ly4.startAnimation(animation);
            }
        });
	}

}
