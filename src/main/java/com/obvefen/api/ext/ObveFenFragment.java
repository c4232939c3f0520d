package com.obvefen.api.ext;

import android.support.v4.app.Fragment;

import com.obvefen.api.ObveFen;

/**
 * SKELETON (contract only). A WebView page of the server's portal for one ActivityType.
 */
public class ObveFenFragment extends Fragment {
    public static ObveFenFragment newInstance(final ObveFen.ActivityType type) { return new ObveFenFragment(); }
    public void reload() { }
    /** An int load state: 0 not loaded, 1 loading, 2 loaded, 3 failed. */
    public int getState() { return 0; }
    public void destroy() { }
    public void goBack() { }
}
