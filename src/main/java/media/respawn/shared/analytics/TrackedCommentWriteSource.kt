package media.respawn.shared.analytics

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.CreateCommentInput
import media.respawn.shared.comments.CommentWriteSource
import media.respawn.shared.net.ApiResult

/**
 * Decorates a [CommentWriteSource] so the posting screen never
 * instruments. Emits exactly one `CommentPosted` per idempotency key, on
 * its first success, so a repeated submission with the same key is not
 * counted twice.
 */
internal class TrackedCommentWriteSource(
    private val delegate: CommentWriteSource,
    private val analytics: Analytics,
) : CommentWriteSource by delegate {

    /** Submission keys already reported. */
    private val created = MutableStateFlow<Set<String>>(emptySet())

    override suspend fun create(
        idempotencyKey: String,
        input: CreateCommentInput,
    ): ApiResult<Comment> {
        // A failed create does not record the key, so a later successful retry with that key is
        // still counted once.
        val outcome = delegate.create(idempotencyKey, input)
        if (outcome is ApiResult.Success) {
            // getAndUpdate adds the key atomically and returns the previous set, so only one
            // concurrent success per key sees it absent. The set keeps every key for this
            // instance's lifetime.
            val firstTime = created.getAndUpdate { it + idempotencyKey }
                .let { idempotencyKey !in it }
            if (firstTime) {
                // A non-null parentId is reported as a reply.
                analytics.track(
                    AnalyticsEvent.CommentPosted(
                        MachineCode.known(input.target.kind.value),
                        input.parentId != null,
                    ),
                )
            }
        }
        return outcome
    }
}
