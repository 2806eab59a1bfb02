/*
 * Forwards an activity-stopped event: a() reports the activity held since construction to whatever
 * lifecycle callbacks it is given.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

public final class ActivityStopDispatcher implements so1{
    public final Activity activity;

    public ActivityStopDispatcher(to1 callbackCache, Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(Application.ActivityLifecycleCallbacks lifecycleCallbacks) {
        lifecycleCallbacks.onActivityStopped(activity);
    }
}
