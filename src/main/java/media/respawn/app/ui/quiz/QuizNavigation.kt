package media.respawn.app.ui.quiz

import media.respawn.shared.api.models.TestDetail

/** Where the quiz screen routes. */
data class QuizNavigation(
    val onBack: () -> Unit,
    val onOpenAuthor: (String) -> Unit,
    val onMoreTests: () -> Unit,
    val onOpenComments: (TestDetail) -> Unit,
    val onEdit: (TestDetail) -> Unit,
    val onSignIn: () -> Unit,
)
