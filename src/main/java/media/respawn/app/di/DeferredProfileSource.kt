/*
 * Implements ProfileSource by passing each profile, post, test and comment lookup to the
 * ProfileApi that the api factory returns on that call, with nothing cached.
 */
package media.respawn.app.di

import media.respawn.shared.api.models.ProfileCommentPage
import media.respawn.shared.api.models.ProfilePostPage
import media.respawn.shared.api.models.ProfileTestPage
import media.respawn.shared.api.models.UserProfile
import media.respawn.shared.net.ApiResult
import media.respawn.shared.profile.ProfileApi
import media.respawn.shared.profile.ProfileSource

/** Resolves the profile client at call time, on every call. */
internal class DeferredProfileSource(private val api: () -> ProfileApi) : ProfileSource {
    override suspend fun profile(username: String): ApiResult<UserProfile> = api().profile(username)
    /**
     * The three page methods share one shape, a username plus a nullable cursor, both forwarded
     * untouched, so the paging state lives with the caller.
     */
    override suspend fun posts(username: String, cursor: String?): ApiResult<ProfilePostPage> = api().posts(username, cursor)
    override suspend fun tests(username: String, cursor: String?): ApiResult<ProfileTestPage> = api().tests(username, cursor)
    override suspend fun comments(username: String, cursor: String?): ApiResult<ProfileCommentPage> = api().comments(username, cursor)
}
