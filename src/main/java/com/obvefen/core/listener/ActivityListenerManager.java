/*
 * Posts an activity event notifier to a Handler. It posts once for a listener passed in, and once
 * more for the parent activity when that activity implements ActivityListener and is not the same
 * object. Each post wraps the notifier and its target in an ActivityDispatchTask, which logs and
 * then calls notifyListener when the handler runs it. A failed post is logged and not rethrown.
 * The listener field is touched only by setListener and getListener and plays no part in dispatch.
 */
package com.obvefen.core.listener;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.obvefen.api.ActivityListener;

public class ActivityListenerManager {
    private ActivityListener listener;

    public ActivityListenerManager() {
        super();
    }

    public void setListener(ActivityListener activityListener) {
        listener = activityListener;
    }

    public ActivityListener getListener() {
        return listener;
    }

    public void dispatchActivityEvent(final Handler handler, final ActivityListener activityListener, final Activity parentActivity, final ActivityEventNotifier notifier) {
        if (activityListener != null) {
            postToHandler(handler, notifier, activityListener);
        }

        if (parentActivity != activityListener && (parentActivity instanceof ActivityListener)) {
            postToHandler(handler, notifier, (ActivityListener)parentActivity);
        }
    }

    private void postToHandler(final Handler handler, final ActivityEventNotifier notifier, final ActivityListener activityListener) {
        try {
            // Deliver the notification through the handler
            handler.post(new ActivityDispatchTask(this, notifier, activityListener));
        } catch (final Throwable throwable) {
            // something went very wrong
            if (Log.isLoggable( "ObveFen.ActLisMan", Log.ERROR )) {
                Log.e( "ObveFen.ActLisMan",
                        "Exception calling: " + notifier.getName(),
                        throwable );
            }
        }
    }

}
