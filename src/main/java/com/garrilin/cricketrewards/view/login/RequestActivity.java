package com.garrilin.cricketrewards.view.login;

import android.view.ViewGroup;

import com.garrilin.cricketrewards.R;
import com.garrilin.cricketrewards.util.LoadingIndicator;
import com.garrilin.cricketrewards.view.animation.DropdownAnimation;
import com.garrilin.cricketrewards.view.generic.BaseActivity;
import com.obvefen.api.ObveFen;
import com.obvefen.api.ObveFenError;
import com.obvefen.api.User;

/**
 * A sign-in screen that sends a request through the SDK and shows the loading indicator until the
 * answer. The session's events reach every live activity, so a screen takes them only while the
 * held indicator is its own and showing: a success goes to onAnswer, a refusal shows its message
 * in a banner at the top of the screen.
 */
abstract class RequestActivity extends BaseActivity {

    /** The request succeeded; user is the SDK user it changed. */
    abstract void onAnswer(User user);

    @Override
    public void onUserUpdated(ObveFen sessionInstance, User user) {
        if (takeAnswer())
            onAnswer(user);
    }

    @Override
    public void onSessionFailed(ObveFen sessionInstance, int errorCode) {
        if (!takeAnswer()) return;

        ObveFenError error = sessionInstance.getLastError();
        showMessage(error != null && error.getMessage() != null ? error.getMessage() : getString(R.string.request_failed));
    }

    void showLoading(int message) {
        LoadingIndicator.with(this).show(getString(message));
    }

    void showMessage(String message) {
        DropdownAnimation banner = (DropdownAnimation) getLayoutInflater().inflate(R.layout.dropdown_animation, null);
        banner.showMessage((ViewGroup) findViewById(android.R.id.content), message);
    }

    /** True, with the indicator dismissed, when the answer is this screen's. */
    private boolean takeAnswer() {
        if (!LoadingIndicator.isShowingFor(this)) return false;

        LoadingIndicator.with(this).dismiss();
        return true;
    }
}
