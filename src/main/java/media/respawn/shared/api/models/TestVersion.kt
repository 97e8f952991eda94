/*
 * Serializable record of one test version: its creation time, fields, optional cover and category,
 * results and questions.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * Cover and category may be null.
 */
@Serializable
data class TestVersion(
    val id: String,
    val testId: String,
    val createdAt: Instant,
    val fields: TestFields,
    val cover: ResolvedMedia?,
    val category: ArticleCategory?,
    val results: List<EditorTestResult>,
    val questions: List<EditorTestQuestion>,
)
