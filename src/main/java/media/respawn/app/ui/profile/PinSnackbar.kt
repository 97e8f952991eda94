package media.respawn.app.ui.profile

import androidx.compose.material3.SnackbarHostState

import media.respawn.shared.authoring.ProfilePin

// Shows the pinned or unpinned message, depending on the pin's state.
internal suspend fun showPinnedSnackbar(
    snackbars: SnackbarHostState,
    pin: ProfilePin,
    pinned: String,
    unpinned: String,
) {
    // showSnackbar suspends until the snackbar is dismissed, so the calling coroutine waits for
    // it.
    snackbars.showSnackbar(message = if (pin.pinned) pinned else unpinned)
}
