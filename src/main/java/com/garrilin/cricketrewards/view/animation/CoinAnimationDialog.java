/*
 * Plays a one-shot coin animation in a transparent dialog, then dismisses it. Callers set the
 * start position with setOffset before the dialog shows. onCreateDialog builds a top-left window
 * around dialog_coin_animation. onResume applies the window mode, raises the coin by half its
 * width, translates it to the offset and starts coin_transition with this class as listener. When
 * the animation ends, the coin is hidden and dismissal is posted through DismissRunnable.
 */
package com.garrilin.cricketrewards.view.animation;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.util.DialogWindows;
import com.garrilin.cricketrewards.util.DrawableUtils;
import com.garrilin.cricketrewards.util.WindowMode;

public class CoinAnimationDialog extends DialogFragment implements View.OnClickListener, Animation.AnimationListener {
	int offsetX;
	int offsetY;
	
	WindowMode windowMode = WindowMode.FULL_SCREEN;
	private ImageView coinImage;
	
	@Override
	public Dialog onCreateDialog(Bundle savedState) {
		if (savedState != null) {
			// A dialog being recreated from saved state is closed instead of replaying the
			// animation.
			dismiss();
		}
		
		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_coin_animation, null);
		ColorDrawable dialogColor = new ColorDrawable(getResources().getColor(R.color.check_in_text));
		// Alpha 0 makes the window background fully transparent, whatever the colour.
		dialogColor.setAlpha(0);
		dialog.getWindow().setBackgroundDrawable(dialogColor);
		dialog.getWindow().setContentView(view);
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP | Gravity.START;
		dialog.setCanceledOnTouchOutside(true);
		
		coinImage = (ImageView) view.findViewById(R.id.dialog_coin_animation_src);
		
		return dialog;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DialogWindows.apply(getActivity(), getDialog(), windowMode);
		centerCoin();
		coinImage.setTranslationX(offsetX);
		coinImage.setTranslationY(offsetY);
		Animation coinAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.coin_transition);
		coinAnimation.setAnimationListener(this);
		coinImage.startAnimation(coinAnimation);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}
	
	private void centerCoin() {
		int coinWidth = DrawableUtils.getWidth(R.drawable.ic_transition_coin);
		DrawableUtils.preload(R.drawable.ic_transition_coin);
		// Moves the start up by half the coin drawable's width, e.g. width 80 and offsetY 500 give
		// 460; this runs on each onResume.
		offsetY -= coinWidth / 2;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	public void onAnimationEnd(Animation animation) {
		coinImage.setVisibility(View.GONE);
		
		// Posting lets this callback return before dismissal; DismissRunnable skips it when the
		// app is not active.
		new Handler().post(new DismissRunnable(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }
}
