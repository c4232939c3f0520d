/*
 * Click listener whose onClick does nothing, so any click sent to it is ignored.
 */
package com.garrilin.cricketrewards.util;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) { }
}
