/*
 * Fetches a user's profile and their posts, tests and comments pages over HTTP through ApiClient.
 * Each method passes client.execute two lambdas: one sets the request URL, the other reads the
 * response body as the matching model type. Every path is built from userPath, and the three list
 * calls share list, which adds the tab segment and the optional cursor.
 */
package media.respawn.shared.profile

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.encodeURLPathPart
import media.respawn.shared.api.models.ProfileCommentPage
import media.respawn.shared.api.models.ProfilePostPage
import media.respawn.shared.api.models.ProfileTestPage
import media.respawn.shared.api.models.UserProfile
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult

/**
 * Ktor-backed [ProfileSource]: `users/{username}` and the three tab lists
 * below it. The username is path-encoded once, here.
 */
class ProfileApi(private val client: ApiClient) : ProfileSource {

    /**
     * The profile URL is the bare user path with no tab segment or query parameters.
     */
    override suspend fun profile(username: String): ApiResult<UserProfile> =
        client.execute(
            request = { url(userPath(username)) },
            decode = { it.body<UserProfile>() },
        )

    /**
     * A null cursor adds no query parameter; any other value is sent unchanged as cursor.
     */
    override suspend fun posts(username: String, cursor: String?): ApiResult<ProfilePostPage> =
        client.execute(
            request = { list(username, "posts", cursor) },
            decode = { it.body<ProfilePostPage>() },
        )

    override suspend fun tests(username: String, cursor: String?): ApiResult<ProfileTestPage> =
        client.execute(
            request = { list(username, "tests", cursor) },
            decode = { it.body<ProfileTestPage>() },
        )

    override suspend fun comments(username: String, cursor: String?): ApiResult<ProfileCommentPage> =
        client.execute(
            request = { list(username, "comments", cursor) },
            decode = { it.body<ProfileCommentPage>() },
        )

    /** Points the request at one of the user's tab lists. */
    private fun HttpRequestBuilder.list(username: String, tab: String, cursor: String?) {
        // For example, username "a b" and tab "posts" give "users/a%20b/posts".
        url("${userPath(username)}/$tab")
        // The cursor is only sent when there is one.
        cursor?.let { parameter("cursor", it) }
    }

    /**
     * The username is encoded as a path part, so "a b" becomes "users/a%20b".
     */
    private fun userPath(username: String): String = "users/${username.encodeURLPathPart()}"
}
