package media.respawn.shared.bookmarks

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

// Delay before retrying a bookmark sync after the given number of failures.
internal fun defaultBookmarkRetryDelay(failures: Int): Duration = (5.minutes * failures)
