package media.respawn.app.ui.comments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable

// Helper that keeps a saved flag, reads it once to decide whether
// the thread counts as opened anew, and then marks the flag as set after composition.

@Composable
private fun rememberOpenedAnew(): Boolean {
    val hasOpened: MutableState<Boolean> = rememberSaveable { mutableStateOf(false) }
    // Captured once, so recompositions after the flag flips still return the first answer.
    val isOpenedAnew = remember { !hasOpened.value }
    // Runs only after composition commits; a restored saved true makes this false.
    SideEffect { hasOpened.value = true }
    return isOpenedAnew
}
