/*
 * Wraps the editor tests HTTP endpoints in suspend methods over one ApiClient: each method builds
 * a Ktor request in a lambda and passes it to execute or executeGuarded, which produce an
 * ApiResult. Every URL for a single test comes from path, so the test id always goes through
 * segment before it is joined under the editor/tests prefix. saveDraft, save and submit use
 * executeGuarded and return a Guarded of TestSaveResult and EditorTest, while the other methods
 * use execute. The class keeps no state besides the client, so the calls need no fixed order.
 */
package media.respawn.shared.authoring

import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import media.respawn.shared.api.models.EditorTest
import media.respawn.shared.api.models.TestAutopostInput
import media.respawn.shared.api.models.TestCreateInput
import media.respawn.shared.api.models.TestSaveResult
import media.respawn.shared.api.models.TestSettings
import media.respawn.shared.api.models.TestSubmitInput
import media.respawn.shared.api.models.TestVersion
import media.respawn.shared.api.models.TestVersionPage
import media.respawn.shared.api.models.TestWriteInput
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.Guarded
import media.respawn.shared.net.execute
import media.respawn.shared.net.executeGuarded

/** The editor tests endpoints. */
public class EditorTestsApi internal constructor(private val client: ApiClient) {

    /** `POST /editor/tests` with an idempotency key. */
    public suspend fun create(idempotencyKey: String, input: TestCreateInput): ApiResult<Creation<EditorTest>> =
        client.execute({
            // The result lambda reads the response twice: it decodes the body as EditorTest and
            // passes the Idempotent-Replayed header to CreationReplay.of, which gets null when the
            // header is absent.
            method = HttpMethod.Post
            url(TESTS)
            idempotencyKey(idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(input)
        }) { Creation(it.body<EditorTest>(), CreationReplay.of(it.headers["Idempotent-Replayed"])) }

    /** `GET /editor/tests/{id}`. */
    public suspend fun read(id: String): ApiResult<EditorTest> =
        client.execute({ url(path(id)) })

    /** `PUT /editor/tests/{id}/draft`. */
    public suspend fun saveDraft(id: String, input: TestWriteInput): ApiResult<Guarded<TestSaveResult, EditorTest>> =
        client.executeGuarded({
            method = HttpMethod.Put
            // Same body and result type as save, but aimed at the draft subresource rather than
            // the test itself.
            url("${path(id)}/draft")
            contentType(ContentType.Application.Json)
            setBody(input)
        })

    /** `PUT /editor/tests/{id}`. */
    public suspend fun save(id: String, input: TestWriteInput): ApiResult<Guarded<TestSaveResult, EditorTest>> =
        client.executeGuarded({
            method = HttpMethod.Put
            url(path(id))
            contentType(ContentType.Application.Json)
            setBody(input)
        })

    /** `POST /editor/tests/{id}/submit` with the base revision. */
    public suspend fun submit(id: String, baseRevision: String): ApiResult<Guarded<TestSaveResult, EditorTest>> =
        client.executeGuarded({
            // Unlike save, this is a POST and sends only the base revision, not a TestWriteInput.
            method = HttpMethod.Post
            url("${path(id)}/submit")
            contentType(ContentType.Application.Json)
            // The base revision is sent wrapped in TestSubmitInput, so the body is never empty.
            setBody(TestSubmitInput(baseRevision))
        })

    /** `DELETE /editor/tests/{id}`. */
    public suspend fun delete(id: String): ApiResult<Unit> =
        client.execute({ method = HttpMethod.Delete; url(path(id)) }) { }

    /** `GET /editor/tests/{id}/versions`, optionally continuing from `cursor`. */
    public suspend fun versions(id: String, cursor: String?): ApiResult<TestVersionPage> =
        client.execute({
            url("${path(id)}/versions")
            // The cursor parameter is added only when it is non-null, so versions("t1", null)
            // requests editor/tests/ plus the segment of "t1" plus /versions with no query string.
            cursor?.let { parameter("cursor", it) }
        })

    /** `GET /editor/tests/{id}/versions/{versionId}`. */
    public suspend fun version(id: String, versionId: String): ApiResult<TestVersion> =
        client.execute({ url("${path(id)}/versions/${segment("Version id", versionId)}") })

    /** `GET /editor/tests/{id}/settings`. */
    public suspend fun settings(id: String): ApiResult<TestSettings> =
        client.execute({ url("${path(id)}/settings") })

    /** `PUT /editor/tests/{id}/settings/autopost`. */
    public suspend fun setAutopost(id: String, autopost: Boolean): ApiResult<TestSettings> =
        client.execute({
            method = HttpMethod.Put
            url("${path(id)}/settings/autopost")
            contentType(ContentType.Application.Json)
            // The response is decoded as TestSettings, the same type that settings reads, through
            // plain execute rather than executeGuarded.
            setBody(TestAutopostInput(autopost))
        })

    /**
     * segment is called with the label "Test id" here, and version calls it with "Version id", so
     * every caller-supplied id passes through it before it reaches a URL.
     */
    private fun path(id: String): String = "$TESTS/${segment("Test id", id)}"

    private companion object {
        /**
         * Has no leading or trailing slash, because path and the inline URLs add the slash between
         * the parts.
         */
        const val TESTS = "editor/tests"
    }
}
