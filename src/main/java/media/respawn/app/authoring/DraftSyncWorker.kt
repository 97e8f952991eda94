package media.respawn.app.authoring

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import media.respawn.app.RespawnApplication

/**
 * Waits, for at most [MAX_RUN], until the outbound draft sender is no longer busy;
 * asks to be retried if it is still busy when the time runs out.
 */
class DraftSyncWorker(
    context: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        // Assumes the application object is RespawnApplication, or the cast throws.
        val container = (applicationContext as RespawnApplication).container
        val sender = container.draftSender
        // first also matches the current value, so an already idle sender succeeds at once. A null
        // result means nine minutes passed while the sender was still busy.
        val quiet = withTimeoutOrNull(MAX_RUN) { sender.state.first { !it.busy } }
        return if (quiet != null) Result.success() else Result.retry()
    }

    private companion object {
        /**
         * Stays below WorkManager's ten-minute limit for a single run.
         */
        val MAX_RUN = 9.minutes
    }
}
