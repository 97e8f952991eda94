package media.respawn.shared.authoring

import io.ktor.client.call.body
import io.ktor.client.request.url
import io.ktor.http.HttpMethod

import media.respawn.shared.api.models.UploadedVideo
import media.respawn.shared.upload.RawBodyUploader
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/**
 * Uploads one editor video as a POST to `media/videos` through the [RawBodyUploader]
 * primitive, parsing the body as [UploadedVideo].
 */
public class EditorVideoUploader(
    private val uploader: RawBodyUploader,
) {
    /**
     * Only EditorVideoType files are accepted, so the mime and size cap come from that enum;
     * progress defaults to a no-op.
     */
    public suspend fun upload(
        file: UploadFile<out EditorVideoType>,
        onProgress: UploadProgress = { _, _ -> },
    ): RawUpload<UploadedVideo> = uploader.upload(
        file = file,
        onProgress = onProgress,
        request = { method = HttpMethod.Post; url("media/videos") },
        decode = { response -> response.body<UploadedVideo>() },
        socketTimeoutMillis = SOCKET_TIMEOUT_MILLIS,
    )

    /**
     * 720,000 ms is 12 minutes.
     */
    public companion object {
        // Long socket timeout for large video bodies.
        public const val SOCKET_TIMEOUT_MILLIS: Long = 720_000L
    }
}
