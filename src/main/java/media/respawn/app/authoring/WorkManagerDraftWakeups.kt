/*
 * Backs the wakeup hints with WorkManager, enqueueing DraftSyncWorker under two unique names, each
 * requiring a connected network. Keep-alive runs start at once and queue behind each other, while
 * a wake is a single delayed run that later calls replace or cancel.
 */
package media.respawn.app.authoring

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class WorkManagerDraftWakeups(private val context: Context) : DraftWakeups {

    override fun keepAlive() {
        // APPEND_OR_REPLACE adds a new run after existing work, but starts a fresh chain if the
        // previous one failed or was cancelled.
        WorkManager.getInstance(context).enqueueUniqueWork(
            KEEP_ALIVE_WORK,
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            request(delayMillis = 0),
        )
    }

    override fun wakeIn(delayMillis: Long) {
        // REPLACE drops any pending wake, so only the latest delay stands.
        WorkManager.getInstance(context).enqueueUniqueWork(
            WAKE_WORK,
            ExistingWorkPolicy.REPLACE,
            request(delayMillis),
        )
    }

    override fun cancelWake() {
        WorkManager.getInstance(context).cancelUniqueWork(WAKE_WORK)
    }

    private fun request(delayMillis: Long): OneTimeWorkRequest =
        OneTimeWorkRequest.Builder(DraftSyncWorker::class.java)
            .setConstraints(
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build(),
            )
            .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
            .build()

    companion object {
        const val KEEP_ALIVE_WORK = "drafts:send"
        const val WAKE_WORK = "drafts:wake"
    }
}
