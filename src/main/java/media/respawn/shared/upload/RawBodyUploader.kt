package media.respawn.shared.upload

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import media.respawn.shared.net.ApiClient

/**
 * Sends an [UploadFile] as a raw, streamed request body through [ApiClient].
 */
class RawBodyUploader(private val client: ApiClient) {

    /**
     * Streams [file] as the body of the request configured by [request], reporting through
     * [onProgress] as the file is read, and decodes the response with [decode].
     *
     * A callback that throws is rethrown as itself. A file that cannot be read, or whose size
     * does not match [UploadFile.sizeBytes], is returned as [RawUpload.SourceUnreadable].
     *
     * @param socketTimeoutMillis the socket timeout for this request, if set. The request
     *   timeout itself is unbounded.
     */
    suspend fun <T> upload(
        file: UploadFile<*>,
        onProgress: UploadProgress,
        request: HttpRequestBuilder.() -> Unit,
        decode: suspend (HttpResponse) -> T,
        socketTimeoutMillis: Long? = null,
    ): RawUpload<T> {
        // Held in a local so its recorded failures can be read after `execute` returns or throws.
        val body = RawBody(file, onProgress)
        val result = try {
            client.execute(
                {
                    request()

                    // Per-request timeouts: the transfer as a whole has no deadline.
                    timeout {
                        // Set after `request()`, so these values override any timeouts that block
                        // set. The socket timeout is left alone when none is given.
                        requestTimeoutMillis = Long.MAX_VALUE
                        if (socketTimeoutMillis != null) this.socketTimeoutMillis = socketTimeoutMillis
                    }

                    // Set last, so the caller's block cannot replace the streamed body.
                    setBody(body)
                },
                decode,
            )
        } catch (e: CancellationException) {
            // Caught first, so a cancelled upload is never reported as an unreadable file.
            throw e
        } catch (e: Exception) {
            // A callback failure takes precedence over a source failure.
            body.callbackFailure?.let { throw it }
            body.sourceFailure?.let { return RawUpload.SourceUnreadable(it) }
            throw e
        }

        // A failure recorded by the body may not have surfaced as an exception from `execute`.
        coroutineContext.ensureActive()
        body.callbackFailure?.let { throw it }

        body.sourceFailure?.let { return RawUpload.SourceUnreadable(it) }

        return RawUpload.Answered(result)
    }
}
