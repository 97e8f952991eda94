package media.respawn.shared.profile

import media.respawn.shared.api.models.UserProfile
import media.respawn.shared.net.ApiResult

/** Load phase of a user profile page. */
interface ProfileLoad {
    /** First fetch not settled. */
    data object Loading : ProfileLoad

    /** The loaded profile. */
    data class Loaded(val profile: UserProfile) : ProfileLoad

    /** The fetch failed. */
    data class Failed(val failure: ApiResult.Failure) : ProfileLoad
}
