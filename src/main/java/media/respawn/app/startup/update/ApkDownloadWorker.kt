package media.respawn.app.startup.update

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads the APK of a published release and verifies it.
 *
 * A file already present for this version is not downloaded again, but it is
 * still verified: its hash and signing certificates are checked before the
 * work succeeds. Any file that fails verification is deleted, so a later run
 * fetches it again rather than re-tripping over a file it already rejected.
 *
 * The input is the whole target below, written by [inputOf].
 */
class ApkDownloadWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val release = releaseOf(inputData)
        val destination = apkFileOf(applicationContext, release.versionCode)

        // A file already present skips only the download. It still goes through the same
        // verification below, so reusing it never bypasses the hash and certificate checks.
        if (!destination.isFile) {
            val failure = downloadApk(
                release = release,
                destination = destination,
                tag = id,
                onProgress = { bytesDone ->
                    setProgress(
                        workDataOf(
                            PHASE to PHASE_DOWNLOADING,
                            BYTES to bytesDone,
                            TOTAL to release.sizeBytes,
                        ),
                    )
                },
            )
            // A failed download returns here, before any verification runs.
            if (failure != null) return@withContext failed(failure)
        }

        // This replaces the earlier progress data, so BYTES and TOTAL are no longer present once
        // verifying starts.
        setProgress(workDataOf(PHASE to PHASE_VERIFYING))
        val failure = verifyApk(
            file = destination,
            expected = release,
            authority = PackageManagerSigningCertificates(applicationContext),
        )
        if (failure != null) {
            Log.w(
                "Respawn",
                "Downloaded update ${release.versionName} failed its check: $failure",
            )
            // Never leave a rejected file where a retry would pick it up as
            // "already downloaded".
            destination.delete()
            return@withContext failed(failure)
        }

        Result.success()
    }

    /**
     * The failure is stored by enum name and read back with valueOf in failureOf. Renaming an
     * UpdateFailure constant makes failureOf throw for results stored under the old name.
     */
    private fun failed(failure: UpdateFailure): Result =
        Result.failure(workDataOf(FAILURE to failure.name))

    companion object {
        /** Unique work name of the APK download. */
        const val UNIQUE_NAME = "site-apk-download"

        /** Tag for the download of one build. */
        fun tagOf(versionCode: Int): String = "site-apk-$versionCode"

        fun inputOf(release: SiteRelease): Data = workDataOf(
            VERSION_CODE to release.versionCode,
            VERSION_NAME to release.versionName,
            URL to release.url,
            SHA256 to release.sha256,
            SIZE to release.sizeBytes,
        )

        /** Read what [inputOf] wrote; an input without a complete target is rejected. */
        private fun releaseOf(data: Data): SiteRelease {
            // A missing key reads as 0, which the require rejects. A version code of 0 is
            // therefore treated as absent too.
            val versionCode = data.getInt(VERSION_CODE, 0)
            require(versionCode > 0) { "No versionCode in the input" }
            return SiteRelease(
                versionCode = versionCode,
                versionName = requireNotNull(data.getString(VERSION_NAME)) { "No versionName in the input" },
                url = requireNotNull(data.getString(URL)) { "No url in the input" },
                sha256 = requireNotNull(data.getString(SHA256)) { "No sha256 in the input" },
                sizeBytes = data.getLong(SIZE, 0L).also { require(it > 0) { "No size in the input" } },
            )
        }

        /** Read the phase and counters this worker reports, or null when no phase has been reported. */
        fun progressOf(data: Data): UpdateProgress? = when (data.getString(PHASE)) {
            // Missing counters read as 0 rather than failing.
            PHASE_DOWNLOADING -> UpdateProgress.Downloading(
                bytesDone = data.getLong(BYTES, 0L),
                bytesTotal = data.getLong(TOTAL, 0L),
            )
            PHASE_VERIFYING -> UpdateProgress.Verifying
            // No progress has been reported yet, for example before the first setProgress.
            null -> null
            else -> error("Unknown phase ${data.getString(PHASE)} of the update download")
        }

        /** Why this worker failed, once it has. */
        fun failureOf(data: Data): UpdateFailure? =
            data.getString(FAILURE)?.let { UpdateFailure.valueOf(it) }

        // These keys are shared by inputOf, releaseOf and progressOf. WorkManager persists input
        // data, so renaming a key leaves work that is already enqueued unreadable.
        private const val VERSION_CODE = "versionCode"
        private const val VERSION_NAME = "versionName"
        private const val URL = "url"
        private const val SHA256 = "sha256"
        private const val SIZE = "size"
        private const val PHASE = "phase"
        private const val BYTES = "bytes"
        private const val TOTAL = "total"
        private const val FAILURE = "failure"

        private const val PHASE_DOWNLOADING = "downloading"
        private const val PHASE_VERIFYING = "verifying"
    }
}
