/*
 * Stores serializable lookup maps and converts them into a BodyDisplayCache.
 */
package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable
import media.respawn.shared.api.models.CalendarRelease
import media.respawn.shared.api.models.ResolvedMedia

/**
 * Every map defaults to empty, so decoding tolerates absent fields.
 */
@Serializable
internal data class CacheV1(
    val media: Map<String, ResolvedMedia> = emptyMap(),
    val videos: Map<VideoKey, VideoDisplayV1> = emptyMap(),
    val marketLinks: Map<String, MarketLinkDisplayV1> = emptyMap(),
    val internalLinks: Map<String, Boolean> = emptyMap(),
    val postIds: Map<String, String> = emptyMap(),
    val calendars: Map<CalendarMonth, List<CalendarRelease>> = emptyMap(),
    val cellColors: Map<String, String> = emptyMap(),
) {
    /**
     * Passes media, calendars and cell colors through unchanged and reduces each video to its
     * preview URL; the other three maps are left out.
     */
    fun current(): BodyDisplayCache = BodyDisplayCache(
        media = media,
        videos = videos.mapValues { (_, v) -> VideoDisplay(previewUrl = v.previewUrl) },
        calendars = calendars,
        cellColors = cellColors,
    )
}
