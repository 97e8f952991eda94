package media.respawn.shared.quiz

import media.respawn.shared.api.TestTypeId
import media.respawn.shared.api.typeId
import media.respawn.shared.api.models.TestDetail
import media.respawn.shared.api.models.TestQuestion

/**
 * An empty question list, or any question without options, makes playable false.
 */
data class QuizTest(
    val detail: TestDetail,
    val questions: List<TestQuestion>,
    /** true = each answer is checked as soon as it is picked. */
    val instantCheck: Boolean,
) {
    /**
     * Derived from detail on each read, not stored.
     */
    val type: TestTypeId get() = detail.typeId

    /**
     * Playable when the type is known, questions are loaded, and every
     * question lists options.
     */
    val playable: Boolean
        get() = type !is TestTypeId.Unknown &&
            questions.isNotEmpty() &&
            questions.all { it.options.isNotEmpty() }
}
