package media.respawn.shared.quiz

import media.respawn.shared.net.ApiResult

/** A rejected quiz response, tagged by the request that produced it. */
sealed interface QuizFailure {
    /**
     * Every case carries the underlying failure, so callers can read it without matching on the
     * case.
     */
    val failure: ApiResult.Failure

    /** A failed answer check for [optionId] of question [questionId]. */
    data class Check(
        val questionId: String,
        val optionId: String,
        override val failure: ApiResult.Failure,
    ) : QuizFailure

    /** A failed submission. */
    data class Submit(override val failure: ApiResult.Failure) : QuizFailure
}
