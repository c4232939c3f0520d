/*
 * Parses an events response on AsyncTask's background thread, then passes the resulting list to
 * the controller's processEvents on the main thread. This keeps JSON parsing off the UI thread
 * while the geofence list updates happen there.
 */
package com.obvefen.core.geofence;

import android.os.AsyncTask;

import com.obvefen.api.geofence.data.GeofenceEvent;
import com.obvefen.network.ApiResponse;

import java.util.List;

/**
 * EventsFetchTask
 * <p/>
 * An asynchronous task that reads response and generates events list in background thread
 *
 */
class EventsFetchTask extends AsyncTask<ApiResponse, Integer, List<GeofenceEvent>> {

    final GeofenceController manager;

    EventsFetchTask(GeofenceController manager) {
        this.manager = manager;
    }

    protected List<GeofenceEvent> doInBackground(ApiResponse... params) {
        // Only the first argument is used; calling execute with no response throws
        // ArrayIndexOutOfBoundsException here.
        return manager.parseEvents(params[0]);
    }

    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    protected void onPostExecute(List<GeofenceEvent> events) {
        manager.processEvents(events);
    }
}
