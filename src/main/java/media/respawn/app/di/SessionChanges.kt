package media.respawn.app.di

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop

/**
 * Runs [onChange] for every session generation after the current one; the
 * current value is skipped.
 */
suspend fun collectSessionChanges(generation: StateFlow<Long>, onChange: suspend () -> Unit): Unit =
    generation.drop(1).collect { onChange() }
