/*
 * onCreateView builds the list over a VenueAdapter. onStart registers this fragment as
 * CheckInManager's venues listener and fills the list at once, and onStop clears the listener.
 * Each onVenuesChanged empties the adapter, refills it from the manager's venue map, and toggles
 * the empty text. A tap opens a CheckInDialogFragment for the tapped venue's id unless one is
 * already open.
 */
package com.garrilin.cricketrewards.view.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.managers.CheckInManager;
import com.garrilin.cricketrewards.model.venue.Venue;

/**
 * The check-in page: the venues CheckInManager holds, nearest first, kept current while the page is
 * started. A tapped venue opens its check-in dialog.
 */
public class MapFragment extends Fragment implements CheckInManager.VenuesListener, AdapterView.OnItemClickListener {
	private VenueAdapter adapter;
	private TextView emptyText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map, container, false);
		
		adapter = new VenueAdapter(getActivity());
		emptyText = (TextView) view.findViewById(R.id.map_empty_text);
		ListView venueList = (ListView) view.findViewById(R.id.map_venue_list);
		venueList.setAdapter(adapter);
		venueList.setOnItemClickListener(this);
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registering in onStart means the view and adapter from onCreateView already exist. The
		// immediate onVenuesChanged picks up changes made while the page was stopped.
		CheckInManager.getInstance().setVenuesListener(this);
		onVenuesChanged();
	}
	
	@Override
	public void onStop() {
		// The listener is cleared before super.onStop, so the manager does not call into a stopped
		// page whose list is off screen.
		CheckInManager.getInstance().setVenuesListener(null);
		super.onStop();
	}
	
	@Override
	public void onVenuesChanged() {
		// The list is rebuilt whole rather than updated row by row, in the order the map's
		// values() gives.
		adapter.clear();
		adapter.addAll(CheckInManager.getInstance().getVenues().values());
		// This is checked after the refill, so an empty map shows the text and the first venues
		// hide it again.
		emptyText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The activity's manager is used, not this fragment's, because that is where MainActivity
		// looks for the dialog by tag.
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Venue venue = adapter.getItem(position);
		
		// One check-in dialog at a time: MainActivity finds it by this tag to hand it the result.
		if (fragmentManager.findFragmentByTag("check_in_dialog") == null)
			CheckInDialogFragment.newInstance(venue.getId()).show(fragmentManager, "check_in_dialog");
	}
}
