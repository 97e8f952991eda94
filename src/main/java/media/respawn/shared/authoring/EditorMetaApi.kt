package media.respawn.shared.authoring

import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import media.respawn.shared.api.models.EditorGameList
import media.respawn.shared.api.models.EditorPoll
import media.respawn.shared.api.models.EditorPollInput
import media.respawn.shared.api.models.EditorPollOptionInput
import media.respawn.shared.api.models.EditorPresence
import media.respawn.shared.api.models.EditorPresenceInput
import media.respawn.shared.api.models.EditorTaxonomy
import media.respawn.shared.api.models.PostAutopostInput
import media.respawn.shared.api.models.PostProfilePinInput
import media.respawn.shared.api.models.PostSettings
import media.respawn.shared.api.models.PostVersion
import media.respawn.shared.api.models.PostVersionPage
import media.respawn.shared.api.models.WorkKind
import media.respawn.shared.api.models.WorkPage
import media.respawn.shared.api.models.WorkScope
import media.respawn.shared.api.models.WorkStatus
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.apiJson
import media.respawn.shared.net.Guarded

// Editor meta endpoints: taxonomy, game search, presence heartbeats, the per-post poll,
// the per-post version history and settings, and the `works` cabinet. It also serves as
// the [ProfilePinSource] for post settings reads and profile-pin writes.
//
// Plain reads and writes go through `execute`; the poll writes carry a `baseRevision` and go
// through `executeGuarded`, which also decodes a nullable [EditorPoll] guard. Path params are
// [segment]-validated before interpolation.
class EditorMetaApi(private val client: ApiClient) : ProfilePinSource {

    /** The editor taxonomy. */
    suspend fun taxonomy(): ApiResult<EditorTaxonomy> = client.execute({ url("editor/taxonomy") }) { it.body<EditorTaxonomy>() }

    /** Editor games, filtered by [query] when given. */
    suspend fun games(query: String?): ApiResult<EditorGameList> =
        client.execute({
            url("editor/games")
            // A null query sends no q parameter; an empty string is still sent as q=.
            query?.let { parameter("q", it) }
        }) { it.body<EditorGameList>() }

    /** Heartbeat this instance's presence on [postId]. */
    suspend fun touchPresence(
        postId: String,
        instanceId: String,
    ): ApiResult<EditorPresence> =
        client.execute({
            // PUT with the same instance id on every heartbeat, so a repeated call targets the
            // same presence entry.
            method = HttpMethod.Put
            url("${postPath(postId)}/presence")
            contentType(ContentType.Application.Json)
            setBody(EditorPresenceInput(instanceId = instanceId))
        }) { it.body<EditorPresence>() }

    /** Leave: remove this instance's presence on [postId]. */
    suspend fun leavePresence(
        postId: String,
        instanceId: String,
    ): ApiResult<EditorPresence> =
        client.execute({
            method = HttpMethod.Delete
            url("${postPath(postId)}/presence")
            // DELETE has no body, so the instance id goes in the query, nonBlank-checked, unlike
            // the PUT heartbeat which sends it in the JSON body.
            parameter("instanceId", nonBlank("Instance id", instanceId))
        }) { it.body<EditorPresence>() }

    /** Set (create/replace) the poll, revision-checked. */
    suspend fun setPoll(
        postId: String,
        baseRevision: String?,
        question: String,
        options: List<EditorPollOptionInput>,
    ): ApiResult<Guarded<EditorPoll, EditorPoll?>> {
        // Encode the input through the shared [apiJson], then add [baseRevision] to the body.
        val validated = EditorPollInput(baseRevision = baseRevision, question = question, options = options)
        // The input is encoded to a JsonObject so extra keys can be merged into it before sending;
        // .jsonObject throws if the encoding is not a JSON object.
        val base =
            apiJson
                .encodeToJsonElement(EditorPollInput.serializer(), validated)
                .jsonObject
        // The guard decoder is the nullable EditorPoll serializer, so a guard response may decode
        // to null as well as to a poll.
        return client.executeGuarded({
            method = HttpMethod.Put
            url("${postPath(postId)}/poll")
            contentType(ContentType.Application.Json)
            // Map plus replaces any same-named key from the encoded input, so the body always
            // carries baseRevision with this argument's value, whatever the encoder emitted for
            // that field.
            setBody(JsonObject(base + ("baseRevision" to JsonPrimitive(baseRevision))))
        }, EditorPoll.serializer().nullable) { it.body<EditorPoll>() }
    }

