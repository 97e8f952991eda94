package media.respawn.app.startup.update

import android.app.Activity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import media.respawn.shared.api.models.AppRelease

/**
 * Checks for, downloads and installs app updates. The outcome is published on [progress].
 */
interface AppUpdater {
    val progress: StateFlow<UpdateProgress>

    /** The public page for the update. */
    val pageUrl: String

    /** Asks whether anything newer than [release] is offered. */
    suspend fun check(release: AppRelease?): UpdateCheck?

    /** Kicks off the update under the explicit [mode]; the outcome arrives on [progress]. */
    fun start(activity: Activity, mode: UpdateMode)

    /** Installs a download that has finished. */
    fun install(activity: Activity)

    /** Called when [activity] resumes. */
    fun onResume(activity: Activity)
}

/** Surfaces an uncaught failure in the update as a failed update instead of a spinner that never clears. */
fun unexpectedUpdateFailure(
    progress: MutableStateFlow<UpdateProgress>,
    report: (String, Throwable) -> Unit,
): CoroutineExceptionHandler = CoroutineExceptionHandler { _, error ->
    report("The update failed unexpectedly", error)
    // Replaces whatever state was current, so a download or install step that threw still ends in
    // Failed.
    progress.value = UpdateProgress.Failed(UpdateFailure.Unexpected)
}
