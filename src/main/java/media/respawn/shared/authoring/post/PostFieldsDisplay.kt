package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable
import media.respawn.shared.api.models.ArticleCategory
import media.respawn.shared.api.models.ArticleGame
import media.respawn.shared.api.models.ArticleTag
import media.respawn.shared.api.models.ResolvedMedia

/**
 * Display data for a post: its resolved cover, category, tags and games.
 */
@Serializable
data class PostFieldsDisplay(
    val cover: ResolvedMedia? = null,
    val category: ArticleCategory? = null,
    val tags: List<ArticleTag> = emptyList(),
    val games: List<ArticleGame> = emptyList(),
)
