package media.respawn.shared.authoring.post

import kotlinx.coroutines.delay
import media.respawn.shared.api.models.EditorPresence
import media.respawn.shared.authoring.EditorMetaApi
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Keeps this device visible to the post's presence heartbeat and publishes the
 * other editors it reports. This is purely advisory: the read is reflected as a
 * view and never as a lock or a queue.
 *
 * [keep] heartbeats until the caller cancels it, re-touching every [interval]
 * and waiting for the server's retry-after when rate-limited. It is fail-open:
 * an unreachable heartbeat never blocks the editor, it just degrades to
 * [PresenceView.Unknown]. A not-found, gone or forbidden answer means the post
 * can no longer be edited, so the loop stops rather than hammering a post that
 * can never answer.
 */
class PostPresence internal constructor(
    private val meta: EditorMetaApi,
    /** This device's id, sent with each heartbeat. */
    val instanceId: String,
    private val interval: Duration = DEFAULT_INTERVAL,
) {
    /**
     * Heartbeat [postId] as [accountId], calling [publish] with each current
     * view, until the coroutine is cancelled. [isCurrent] reports whether this
     * loop still owns the editor: once it goes false the loop exits on its own
     * and publishes nothing more, so a new post's indicator is never overwritten
     * by one still heartbeating.
     *
     * `suspend` so the host owns the coroutine and its cancellation: cancel the
     * scope that launched it and the loop and any in-flight touch stop with it.
     */
    suspend fun keep(
        postId: String,
        accountId: String,
        isCurrent: () -> Boolean,
        publish: (PresenceView) -> Unit,
    ) {
        while (true) {
            val touched = meta.touchPresence(postId, instanceId)
            // Checked after the touch returns because the editor may have moved to another post
            // while it was in flight; a stale result is then dropped unpublished.
            if (!isCurrent()) return
            // A rate-limited answer publishes nothing, so the last view stays up; the pause is the
            // server's retry-after, or interval when none is given.
            val pause = when (touched) {
                is ApiResult.Success -> {
                    publish(viewOf(touched.value, accountId))
                    interval
                }

                is ApiResult.Error if touched.error.code == ApiErrorCode.RATE_LIMITED ->
                    touched.error.retryAfterSeconds?.seconds ?: interval

                is ApiResult.Error if touched.error.code in CLOSED -> {
                    // Clear the indicator before stopping so a closed post keeps no stale editors.
                    publish(PresenceView.Unknown)
                    return
                }

                // Fail open: show no indicator and try again next beat.
                is ApiResult.Failure -> {
                    publish(PresenceView.Unknown)
                    interval
                }
            }
            // Cancellation lands here or in the touch; nothing here sends leave, so that stays the
            // caller's to do.
            delay(pause)
        }
    }

    /** Stop showing this device as present. */
    suspend fun leave(postId: String): ApiResult<EditorPresence> =
        meta.leavePresence(postId, instanceId)

    private fun viewOf(presence: EditorPresence, accountId: String): PresenceView {
        val editors = presence.editors
        // Unavailable presence or a null list shows as Unknown; an empty list is still Known with
        // no editors.
        return if (presence.available && editors != null) {
            PresenceView.Known(editors.map { PresentEditor(it, it.userId == accountId) })
        } else {
            PresenceView.Unknown
        }
    }

    companion object {
        val DEFAULT_INTERVAL = 30.seconds
        private val CLOSED = setOf(ApiErrorCode.NOT_FOUND, ApiErrorCode.GONE, ApiErrorCode.FORBIDDEN)
    }
}
