package media.respawn.shared.quiz

import kotlinx.serialization.Serializable
import media.respawn.shared.api.models.AnswerCheck

/**
 * One saved answer: the question, the chosen option, and an optional cached
 * [AnswerCheck] for that answer.
 *
 * [check] is null when no check result was stored for the answer.
 */
@Serializable
data class SavedAnswer(
    val questionId: String,
    val optionId: String,
    val check: AnswerCheck? = null,
)
