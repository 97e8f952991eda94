package media.respawn.app.ui.offline

import androidx.compose.runtime.Immutable

/** The things the Saved pages screen can do, as callbacks. */
@Immutable
class SavedActions(
    val onBack: () -> Unit,
    val onOpen: (String) -> Unit,
    val onRemove: (String) -> Unit,
    val onRetry: (String) -> Unit,
    val onRemoveRecent: () -> Unit,
    val onUnbookmark: (String) -> Unit,
    val onSync: () -> Unit,
)
