/*
 * Maps each participation action on posts, tests and polls to one HTTP request, sent with PUT to
 * set a vote or reaction and with DELETE to clear it. Each request lambda picks the verb, then
 * calls one of the three private builder extensions, which check the id and set the relative URL.
 * PUT requests also declare JSON and attach an input model, while DELETE requests carry no body.
 * The response handler decodes the participation model for that kind of content.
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
import media.respawn.shared.api.models.PollParticipation
import media.respawn.shared.api.models.PollVoteInput
import media.respawn.shared.api.models.PostParticipation
import media.respawn.shared.api.models.PostReactionInput
import media.respawn.shared.api.models.PostVoteInput
import media.respawn.shared.api.models.TestParticipation
import media.respawn.shared.net.ApiClient

/**
 * Ktor-backed [ParticipationSource] for posts, tests and polls: one
 * [ApiClient.execute] round trip per call, decoding the response body into
 * the matching participation model.
 */
class ParticipationApi(private val client: ApiClient) : ParticipationSource {

    override suspend fun vote(postId: String, known: PostVoteId.Known) =
        client.execute({
            method = HttpMethod.Put
            post(postId, "vote")
            contentType(ContentType.Application.Json)
            // Only the wrapped input value is sent, not the whole PostVoteId.Known.
            setBody(PostVoteInput(known.input))
        }) { it.body<PostParticipation>() }

    override suspend fun removeVote(postId: String) =
        client.execute({ method = HttpMethod.Delete; post(postId, "vote") }) {
            it.body<PostParticipation>()
        }

    override suspend fun react(postId: String, reaction: ReactionId.Pickable) =
        client.execute({
            method = HttpMethod.Put
            post(postId, "reaction")
            contentType(ContentType.Application.Json)
            setBody(PostReactionInput(reaction.input))
        }) { it.body<PostParticipation>() }

    override suspend fun removeReaction(postId: String) =
        client.execute({ method = HttpMethod.Delete; post(postId, "reaction") }) {
            it.body<PostParticipation>()
        }

    override suspend fun votePoll(pollId: String, optionIds: List<String>) =
        client.execute({
            method = HttpMethod.Put
            poll(pollId)
            contentType(ContentType.Application.Json)
            // The option id list is sent as given; this code does not check for an empty or
            // duplicated list.
            setBody(PollVoteInput(optionIds))
        }) { it.body<PollParticipation>() }

    override suspend fun removePollVote(pollId: String) =
        client.execute({ method = HttpMethod.Delete; poll(pollId) }) {
            it.body<PollParticipation>()
        }

    override suspend fun voteTest(testId: String, known: PostVoteId.Known) =
        client.execute({
            method = HttpMethod.Put
            test(testId, "vote")
            contentType(ContentType.Application.Json)
            // Test votes reuse the post vote body model; only the URL and the decoded response
            // type differ.
            setBody(PostVoteInput(known.input))
        }) { it.body<TestParticipation>() }

    override suspend fun removeTestVote(testId: String) =
        client.execute({ method = HttpMethod.Delete; test(testId, "vote") }) {
            it.body<TestParticipation>()
        }

    override suspend fun reactTest(testId: String, reaction: ReactionId.Pickable) =
        client.execute({
            method = HttpMethod.Put
            test(testId, "reaction")
            contentType(ContentType.Application.Json)
            setBody(PostReactionInput(reaction.input))
        }) { it.body<TestParticipation>() }

    override suspend fun removeTestReaction(testId: String) =
        client.execute({ method = HttpMethod.Delete; test(testId, "reaction") }) {
            it.body<TestParticipation>()
        }

    /** `posts/{postId}/{what}` */
    private fun HttpRequestBuilder.post(postId: String, what: String) {
        // A blank id throws IllegalArgumentException while the request is being built.
        require(postId.isNotBlank()) { "Post id must not be blank" }
        // encodeURLPathPart escapes the id, so an id such as "a/b" becomes "a%2Fb" and stays one
        // path segment. The what argument is not escaped, and every caller passes a fixed literal.
        url("posts/${postId.encodeURLPathPart()}/$what")
    }

    /** `tests/{testId}/{what}` */
    private fun HttpRequestBuilder.test(testId: String, what: String) {
        require(testId.isNotBlank()) { "Test id must not be blank" }
        url("tests/${testId.encodeURLPathPart()}/$what")
    }

    /** `polls/{pollId}/vote` */
    private fun HttpRequestBuilder.poll(pollId: String) {
        require(pollId.isNotBlank()) { "Poll id must not be blank" }
        // Both the PUT and the DELETE poll calls go to this same vote path.
        url("polls/${pollId.encodeURLPathPart()}/vote")
    }
}
