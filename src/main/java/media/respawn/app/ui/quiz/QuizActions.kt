package media.respawn.app.ui.quiz

import media.respawn.shared.api.models.TestDetail
import media.respawn.shared.api.models.TestResult

/**
 * Everything the quiz screens can do: the session's commands (begin, choose, next, previous,
 * submit, retry, reload) and the ways out of the screen (share, author, source, more tests,
 * comments, edit).
 */
class QuizActions(
    val onBack: () -> Unit,
    val onBegin: () -> Unit,
    /** Picks an option: question id, then option id. */
    val onChoose: (questionId: String, optionId: String) -> Unit,
    val onNext: () -> Unit,
    val onPrevious: () -> Unit,
    val onSubmit: () -> Unit,
    val onRetry: () -> Unit,
    val onReload: () -> Unit,
    /** Shares the test itself (its title and link). */
    val onShareQuestion: (TestDetail) -> Unit,
    val onShareResult: (TestDetail, TestResult) -> Unit,
    /** Opens the author's profile by username. */
    val onOpenAuthor: (String) -> Unit,
    /** Opens a link (the test on the site, a source) in the browser. */
    val onOpenSource: (String) -> Unit,
    val onMoreTests: () -> Unit,
    val onOpenComments: (TestDetail) -> Unit,
    val onEdit: (TestDetail) -> Unit,
)
