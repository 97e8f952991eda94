package media.respawn.shared.offline

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.isSuccess
import io.ktor.utils.io.readBuffer
import kotlinx.io.buffered
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import media.respawn.shared.net.platformHttpEngine
import java.io.IOException

/**
 * Downloads one media resource, streaming it straight to disk.
 *
 * A non-success response is returned as [MediaDownload.HttpError],
 * not thrown.
 */
internal class MediaDownloader(
    private val http: HttpClient,
) : AutoCloseable {

    constructor() : this(platformHttpEngine())

    constructor(engine: HttpClientEngine) : this(
        HttpClient(engine) {
            // Non-success statuses are reported as a result rather
            // than thrown.
            expectSuccess = false
            install(HttpTimeout) {
                connectTimeoutMillis = TIMEOUT_MILLIS
                socketTimeoutMillis = TIMEOUT_MILLIS
            }
        },
    )

    /**
     * Fetches [url] into [target], using [target]`.part` while the
     * transfer runs. A crash mid-download therefore leaves a part
     * file to remove, never a truncated file that looks complete.
     *
     * Stops with [MediaDownload.TooLarge] as soon as more than
     * [maxBytes] have arrived. The partial file is removed on every
     * non-saved outcome.
     */
    internal suspend fun download(
        url: String,
        target: Path,
        maxBytes: Long,
    ): MediaDownload {
        // The part file is the target path plus a suffix, so it sits next to the target and the
        // final move only renames it.
        val part = Path("$target$PART_SUFFIX")
        return try {
            // Returning from this block, including the early TooLarge return, ends the response
            // and closes the sink through use.
            val outcome = http.prepareGet(url).execute { response ->
                if (!response.status.isSuccess()) {
                    MediaDownload.HttpError(response.status.value)
                } else {
                    // Open inside the statement so the byte stream
                    // can never outlive the response it belongs to.
                    val channel = response.bodyAsChannel()
                    // Wrapped so a failure opening the file counts as storage, while read failures
                    // on the channel stay network IOExceptions.
                    storing { SystemFileSystem.sink(part).buffered() }
                        .use { sink ->
                            var total = 0L
                            while (!channel.isClosedForRead) {
                                val chunk = channel.readBuffer(CHUNK_BYTES)
                                total += storing { sink.transferFrom(chunk) }
                                // The size is checked after a chunk is written, so the part file
                                // can exceed maxBytes by up to one chunk. For example, with a 100
                                // KiB limit, two 64 KiB chunks write 128 KiB before stopping.
                                if (total > maxBytes) return@execute MediaDownload.TooLarge
                            }
                            storing { sink.flush() }
                            MediaDownload.Saved(total)
                        }
                }
            }
            when (outcome) {
                is MediaDownload.Saved -> {
                    // The move runs only after the flush and after use has closed the sink. If it
                    // fails, the StorageException path deletes the part file.
                    storing { SystemFileSystem.atomicMove(part, target) }
                    outcome
                }

                else -> {
                    // After an HttpError no part file was created, so this delete must tolerate a
                    // missing path.
                    deleteIfExists(part)
                    outcome
                }
            }
        } catch (failure: StorageException) {
            // StorageException is not an IOException, so file failures never reach the network
            // branch below.
            deleteIfExists(part)
            MediaDownload.StorageFailure(failure.cause)
        } catch (failure: IOException) {
            deleteIfExists(part)
            MediaDownload.NetworkFailure(failure)
        }
    }

    override fun close() = http.close()

    /**
     * Carries a file I/O failure past the network [IOException]
     * catch, so it is reported as a storage failure.
     */
    private class StorageException(override val cause: IOException) : Exception(cause)

    /**
     * Runs one file operation, converting only [IOException] into
     * [StorageException] and carrying everything else through
     * unchanged.
     */
    private inline fun <T> storing(operation: () -> T): T = try {
        // Only IOException is converted. Anything else, such as cancellation, passes through
        // unchanged.
        operation()
    } catch (failure: IOException) {
        throw StorageException(failure)
    }

    companion object {
        const val PART_SUFFIX = ".part"
        private const val TIMEOUT_MILLIS = 30_000L

        /** Read ahead in 64 KiB steps. */
        private const val CHUNK_BYTES = 64L * 1024
    }
}

fun deleteIfExists(path: Path) {
    // A path that does not exist is not an error.
    SystemFileSystem.delete(path, mustExist = false)
}

/** Deletes [path] and, for a directory, everything below it. */
fun deleteRecursively(path: Path) {
    // Null metadata means nothing exists at the path, so there is nothing to delete.
    val metadata = SystemFileSystem.metadataOrNull(path) ?: return
    if (metadata.isDirectory) {
        // Children go first because the directory itself is deleted only after them.
        for (child in SystemFileSystem.list(path)) {
            deleteRecursively(child)
        }
    }
    SystemFileSystem.delete(path, mustExist = false)
}
