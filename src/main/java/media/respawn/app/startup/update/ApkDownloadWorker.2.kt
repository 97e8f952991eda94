package media.respawn.app.startup.update

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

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
