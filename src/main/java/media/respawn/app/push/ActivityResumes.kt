/*
 * Registers one lifecycle listener on the application whose only non-empty callback is
 * onActivityResumed, so the action runs on every resume of any activity from then on; the six
 * other callbacks are no-ops the interface requires.
 */
package media.respawn.app.push

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Runs [action] each time any of the app's activities resumes. */
fun onEveryActivityResume(app: Application, action: () -> Unit) {
    // No reference to the listener is kept, so it can't be unregistered, and each call adds one
    // more run per resume.
    app.registerActivityLifecycleCallbacks(
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = action()
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        },
    )
}
