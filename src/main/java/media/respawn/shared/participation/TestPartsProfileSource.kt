package media.respawn.shared.participation

import media.respawn.shared.api.models.ProfileCommentPage
import media.respawn.shared.api.models.ProfilePostPage
import media.respawn.shared.api.models.ProfileTestPage
import media.respawn.shared.api.models.UserProfile
import media.respawn.shared.net.ApiResult
import media.respawn.shared.profile.ProfileSource

/**
 * Profile test pages are loaded through [Participation.loadingTests], which is handed the parts of
 * every test card on the page. Everything else passes straight through to [source].
 */
internal class TestPartsProfileSource(
    private val source: ProfileSource,
    private val participation: Participation,
) : ProfileSource {
    /**
     * Profile, comments and posts pass through unchanged; this class forwards each one by hand
     * rather than delegating.
     */
    override suspend fun profile(username: String): ApiResult<UserProfile> =
        source.profile(username)

    /**
     * Only test pages go through participation. The source call stays in a lambda, and one part
     * per card is handed over in page order.
     */
    override suspend fun tests(username: String, cursor: String?): ApiResult<ProfileTestPage> =
        participation.loadingTests(
            load = { source.tests(username, cursor) },
            parts = { page -> page.items.map { it.part } },
        )

    override suspend fun comments(username: String, cursor: String?): ApiResult<ProfileCommentPage> =
        source.comments(username, cursor)

    override suspend fun posts(username: String, cursor: String?): ApiResult<ProfilePostPage> =
        source.posts(username, cursor)
}
