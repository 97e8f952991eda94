/*
 * Models a post search as one of four closed states: idle, loading, found post cards, or an API
 * failure.
 */
package media.respawn.app.ui.editor.post.blocks

import media.respawn.shared.api.models.PostCard
import media.respawn.shared.net.ApiResult

/** Post search state. */
sealed interface PostSearch {
    data object Idle : PostSearch
    data object Loading : PostSearch
    data class Found(val posts: List<PostCard>) : PostSearch
    data class Failed(val failure: ApiResult.Failure) : PostSearch
}
