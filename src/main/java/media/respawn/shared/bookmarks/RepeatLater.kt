package media.respawn.shared.bookmarks

import kotlinx.coroutines.delay

/** Sleeps for [pause] and then nudges the [Bookmarks.wake] channel. */
internal suspend fun Bookmarks.repeatLater(pause: Long) {
    // If cancelled during the pause, no nudge is sent.
    delay(pause)
    // trySend never suspends, so a full or closed channel just drops this nudge.
    wake.trySend(Unit)
}
