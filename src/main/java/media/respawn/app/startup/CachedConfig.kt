package media.respawn.app.startup

import media.respawn.shared.api.models.AppRelease

/** What [AppConfigCache.read] found. */
sealed interface CachedConfig {
    /** Nothing saved yet. */
    data object None : CachedConfig

    /** The config saved by the last successful start, with the release it announced. */
    data class Present(val config: StartupConfig, val latestRelease: AppRelease?) : CachedConfig

    /** A saved entry that can't be read back. */
    data class Unreadable(val cause: Throwable) : CachedConfig
}