    /** Delete the poll, revision-checked. */
    suspend fun deletePoll(
        postId: String,
        baseRevision: String,
    ): ApiResult<Guarded<Unit, EditorPoll?>> =
        client.executeGuarded({
            method = HttpMethod.Delete
            url("${postPath(postId)}/poll")
            // DELETE sends no body here, so the revision check travels as a query parameter and is
            // nonBlank-checked first.
            parameter("baseRevision", nonBlank("baseRevision", baseRevision))
        }, EditorPoll.serializer().nullable) { }

    /** Cursor-paged version history (pass [cursor] for the next page). */
    suspend fun postVersions(
        postId: String,
        cursor: String?,
    ): ApiResult<PostVersionPage> =
        client.execute({
            url("${postPath(postId)}/versions")
            // A null cursor requests the first page; pass the cursor from the previous page to
            // continue.
            cursor?.let { parameter(CURSOR, it) }
        }) { it.body<PostVersionPage>() }

    /** One version of the post. */
    suspend fun postVersion(
        postId: String,
        versionId: String,
    ): ApiResult<PostVersion> =
        client.execute({ url("${postPath(postId)}/versions/${segment("Version id", versionId)}") }) { it.body<PostVersion>() }

    /** The post's settings. */
    override suspend fun postSettings(postId: String): ApiResult<PostSettings> =
        client.execute({ url("${postPath(postId)}/settings") }) { it.body<PostSettings>() }

    /** Set the per-post autopost switch; returns the settings. */
    suspend fun setPostAutopost(
        postId: String,
        autopost: Boolean,
    ): ApiResult<PostSettings> =
        client.execute({
            method = HttpMethod.Put
            url("${postPath(postId)}/settings/autopost")
            contentType(ContentType.Application.Json)
            setBody(PostAutopostInput(autopost = autopost))
        }) { it.body<PostSettings>() }

    /** Set (pin) / clear (unpin) the profile-pin switch; returns the settings. */
    override suspend fun setPostProfilePin(
        postId: String,
        pinned: Boolean,
    ): ApiResult<PostSettings> =
        client.execute({
            method = HttpMethod.Put
            url("${postPath(postId)}/settings/profile-pin")
            contentType(ContentType.Application.Json)
            setBody(PostProfilePinInput(pinned = pinned))
        }) { it.body<PostSettings>() }

    /**
     * The editor cabinet. [kind] and [status] filter when given; [scope] selects the tier and
     * defaults to `UNFINISHED`.
     */
    suspend fun works(
        kind: WorkKind?,
        status: WorkStatus?,
        cursor: String?,
        scope: WorkScope = WorkScope.UNFINISHED,
    ): ApiResult<WorkPage> =
        client.execute({
            url("me/works")
            kind?.let { parameter("kind", it.value) }
            status?.let { parameter("status", it.value) }
            // scope is always sent, so the default UNFINISHED applies even when the caller passes
            // no other filter.
            parameter("scope", scope.value)
            // A null cursor omits the parameter and starts from the first page.
            cursor?.let { parameter(CURSOR, it) }
        }) { it.body<WorkPage>() }

    /**
     * Every post endpoint builds its path here, so postId is always segment-validated before it is
     * interpolated into the URL.
     */
    private fun postPath(postId: String): String = "editor/posts/${segment("Post id", postId)}"

    private companion object {
        const val CURSOR = "cursor"

        const val BASE_REVISION = "baseRevision"
    }
}
