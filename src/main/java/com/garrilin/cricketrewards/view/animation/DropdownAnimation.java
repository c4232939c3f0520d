/*
 * Top-aligned banner that drops into a container with a message and rises away after a timeout.
 * showMessage sets the text, adds this view to the container with the params from the constructor,
 * plays scale_down and starts a timer with this view as its listener. onTimeout plays scale_up
 * with a ScaleUpListener attached, then cancels the timer.
 */
package com.garrilin.cricketrewards.view.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.util.CountdownTimer;
import com.garrilin.cricketrewards.util.TimeoutListener;
import com.garrilin.cricketrewards.util.TimerFactory;

public class DropdownAnimation extends RelativeLayout implements TimeoutListener {
	ViewGroup container;
	TextView label;
	private CountdownTimer timer;
	
	public DropdownAnimation(Context context) {
		super(context);
		// Full width, with the height fixed to onboarding_error_height and pinned to the parent's
		// top; both constructors set the same params.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.onboarding_error_height));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		setLayoutParams(layoutParams);
	}

	public DropdownAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.onboarding_error_height));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		setLayoutParams(layoutParams);
	}
	
	public void showMessage(ViewGroup container, String message) {
		this.container = container;
		// Looked up inside this view, so it must already contain dropdown_animation_text;
		// otherwise label is null and setText throws.
		label = (TextView) this.findViewById(R.id.dropdown_animation_text);
		label.setText(message);
		showAndStartTimer();
	}
	
	public void showAndStartTimer() {
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		// This view must not already have a parent, or addView throws IllegalStateException;
		// calling showMessage again without removing the view fails here.
		container.addView(this, layoutParams);
		this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale_down));
		
		timer = TimerFactory.create(this, 3000);
		timer.start();
	}
	
	public void animateScaleUp(boolean toggle) {
		// With false, nothing happens.
		if (toggle) {
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up);
			startAnimation(anim);
			anim.setAnimationListener(new ScaleUpListener(this));
		}
	}

	@Override
	public void onTimeout() {
		animateScaleUp(true);
		timer.cancel();
	}
}
