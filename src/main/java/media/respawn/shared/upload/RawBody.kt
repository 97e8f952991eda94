package media.respawn.shared.upload

import io.ktor.http.ContentType
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.writeFully
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.io.Source
import kotlinx.io.buffered

/**
 * The file as a single streamed body with a known length.
 *
 * The declared length is the file's measured size. A source that supplies fewer or more bytes
 * than that fails the write instead of finishing the request.
 */
internal class RawBody(
    private val file: UploadFile<*>,
    private val onProgress: UploadProgress,
) : OutgoingContent.WriteChannelContent() {

    override val contentType: ContentType = ContentType.parse(file.type.mimeType)
    /**
     * Must equal the bytes written, so the copy below checks for both short and over-long files.
     */
    override val contentLength: Long = file.sizeBytes

    /** Set when `onProgress` throws, so it can be rethrown as itself rather than as the wrapper. */
    @Volatile
    var callbackFailure: Exception? = null
        private set

    /** Set when the local bytes cannot be read. */
    @Volatile
    var sourceFailure: IOException? = null
        private set

    override suspend fun writeTo(channel: ByteWriteChannel) {
        // Opening and reading the file may block, so the whole copy runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            // A failure to open is recorded the same way as a failure while reading.
            val source = try {
                file.open().buffered()
            } catch (e: IOException) {
                fail(e)
            }
            // `use` closes the source even when the copy throws.
            source.use { copy(it, channel) }
        }
    }

    private suspend fun copy(source: Source, channel: ByteWriteChannel) {
        val total = file.sizeBytes
        val buffer = ByteArray(CHUNK_BYTES)
        // Reported before any read, so an empty file still gets a start and an end report.
        report(0, total)
        var sent = 0L
        while (sent < total) {
            // Stop promptly on cancellation instead of waiting for the next suspension point.
            coroutineContext.ensureActive()

            // Never asks for more than remains. For 150,000 bytes the reads are 65,536, 65,536 and
            // 18,928, so extra bytes only show up in the check after the loop.
            val want = minOf(buffer.size.toLong(), total - sent).toInt()
            val read = read(source, buffer, want)
            if (read == -1) {
                // The length is already declared, so a short file breaks the request.
                fail(IOException("The file ended after $sent of $total bytes"))
            }
            // Only the bytes actually read are written.
            channel.writeFully(buffer, 0, read)
            sent += read
            report(sent, total)
        }

        // A file longer than the declared length is as wrong as a shorter one.
        if (read(source, buffer, 1) != -1) fail(IOException("The file is longer than $total bytes"))

        // Pushes out any bytes still buffered after the last write.
        channel.flush()
    }

    /** Reads up to [count] bytes into [into], turning a read error into a recorded source failure. */
    private fun read(source: Source, into: ByteArray, count: Int): Int = try {
        source.readAtMostTo(into, 0, count)
    } catch (e: IOException) {
        fail(e)
    }

    private fun report(sent: Long, total: Long) {
        try {
            onProgress.onProgress(sent, total)
        } catch (e: CancellationException) {
            // Cancellation passes through unchanged.
            throw e
        } catch (e: Exception) {
            // Kept so `RawBodyUploader` can rethrow the original in place of the wrapper.
            callbackFailure = e
            throw UploadCallbackException(e)
        }
    }

    /**
     * Records a read failure and throws it across the write channel as an
     * [UploadSourceException].
     */
    private fun fail(cause: IOException): Nothing {
        // Recorded before throwing, so the uploader can find the cause even if the client wraps or
        // replaces the exception.
        sourceFailure = cause
        throw UploadSourceException(cause)
    }

    private companion object {
        /** 64 KiB read and written per step. */
        const val CHUNK_BYTES = 64 * 1024
    }
}
