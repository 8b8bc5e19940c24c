package com.rensavex.android.signin;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensavex.android.R;

/**
 * Activity that slides one layout with an animation loaded from resources and keeps repeating it.
 */
public class Animation extends Activity implements android.view.animation.Animation.AnimationListener {

	private LinearLayout animateRight;
	private android.view.animation.Animation animation1;
	private ImageView image ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categoryselect_image_animate_right);
		
		animateRight = (LinearLayout) findViewById(R.id.animateRight); // get the layout to animate
		
		animation1 = AnimationUtils.loadAnimation(this, R.layout.animate_right);//load the animation
		
		animation1.setRepeatMode(android.view.animation.Animation.RESTART);//each cycle starts again from the beginning
		// With an infinite repeat count the animation never ends on its own, so onAnimationEnd is
		// not reached.
		animation1.setRepeatCount(ValueAnimator.INFINITE);//set the repeat count to Infinite
		animation1.setFillAfter(true);//animated view remains in the state where animation has ended
		animation1.setStartOffset(0);//no delay befor start
		// This overrides any duration set in the loaded resource, so each cycle lasts 8000 ms.
		animation1.setDuration(8000);//set the duration to 8000ms
		
        animateRight.startAnimation(animation1);//start the animation
	}

	@Override
	public void onAnimationStart(android.view.animation.Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(android.view.animation.Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(android.view.animation.Animation animation) {
		image.setVisibility(View.VISIBLE);//show the image
	}

}
