/*
 * Groups a test's type, texts, cover media, category, SEO text and two answer flags into one
 * serializable record.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Type and title can never be null, while the other string fields accept null.
 */
@Serializable
data class TestFields(
    val type: String,
    val title: String,
    val description: String?,
    val kicker: String?,
    val coverMediaId: String?,
    val categoryId: String?,
    val seoTitle: String?,
    val seoDescription: String?,
    val mixAnswers: Boolean,
    val showCorrectAnswer: Boolean,
)
