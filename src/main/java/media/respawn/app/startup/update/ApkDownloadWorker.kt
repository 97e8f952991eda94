package media.respawn.app.startup.update

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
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
                apk = destination,
                run = id,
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
            apk = destination,
            release = release,
            certificates = PackageManagerSigningCertificates(applicationContext),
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
                bytes = data.getLong(BYTES, 0L),
                totalBytes = data.getLong(TOTAL, 0L),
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

/**
 * Fetches [release] to [apk] through a `.part` file that is renamed into place only
 * after a complete download. On failure the partial file is deleted and an
 * [UpdateFailure] is returned; null means the APK is in place.
 */
suspend fun downloadApk(
    release: SiteRelease,
    apk: File,
    run: UUID,
    onProgress: suspend (bytes: Long) -> Unit,
): UpdateFailure? {
    // The run id keeps concurrent runs off each other's partial file, and the name still starts
    // with the APK's name, so deleteApksExcept keeps it for the same version.
    val part = File(apk.path + ".$run.part")
    apk.parentFile?.mkdirs()

    val connection = (URI(release.url).toURL().openConnection() as HttpURLConnection).apply {
        // A redirect is not followed; its 3xx status fails the check below as a network failure.
        instanceFollowRedirects = false
        connectTimeout = TIMEOUT_MS
        readTimeout = TIMEOUT_MS
    }
    try {
        val status = try {
            connection.responseCode
        } catch (e: IOException) {
            Log.w(LOG_TAG, "Update download: no answer from the bucket", e)
            part.delete()
            return UpdateFailure.Network
        }
        if (status != HttpURLConnection.HTTP_OK) {
            Log.w(LOG_TAG, "Update download: HTTP $status")
            part.delete()
            return UpdateFailure.Network
        }

        val input = try {
            connection.inputStream
        } catch (e: IOException) {
            Log.w(LOG_TAG, "Update download: the bucket gave no body", e)
            part.delete()
            return UpdateFailure.Network
        }

        // The body stream is closed even when the part file cannot be opened.
        val failure = input.use {
            try {
                FileOutputStream(part).use { output ->
                    copy(input, output, release.sizeBytes, onProgress)
                }
            } catch (e: IOException) {
                Log.w(LOG_TAG, "Update download: could not write the file", e)
                UpdateFailure.Storage
            }
        }

        if (failure != null) {
            part.delete()
            return failure
        }
        if (!part.renameTo(apk)) {
            Log.w(LOG_TAG, "Update download: could not rename ${part.name}")
            part.delete()
            return UpdateFailure.Storage
        }
        return null
    } catch (e: Throwable) {
        part.delete()
        throw e
    } finally {
        connection.disconnect()
    }
}

// The bucket's declared size is a ceiling: streaming stops as soon as the body grows
// past it, so an overlong body never reaches the disk.
private suspend fun copy(
    input: InputStream,
    output: OutputStream,
    expectedBytes: Long,
    onProgress: suspend (Long) -> Unit,
): UpdateFailure? {
    val buffer = ByteArray(BUFFER_BYTES)
    var read = 0L
    var lastReport = 0L
    while (true) {
        val n = try {
            input.read(buffer)
        } catch (e: IOException) {
            Log.w(LOG_TAG, "Update download interrupted after $read bytes", e)
            return UpdateFailure.Network
        }
        // Checked after every read so a cancelled download stops between chunks.
        coroutineContext.ensureActive()
        // A negative count is end of stream.
        if (n < 0) return null

        read += n
        // The chunk that crosses the ceiling is never written: with 1,000,000 expected, a read
        // reaching 1,048,576 returns here.
        if (read > expectedBytes) return UpdateFailure.Corrupted
        output.write(buffer, 0, n)

        // With 64 KiB reads this reports about every fourth full read, so bytes read after the
        // last report are not reported.
        if (read - lastReport >= PROGRESS_STEP_BYTES) {
            lastReport = read
            onProgress(read)
        }
    }
}

/** The on-disk home of a downloaded `versionCode`'s APK. */
fun apkFileOf(context: Context, versionCode: Int): File =
    File(context.updatesDirOf(), "respawn-$versionCode.apk")

/**
 * Removes every file in the updates directory except those whose names start with
 * [keepVersionCode]'s APK name; a null [keepVersionCode] keeps nothing.
 */
fun deleteApksExcept(context: Context, keepVersionCode: Int?) {
    val keep = keepVersionCode?.let { apkFileOf(context, it).name }
    // listFiles gives null when the directory does not exist, and then nothing is deleted.
    context.updatesDirOf().listFiles()?.forEach { file ->
        if (keep == null || !file.name.startsWith(keep)) file.delete()
    }
}

private fun Context.updatesDirOf(): File = File(noBackupFilesDir, UPDATES_DIR)

private const val UPDATES_DIR = "updates"

// The read timeout bounds the silence between bytes, so it does not have to budget
// for the whole APK.
private const val TIMEOUT_MS = 30_000

private const val BUFFER_BYTES = 64 * 1024

private const val PROGRESS_STEP_BYTES = 256 * 1024L

private const val LOG_TAG = "Respawn"
