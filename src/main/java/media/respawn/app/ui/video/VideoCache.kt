/*
 * Lazily builds one SimpleCache in the app's cache directory, capped by least-recently-used
 * eviction, and wraps it in media source factories whose reads go through that cache to a default
 * upstream source. The cache is created on the first mediaSources call and then reused by every
 * later call.
 */
package media.respawn.app.ui.video

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import java.io.File

/** A disk cache shared by every video this process plays. */
internal object VideoCache {
    /** Two hundred megabytes, on disk. */
    private const val MAX_BYTES = 200L * 1024 * 1024

    private const val DIRECTORY = "video"

    /**
     * Set only under the lock; volatile so a thread reading outside the lock sees the fully built
     * instance.
     */
    @Volatile
    private var cache: SimpleCache? = null

    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * caches over one directory.
     */
    private fun cacheOf(context: Context): SimpleCache = cache ?: synchronized(this) {
        cache ?: run {
            val app = context.applicationContext
            SimpleCache(
                File(app.cacheDir, DIRECTORY),
                LeastRecentlyUsedCacheEvictor(MAX_BYTES),
                StandaloneDatabaseProvider(app),
            ).also { cache = it }
        }
    }

    /**
     * Builds a media source factory that reads and writes the shared cache.
     */
    fun mediaSources(context: Context): MediaSource.Factory {
        val upstream = DefaultDataSource.Factory(context.applicationContext)
        // With FLAG_IGNORE_CACHE_ON_ERROR, a cache read error falls back to the upstream source
        // instead of failing playback.
        return DefaultMediaSourceFactory(
            CacheDataSource.Factory()
                .setCache(cacheOf(context))
                .setUpstreamDataSourceFactory(upstream)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR),
        )
    }
}
