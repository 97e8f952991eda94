/*
 * Holds one post as seen in the editor, with its workflow status, rejection reason, revision,
 * editing capabilities, content body, cover, taxonomy, poll and timestamps, in a form
 * kotlinx.serialization can encode and decode.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable
import kotlin.time.Instant

@Serializable
data class EditorPost(
    val id: String,
    val status: String,
    val rejectionReason: String?,
    val revision: String,
    val hasLiveDraft: Boolean,
    val capabilities: EditorPostCapabilities,
    val fields: PostFields,
    val body: BlocksDocument,
    val cover: ResolvedMedia?,
    val category: ArticleCategory?,
    val tags: List<ArticleTag>,
    val games: List<ArticleGame>,
    val poll: EditorPoll?,
    val path: String?,
    val createdAt: Instant,
    val updatedAt: Instant,
    val publishedAt: Instant?,
    val scheduledAt: Instant?,
)
