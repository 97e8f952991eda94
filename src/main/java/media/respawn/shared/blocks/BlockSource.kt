package media.respawn.shared.blocks

import media.respawn.shared.api.models.BlockState
import media.respawn.shared.api.models.BlockedUserPage
import media.respawn.shared.net.ApiResult

/**
 * The remote calls for blocking: block, unblock and the cursor-paged list of blocked users.
 */
interface BlockSource {
    /**
     * Both wrap the target's resulting [BlockState] in an [ApiResult], so a failed write comes
     * back as [ApiResult.Failure].
     */
    suspend fun block(userId: String): ApiResult<BlockState>
    suspend fun unblock(userId: String): ApiResult<BlockState>
    /** One page of the viewer's blocked users, starting at [cursor]. */
    suspend fun list(cursor: String?): ApiResult<BlockedUserPage>
}
