/*
 * Hosts the ObveFen earn portal. onCreateView detaches the previously inflated view, held in a
 * static field shared by all instances, then inflates fragment_earn. onViewCreated, while the
 * application is active, replaces R.id.earn with a new portal fragment through the activity's
 * fragment manager, then requests focus.
 */
package com.garrilin.cricketrewards.view.earn;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.util.AppPreferences;
import com.garrilin.cricketrewards.view.generic.MPApplication;
import com.obvefen.api.ObveFen.ActivityType;
import com.obvefen.api.ext.ObveFenFragment;

public class EarnFragment extends Fragment {
	private static View earnView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/*
		 * If we have an existing earnView, remove it from its parent.
		 */
		if (null != earnView) {
			ViewGroup parent = (ViewGroup) earnView.getParent();
			// A view can have only one parent; if the inflate below fails, this old view is
			// returned again, so it must be detached first.
			if (null != parent) parent.removeView(earnView);
		}
		
		try {
			// attachToRoot is false because the fragment framework adds the returned view to the
			// container itself.
			earnView = inflater.inflate(R.layout.fragment_earn, container, false);
		} catch (InflateException e) {
			AppPreferences.log("Error: cannot inflate Earn fragment");
		}
		
		return earnView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The ObveFen earn fragment goes into R.id.earn only while the application reports
		// active.
		if (MPApplication.getInstance().isActive()) {
			ObveFenFragment earnPortal = ObveFenFragment.newInstance(ActivityType.EARN);
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.earn, earnPortal).commit();
		}
		
		view.requestFocus();
	}
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
	}

	@Override
	public void onDetach() {
	    super.onDetach();
	}
	
	@Override
	public void onDestroyView () {
	    super.onDestroyView();
	}
}
