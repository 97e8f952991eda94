/*
 * Sends the viewer's vote and reaction changes for one comment through ApiClient and returns the
 * comment's updated CommentParticipation each time. Each of the four calls passes client.execute
 * two lambdas: the first builds the request, using the shared comment() extension to set the path,
 * and the second decodes the response body. Their result comes back as ApiResult from execute. The
 * calls share no state beyond the client, so they can run in any order.
 */
package media.respawn.shared.participation

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart

import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.CommentParticipation
import media.respawn.shared.api.models.CommentReactionInput
import media.respawn.shared.api.models.CommentVoteInput
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult

/**
 * Ktor implementation of [CommentVoteSource]. Routes:
 *
 * - `PUT comments/{commentId}/vote` with a JSON [CommentVoteInput] built from
 *   [PostVoteId.Known.commentInput] → [CommentParticipation].
 * - `DELETE comments/{commentId}/vote` → [CommentParticipation].
 * - `PUT comments/{commentId}/reaction` with a JSON [CommentReactionInput] built from
 *   [ReactionId.CommentPickable.commentInput] → [CommentParticipation].
 * - `DELETE comments/{commentId}/reaction` → [CommentParticipation].
 */
class CommentVoteApi(
    private val client: ApiClient,
) : CommentVoteSource {

    override suspend fun vote(commentId: String, vote: PostVoteId.Known): ApiResult<CommentParticipation> =
        client.execute({
            method = HttpMethod.Put
            comment(commentId, "vote")
            contentType(ContentType.Application.Json)
            // Only the vote's commentInput goes over the wire, wrapped in CommentVoteInput, and
            // the content type set just above marks it as JSON.
            setBody(CommentVoteInput(vote.commentInput))
        }) { response ->
            response.body<CommentParticipation>()
        }

    override suspend fun removeVote(commentId: String): ApiResult<CommentParticipation> =
        client.execute({
            // DELETE carries no body or content type, yet the response is still decoded as the
            // comment's participation after removal.
            method = HttpMethod.Delete
            comment(commentId, "vote")
        }) { response ->
            response.body<CommentParticipation>()
        }

    override suspend fun react(
        commentId: String,
        reaction: ReactionId.CommentPickable,
    ): ApiResult<CommentParticipation> =
        client.execute({
            method = HttpMethod.Put
            comment(commentId, "reaction")
            contentType(ContentType.Application.Json)
            // Only the reaction's commentInput is sent, mirroring vote() but on the reaction path.
            setBody(CommentReactionInput(reaction.commentInput))
        }) { response ->
            response.body<CommentParticipation>()
        }

    override suspend fun removeReaction(commentId: String): ApiResult<CommentParticipation> =
        client.execute({
            method = HttpMethod.Delete
            comment(commentId, "reaction")
        }) { response ->
            response.body<CommentParticipation>()
        }

    /** Points the request at `comments/{commentId}/{what}`, with the id percent-encoded; a blank id is rejected. */
    private fun HttpRequestBuilder.comment(commentId: String, what: String) {
        // A blank id would give a path such as comments//vote, so it is rejected before any URL is
        // set.
        require(commentId.isNotBlank()) { "Comment id must not be blank" }
        // The id is encoded as one path segment, so "a/b" becomes "comments/a%2Fb/vote" rather
        // than adding a segment; the path has no leading slash.
        url("$COMMENTS_START${commentId.encodeURLPathPart()}$ONE_SLASH$what")
    }

    private companion object {
        const val COMMENTS_START = "comments/"
        const val ONE_SLASH = "/"
    }
}
