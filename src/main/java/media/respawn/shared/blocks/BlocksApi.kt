/*
 * Sends block, unblock and blocked-user list requests through the shared ApiClient and decodes
 * each response body into a BlockState or BlockedUserPage. Block and unblock differ only by HTTP
 * method; both target the per-user path built by the private user helper.
 */
package media.respawn.shared.blocks

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPathPart
import media.respawn.shared.api.models.BlockState
import media.respawn.shared.api.models.BlockedUserPage
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult

/** Block, unblock and list-blocked-users operations. */
class BlocksApi(
    private val client: ApiClient,
) : BlockSource {

    /** Lists the caller's blocked users, one page per call; pass a cursor to fetch a later page. */
    override suspend fun list(cursor: String?): ApiResult<BlockedUserPage> =
        client.execute({
            url("me/blocks")
            // A null cursor sends no cursor parameter at all, which requests the first page.
            if (cursor != null) {
                parameter("cursor", cursor)
            }
        }) { it.call.body<BlockedUserPage>() }

    /** Blocks `userId`. */
    override suspend fun block(userId: String): ApiResult<BlockState> =
        client.execute({
            method = HttpMethod.Put
            // PUT here and DELETE in unblock share this path, so only the method distinguishes
            // them.
            user(userId)
        }) { it.call.body<BlockState>() }

    /** Unblocks `userId`. */
    override suspend fun unblock(userId: String): ApiResult<BlockState> =
        client.execute({
            method = HttpMethod.Delete
            user(userId)
        }) { it.call.body<BlockState>() }

    private fun HttpRequestBuilder.user(userId: String) {
        // Rejects empty or whitespace-only ids such as "  " with IllegalArgumentException.
        require(userId.isNotBlank()) { "User id must not be blank" }
        // Encoding keeps the id one path segment, so "a/b" becomes "a%2Fb".
        url("me/blocks/${userId.encodeURLPathPart()}")
    }
}
