package media.respawn.app.ui.article

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

/** Shows the preview's undo snackbar until it is dismissed. */
internal suspend fun articleScreenPreviewsUndoSnackbar(state: SnackbarHostState, snackbar: String, undo: String) {
    // Indefinite keeps the snackbar up, and this call suspended, until the undo action or a
    // dismissal.
    state.showSnackbar(message = snackbar, actionLabel = undo, duration = SnackbarDuration.Indefinite)
}
