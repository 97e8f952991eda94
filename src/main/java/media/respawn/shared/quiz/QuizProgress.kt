package media.respawn.shared.quiz

import kotlinx.serialization.Serializable

/** Everything needed to pause a pass and pick it back up again. */
@Serializable
data class QuizProgress(
    val seed: Long,
    val stage: PassStage = PassStage.Intro,
    val index: Int = 0,
    val answers: List<SavedAnswer> = emptyList(),
    val instantCheckWithdrawn: Boolean = false,
    val viewRecorded: Boolean = false,
) {
    /**
     * Returns null when the question has no saved answer. withAnswer keeps one entry per question,
     * but a decoded list may hold duplicates, and then the earliest wins.
     */
    internal fun answerTo(questionId: String): SavedAnswer? =
        answers.firstOrNull { it.questionId == questionId }

    /** Replaces any earlier answer to the same question and appends the new one. */
    internal fun withAnswer(answer: SavedAnswer): QuizProgress =
        copy(answers = answers.filterNot { it.questionId == answer.questionId } + answer)
}
