@file:JvmName("SiteAppUpdaterKt")

package media.respawn.app.startup.update

import androidx.work.WorkInfo

/**
 * Maps the download work's [info] onto a screen's [UpdateProgress].
 *
 * @param report told about a failed download whose worker left no failure behind.
 */
fun downloadProgressOf(info: WorkInfo, report: (message: String, cause: Throwable?) -> Unit): UpdateProgress =
    when (info.state) {
        // Queued or waiting on constraints, so the worker has not started yet.
        WorkInfo.State.ENQUEUED, WorkInfo.State.BLOCKED -> UpdateProgress.Starting
        // A running worker that has published no readable progress still shows as Starting.
        WorkInfo.State.RUNNING -> ApkDownloadWorker.progressOf(info.progress) ?: UpdateProgress.Starting
        WorkInfo.State.SUCCEEDED -> UpdateProgress.ReadyToInstall
        // A worker that threw leaves no failure in its output data, so report it and answer Unexpected.
        WorkInfo.State.FAILED -> {
            val failure = ApkDownloadWorker.failureOf(info.outputData)
            if (failure == null) {
                report("The update download ${info.id} threw (see WorkManager's log)", null)
            }
            UpdateProgress.Failed(failure ?: UpdateFailure.Unexpected)
        }
        // A cancelled download returns the screen to Idle rather than showing a failure.
        WorkInfo.State.CANCELLED -> UpdateProgress.Idle
    }
