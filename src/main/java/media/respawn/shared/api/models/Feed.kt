package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Страница ленты: посты, курсор следующей страницы, необязательный hero-пост
 * и тестовые слоты.
 */
@Serializable
data class Feed(
    val items: List<PostCard>,
    val nextCursor: String?,
    val hero: PostCard?,
    val testSlots: List<FeedTestSlot>,
)
