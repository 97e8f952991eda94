package media.respawn.shared.profile

import media.respawn.shared.api.models.ProfileCommentPage
import media.respawn.shared.api.models.ProfilePostPage
import media.respawn.shared.api.models.ProfileTestPage
import media.respawn.shared.api.models.UserProfile
import media.respawn.shared.net.ApiResult

/** Loads a user's profile and the pages of its tabs. */
public interface ProfileSource {
    /**
     * The profile itself; each tab's pages load separately through the calls below.
     */
    suspend fun profile(username: String): ApiResult<UserProfile>
    /**
     * The user's posts page, starting at [cursor].
     */
    suspend fun posts(username: String, cursor: String?): ApiResult<ProfilePostPage>

    /** The user's comments page, starting at [cursor]. */
    suspend fun comments(username: String, cursor: String?): ApiResult<ProfileCommentPage>

    /** The user's tests page, starting at [cursor]. */
    suspend fun tests(username: String, cursor: String?): ApiResult<ProfileTestPage>
}
