package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable
import media.respawn.shared.api.models.CalendarRelease
import media.respawn.shared.api.models.ResolvedMedia

/**
 * Display metadata for a post body's embeds: resolved media, videos,
 * calendar releases and cell colors.
 */
@Serializable
data class BodyDisplayCache(
    val media: Map<String, ResolvedMedia> = emptyMap(),
    val videos: Map<VideoKey, VideoDisplay> = emptyMap(),
    val calendars: Map<CalendarMonth, List<CalendarRelease>> = emptyMap(),
    val cellColors: Map<String, String> = emptyMap(),
)
