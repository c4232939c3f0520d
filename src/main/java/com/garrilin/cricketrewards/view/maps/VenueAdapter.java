/*
 * An ArrayAdapter that inflates item_venue for each row and fills in the venue's name and
 * formatted distance. MapFragment fills it through clear and addAll.
 */
package com.garrilin.cricketrewards.view.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.model.venue.Venue;
import com.garrilin.cricketrewards.util.AppPreferences;

/**
 * One row per venue: its name and its distance in miles.
 */
class VenueAdapter extends ArrayAdapter<Venue> {
	
	VenueAdapter(Context context) {
		// The layout id given to super goes unused for rows, since getView inflates item_venue
		// itself.
		super(context, R.layout.item_venue);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list offers one. Inflating with parent and false takes
		// layout params from the list without adding the row to it.
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.item_venue, parent, false);
		Venue venue = getItem(position);
		
		((TextView) view.findViewById(R.id.venue_name)).setText(venue.getName());
		((TextView) view.findViewById(R.id.venue_distance)).setText(AppPreferences.formatMiles(String.valueOf(venue.getDistance())));
		
		// The recycled or new row is returned with both texts overwritten, so no stale venue
		// shows.
		return view;
	}
}
