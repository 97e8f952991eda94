package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * TestFieldsInput — набор полей теста: тип, заголовок, описание, kicker, обложка, категория,
 * SEO-поля, а также флаги mixAnswers и showCorrectAnswer.
 */
@Serializable
data class TestFieldsInput(
    val type: TestTypeInput,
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
