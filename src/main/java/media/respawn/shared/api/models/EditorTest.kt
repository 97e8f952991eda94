/*
 * Holds one editor-side test record as an immutable kotlinx-serializable value, combining status,
 * revision, content, media, category, results, questions and timestamps.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * The generated serializer requires every non-null property, while rejectionReason, cover,
 * category and publishedAt may be null.
 */
@Serializable
data class EditorTest(
    val id: String,
    val status: String,
    val rejectionReason: String?,
    val revision: String,
    val capabilities: EditorTestCapabilities,
    val fields: TestFields,
    val cover: ResolvedMedia?,
    val category: ArticleCategory?,
    val results: List<EditorTestResult>,
    val questions: List<EditorTestQuestion>,
    val createdAt: Instant,
    val updatedAt: Instant,
    val publishedAt: Instant?,
)
