package media.respawn.app.push

import android.content.Context
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit
import media.respawn.app.R
import media.respawn.app.RespawnApplication
import media.respawn.shared.net.ApiResult
import media.respawn.shared.push.PushReceipt

/**
 * Reads a pushed notification from the inbox by its id and logs the outcome.
 *
 * A retry receipt is retried by the scheduler, a failed one ends the work, and
 * every other receipt counts as done.
 */
class PushWorker(
    context: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {

    /**
     * A missing id throws from doWork instead of returning a Result.
     */
    override suspend fun doWork(): Result {
        val notificationId = inputData.getString("notificationId")
            ?: error("A push work without a notification id")
        val inbox = (applicationContext as RespawnApplication).container.pushInbox
        // The work runs at most three times.
        val isLastAttempt = runAttemptCount + 1 >= 3

        // runAttemptCount starts at 0, so the third run gives 2 + 1 >= 3 and reads with
        // isLastAttempt true.
        val result = inbox.read(notificationId, isLastAttempt)
        // The outcome is logged before it is mapped, so every attempt leaves one line, retries
        // included.
        logOutcome(notificationId, result)
        // With no else branch, a new receipt kind stops this when from compiling until it is
        // mapped.
        return when (result) {
            is PushReceipt.Shown,
            PushReceipt.Duplicate,
            is PushReceipt.Dropped,
            -> Result.success()
            is PushReceipt.Retry -> Result.retry()
            is PushReceipt.Failed -> Result.failure()
        }
    }

    /**
     * The notification shown while the body is fetched: a silent one of
     * minimal priority.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo =
        ForegroundInfo(
            2,
            NotificationCompat.Builder(applicationContext, "app.fetch")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(applicationContext.getString(R.string.push_fetching))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setSilent(true)
                .build(),
        )

    /** Logs one line for the outcome of the attempt. */
    private fun logOutcome(notificationId: String, result: PushReceipt) {
        // The number is 1-based to match the limit of three: runAttemptCount 0 logs "attempt 1 of
        // 3".
        val attempt = "attempt ${runAttemptCount + 1} of 3"
        when (result) {
            is PushReceipt.Shown ->
                Log.i("RespawnPush", "push: notification $notificationId shown ($attempt)")

            PushReceipt.Duplicate ->
                Log.i("RespawnPush", "push: notification $notificationId shown already; the copy is dropped")

            is PushReceipt.Dropped ->
                Log.i("RespawnPush", "push: notification $notificationId dropped: ${result.reason}")

            is PushReceipt.Retry ->
                Log.w("RespawnPush", "push: notification $notificationId not read (${result.failure}, $attempt); retrying", result.failure.failureCause())

            is PushReceipt.Failed ->
                Log.w("RespawnPush", "push: notification $notificationId not shown (${result.failure}, $attempt)", result.failure.failureCause())
        }
    }

    /**
     * Only network failures carry a Throwable; other failures are logged without a stack trace.
     */
    private fun ApiResult.Failure.failureCause(): Throwable? =
        (this as? ApiResult.NetworkFailure)?.cause
}

/**
 * Reads the pushed notification [notificationId] in the background, once the network is up:
 * expedited, one work per id, so a repeated delivery does not queue a second read.
 */
fun enqueuePush(context: Context, notificationId: String) {
    val request = OneTimeWorkRequestBuilder<PushWorker>()
        .setInputData(workDataOf("notificationId" to notificationId))
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        .build()
    WorkManager.getInstance(context).enqueueUniqueWork("push:$notificationId", ExistingWorkPolicy.KEEP, request)
}
