package media.respawn.shared.quiz

import media.respawn.shared.api.models.TestOption
import media.respawn.shared.api.models.TestQuestion

/** One answered question with the chosen option and the correct ones. */
data class QuestionReview(
    val number: Int,
    val question: TestQuestion,
    val chosen: TestOption,
    val correct: List<TestOption>,
    val isCorrect: Boolean,
)
