/*
 * Holds a test's serializable sheet-level metadata: title and texts, optional cover media and
 * category ids, SEO fields, and flags for shuffling answers and showing the correct one, with a
 * blank preset in the companion.
 */
package media.respawn.shared.authoring.test

import kotlinx.serialization.Serializable

/**
 * Метаданные «листа» теста, не привязанные ни к вопросу, ни к результату.
 */
@Serializable
data class TestInfo(
    val title: String,
    val description: String?,
    val kicker: String?,
    val coverMediaId: String?,
    val categoryId: String?,
    val seoTitle: String?,
    val seoDescription: String?,
    val mixAnswers: Boolean,
    val showCorrectAnswer: Boolean,
) {
    companion object {
        /**
         * Blank preset: empty title, every nullable field null, and both flags false.
         */
        val Empty = TestInfo(
            title = "",
            description = null,
            kicker = null,
            coverMediaId = null,
            categoryId = null,
            seoTitle = null,
            seoDescription = null,
            mixAnswers = false,
            showCorrectAnswer = false,
        )
    }
}
