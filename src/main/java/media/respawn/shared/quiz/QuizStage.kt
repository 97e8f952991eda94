package media.respawn.shared.quiz

import media.respawn.shared.api.models.AnswerCheck
import media.respawn.shared.api.models.TestQuestion
import media.respawn.shared.api.models.TestResult

/**
 * The quiz flow, platform-free:
 * [Intro] -> [Playing] per question -> [Finished] with a [QuizStage.Finished.review].
 */
sealed interface QuizStage {

    data class Intro(
        /** True when the quiz was started over after being finished. */
        val startedOver: Boolean = false,
    ) : QuizStage

    data class Playing(
        /** The question currently shown. */
        val question: TestQuestion,
        /** 1-based position + total for the "N / M" badge. */
        val number: Int,
        val total: Int,
        /** Selected option ids by question id. */
        val answers: Map<String, String>,
        /** Answer verdicts by question id. */
        val checks: Map<String, AnswerCheck>,
        /** The question id currently awaiting its answer-check response, if any. */
        val checking: String?,
        /** True while the result is being submitted. */
        val submitting: Boolean,
        /** The last answer-check or submit failure, if any. */
        val failure: QuizFailure?,
    ) : QuizStage {
        /**
         * number is 1-based, so the last question has number == total, e.g. 5 of 5.
         */
        val isLast: Boolean get() = number == total
        /**
         * Null until the current question has an answer.
         */
        val answer: String? get() = answers[question.id]
        val check: AnswerCheck? get() = checks[question.id]
        /**
         * Relies on answers holding only this quiz's question ids; 4 answers out of 5 gives false.
         */
        val allAnswered: Boolean get() = answers.size == total
        /**
         * Counts only verdicts already received, so answers that were never checked do not count.
         */
        val correctCount: Int get() = checks.values.count { it.isCorrect }
    }

    data class Finished(
        val result: TestResult,
        /** Per-question review shown with the result. */
        val review: List<QuestionReview>,
    ) : QuizStage
}
