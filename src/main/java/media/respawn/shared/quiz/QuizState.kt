package media.respawn.shared.quiz

import media.respawn.shared.net.ApiResult

/** Top-level quiz lifecycle: load the detail -> play -> land on the result. */
sealed interface QuizState {
    data object Loading : QuizState
    data class Failed(val failure: ApiResult.Failure) : QuizState
    /**
     * Holds the loaded test alongside the player's current stage.
     */
    data class Ready(
        val test: QuizTest,
        val stage: QuizStage,
    ) : QuizState
}
