/*
 * Loading the portal page moves the state from STATE_NOT_LOADED to STATE_LOADING. When the WebView
 * finishes, the state becomes STATE_LOADED, or STATE_FAILED if an error came first. destroy() puts
 * it back to STATE_NOT_LOADED. The WebView exists only between onCreateView and destroy, and
 * reload and goBack do nothing outside that span.
 */
package com.obvefen.api.ext;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvefen.api.ObveFen;
import com.obvefen.core.session.SessionEvents;

import java.util.Locale;

/**
 * A WebView page of the server's portal for one ActivityType and the signed-in user. Each page's
 * start and finish tell the extension whether the portal loader shows and whether the back button
 * does (the WebView can go back), and dispatch onPortalUpdated. Links to obvefen://adunit/{id} and
 * obvefen://offer/{id} set the extension's ad unit or offer instead of loading.
 */
public class ObveFenFragment extends Fragment {

    public static final int STATE_NOT_LOADED = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_LOADED = 3;

    private static final String TYPE = "com.obvefen.portal.type";

    private WebView webView;
    private int state = STATE_NOT_LOADED;

    public static ObveFenFragment newInstance(final ObveFen.ActivityType type) {
        final ObveFenFragment fragment = new ObveFenFragment();
        final Bundle arguments = new Bundle();
        arguments.putString(TYPE, type.name());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The WebView has to exist before load() runs, because load() calls loadUrl on it straight
        // away.
        webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new PortalClient());
        load();
        return webView;
    }

    @Override
    public void onDestroyView() {
        destroy();
        super.onDestroyView();
    }

    /** Reloads the page shown, or loads the portal's page when none is. */
    public void reload() {
        if (webView == null) {
            return;
        }
        // Only a page that loaded is reloaded in place. After a failure, or before any load, the
        // portal URL is built and requested anew, so a new token is picked up.
        if (state == STATE_LOADED) {
            state = STATE_LOADING;
            webView.reload();
        } else {
            load();
        }
    }

    /** STATE_NOT_LOADED, STATE_LOADING, STATE_LOADED or STATE_FAILED. */
    public int getState() {
        return state;
    }

    /**
     * The app can call this itself. After that, only a new onCreateView brings the page back.
     */
    public void destroy() {
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        state = STATE_NOT_LOADED;
    }

    public void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void load() {
        final ObveFen session = ObveFen.getInstance();
        // A fragment made without newInstance has no arguments and shows the EARN page.
        final String type = getArguments() == null ? ObveFen.ActivityType.EARN.name() : getArguments().getString(TYPE);
        final String token = session.getAuthToken();
        state = STATE_LOADING;
        webView.loadUrl(session.getHost() + "/api/v1/apps/" + Uri.encode(session.getAppId()) + "/portal/"
                + type.toLowerCase(Locale.ROOT) + (token == null ? "" : "?token=" + Uri.encode(token)));
    }

    private void tell(final WebView view, final int newState, final boolean loader) {
        state = newState;
        // canGoBack is read fresh at each page start and finish, so the extension's back-button
        // flag follows the WebView's history.
        ObveFen.getInstance().getExtension().setPortalState(loader, view.canGoBack());
        SessionEvents.portalUpdated();
    }

    private class PortalClient extends WebViewClient {

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            tell(view, STATE_LOADING, true);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            // onReceivedError marks the state as failed before the page finishes, and that failure
            // is kept here. The loader is hidden in either case.
            tell(view, state == STATE_FAILED ? STATE_FAILED : STATE_LOADED, false);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            state = STATE_FAILED;
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            final Uri uri = Uri.parse(url);
            if (!"obvefen".equals(uri.getScheme()) || uri.getLastPathSegment() == null) {
                return false;
            }
            if ("adunit".equals(uri.getHost())) {
                ObveFen.getInstance().getExtension().setAdUnitId(uri.getLastPathSegment());
            } else if ("offer".equals(uri.getHost())) {
                ObveFen.getInstance().getExtension().setOfferId(uri.getLastPathSegment());
            }
            // An obvefen link with any other host is still taken from the WebView and dispatched,
            // but it sets nothing.
            SessionEvents.portalUpdated();
            return true;
        }
    }
}
