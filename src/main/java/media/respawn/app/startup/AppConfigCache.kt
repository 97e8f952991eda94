package media.respawn.app.startup

import media.respawn.shared.api.models.AppRelease

/**
 * Implementations must keep read from throwing: start calls it without a catch, so a throw would
 * leave the state at ReadingCache.
 */
internal interface AppConfigCache {
    /**
     * Returns the remembered config, never throwing for storage problems: a damaged entry is
     * [CachedConfig.Unreadable] (the caller reports it and starts as without one).
     *
     * @return The cache's current contents.
     */
    suspend fun read(): CachedConfig

    /**
     * Stores [config] and [latestRelease]. Throws [IOException] on a storage failure.
     */
    suspend fun write(
        config: StartupConfig,
        latestRelease: AppRelease?,
    )
}
