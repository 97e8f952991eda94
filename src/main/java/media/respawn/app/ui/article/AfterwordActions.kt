package media.respawn.app.ui.article

import media.respawn.app.ui.participation.TestRows
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.TestSlotPlacement

/**
 * What the afterword's blocks lead to, kept together so that a screen passes one bundle
 * instead of each action on its own.
 */
class AfterwordActions(
    val onOpenNext: (PostCard) -> Unit,
    val onOpenTest: (TestSlotPlacement) -> Unit,
    val onRetry: () -> Unit,
    val testRows: TestRows,
)
