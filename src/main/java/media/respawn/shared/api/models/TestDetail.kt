package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * Full test payload, including its questions, stats and the viewer's result.
 */
@Serializable
data class TestDetail(
    val id: String,
    val slug: String,
    val path: String,
    val url: String,

    val type: String,

    val title: String,
    val kicker: String?,
    val description: String?,

    val cover: ResolvedMedia?,

    val category: ArticleCategory,
    val author: TestAuthor,

    val publishedAt: Instant,

    val questionCount: Int,
    val instantCheck: Boolean,
    val shuffleOptions: Boolean,

    val stats: TestStats,

    val questions: List<TestQuestion>,

    val viewer: TestViewer?,
    val myResult: TestResult?
)
