package media.respawn.app.ui.editor.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withPermit
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.authoring.EditorMediaCheck
import media.respawn.shared.authoring.EditorVideoType
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadCheck
import media.respawn.shared.upload.UploadProgress

/**
 * Keyed image and video uploads of an editor screen.
 *
 * The uploads run in the coroutine [scope] the screen created, one slot per key, and their
 * state is exposed as Compose state for the UI to read.
 */
class ImageUploads<K>(
    private val uploadImage: EditorImageUpload,
    private val scope: CoroutineScope,
    val clock: () -> Long,
    private val uploadVideo: EditorVideoUpload? = null,
    private val wires: UploadWires = UploadWires(),
) {
    /** One upload, with what to do once it is answered. */
    internal class Request(
        val video: Boolean,
        val send: suspend (UploadProgress) -> RawUpload<UploadedMedia>,
        val onUploaded: (UploadedMedia) -> Unit,
    )

    var states: Map<K, ImageUpload> by mutableStateOf(emptyMap())
        private set

    private val requests = mutableMapOf<K, Request>()
    private val jobs = mutableMapOf<K, Job>()

    /** Whether any upload is still on its way. */
    val uploading: Boolean get() = states.values.any { it.onItsWay }

    /** Uploads the image accepted by [check] under [key]; the new media is handed to [onUploaded]. */
    fun start(
        key: K,
        check: UploadCheck<out EditorImageType>,
        onUploaded: (UploadedMedia) -> Unit,
    ) {
        start(key, EditorMediaCheck.Image(check, false), onUploaded)
    }

    /**
     * Uploads the file accepted by [check] under [key]; the new media is handed to [onUploaded].
     *
     * A check that accepted no file leaves the slot [ImageUpload.Refused].
     */
    fun start(
        key: K,
        check: EditorMediaCheck,
        onUploaded: (UploadedMedia) -> Unit,
    ) {
        // Cancelling first stops a job still running under this key, so its result and late
        // progress cannot land on the new slot.
        cancel(key)
        val request = when (check) {
            is EditorMediaCheck.Image ->
                (check.check as? UploadCheck.Accepted<EditorImageType>)?.file?.let { file ->
                    Request(
                        video = false,
                        send = { progress ->
                            uploadImage.upload(file, progress).asMedia {
                                UploadedMedia(it.mediaId, it.media)
                            }
                        },
                        onUploaded = onUploaded,
                    )
                }
            is EditorMediaCheck.Video ->
                (check.check as? UploadCheck.Accepted<EditorVideoType>)?.file?.let { file ->
                    val video = uploadVideo ?: error("This editor takes pictures only")
                    Request(
                        video = true,
                        send = { progress ->
                            video.upload(file, progress).asMedia {
                                UploadedMedia(it.mediaId, it.media)
                            }
                        },
                        onUploaded = onUploaded,
                    )
                }
        }
        // A null request means the check accepted no file; the slot shows Refused and no job is
        // launched.
        if (request == null) {
            set(key, ImageUpload.Refused(check))
            return
        }
        requests[key] = request
        send(key)
    }

    /**
     * Sends a failed upload again, unless the failure carries a pause that has not run out yet.
     */
    fun retry(key: K) {
        val failed = states[key] as? ImageUpload.Failed ?: return
        // A null pause means retry at once; a pause ending at 31000 blocks retries while clock()
        // reads below 31000.
        if (failed.retryAtMillis?.let { clock() < it } == true) return
        send(key)
    }

    /** Stops the upload under [key] and forgets its request and state. */
    fun cancel(key: K) {
        jobs.remove(key)?.cancel()
        requests.remove(key)
        states = states - key
    }

    /**
     * Launches [key]'s request. Images and videos each wait for a permit of their own
     * ([UploadWires.image], [UploadWires.video]) inside the launched job; the slot sits in
     * [ImageUpload.Uploading] with no progress in the meantime.
     */
    private fun send(key: K) {
        // The request is always present here: start stores it before sending, and a Failed slot
        // keeps its request for retry.
        val request = requests.getValue(key)
        val slot = ImageUpload.Uploading(null, request.video)
        set(key, slot)
        jobs[key] = scope.launch {
            val job = coroutineContext[Job]
            val worker = if (request.video) wires.video else wires.image
            val result = worker.withPermit {
                // Readings are applied in separate coroutines of scope, so one may run after the
                // upload has ended or been replaced; only readings of this job reach progress.
                request.send(UploadProgress { sent, total ->
                    scope.launch { if (jobs[key] === job) progress(key, request.video, sent, total) }
                })
            }
            // Dropping the job before the state changes makes any progress coroutine that runs
            // later find no active job and return.
            jobs.remove(key)
            when (result) {
                is RawUpload.Answered -> when (val answer = result.result) {
                    is ApiResult.Success -> {
                        // The slot and request are cleared before onUploaded runs, so uploading no
                        // longer counts this key inside the callback.
                        requests.remove(key)
                        states = states - key
                        request.onUploaded(answer.value)
                    }
                    is ApiResult.Failure -> {
                        set(key, ImageUpload.Failed(answer, retryAtOf(answer), request.video))
                    }
                }
                // The file could not be read: there is nothing to send again, so it cannot be
                // retried and the slot says why.
                is RawUpload.SourceUnreadable -> {
                    // The request is dropped, but retry only acts on Failed slots, so an
                    // Unreadable slot is never sent again.
                    requests.remove(key)
                    set(key, ImageUpload.Unreadable)
                }
            }
        }
    }

    /**
     * Copies the reported progress into [key]'s slot.
     *
     * A reading counts only while the slot's job is still active and the slot is still
     * uploading, so late readings do not overwrite a later state.
     */
    private fun progress(key: K, video: Boolean, sent: Long, size: Long) {
        if (jobs[key]?.isActive != true) return
        // For example, sent 512 of size 2048 gives 0.25; a size of 0 or less gives null.
        if (states[key] !is ImageUpload.Uploading) return
        set(
            key,
            // Once a video's body has been sent in full, the slot moves on to processing.
            if (video && size > 0 && sent >= size) ImageUpload.Processing
            else ImageUpload.Uploading(
                if (size > 0) sent.toFloat() / size else null,
                video,
            ),
        )
    }

    /**
     * The instant before which a retry of this failure makes no sense — its pause runs out then.
     * Only a rate limit counts on the server's answer: everything else can be retried at once.
     * Measured at the moment the answer arrives.
     */
    private fun retryAtOf(failure: ApiResult.Failure): Long? = (failure as? ApiResult.Error)
        ?.error?.let { error ->
            error.retryAfterSeconds?.takeIf { error.code == ApiErrorCode.RATE_LIMITED }
        }?.let { clock() + it * MILLIS_IN_SECOND }

    /**
     * Each write builds a new map and assigns it, so Compose readers of states see the change.
     */
    private fun set(key: K, upload: ImageUpload) {
        states = states + (key to upload)
    }
}

/**
 * Long, so a product with millisecond timestamps stays out of Int range; 5 seconds × 1_000 gives
 * 5_000 milliseconds.
 */
private const val MILLIS_IN_SECOND = 1_000L

/** True while the file is on its way or being processed. */
public val ImageUpload.onItsWay: Boolean
  get() = this is ImageUpload.Uploading || this == ImageUpload.Processing

/** Maps a successful answer's value to [UploadedMedia]; failures and unreadable sources pass through. */
private fun <T> RawUpload<out T>.asMedia(
  transform: (T) -> UploadedMedia,
): RawUpload<UploadedMedia> = when (this) {
  is RawUpload.Answered -> RawUpload.Answered(
    when (val answer = result) {
      is ApiResult.Success -> ApiResult.Success(transform(answer.value))
      is ApiResult.Failure -> answer
    }
  )
  is RawUpload.SourceUnreadable -> this
}
