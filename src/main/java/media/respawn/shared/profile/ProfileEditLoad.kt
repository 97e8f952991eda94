/*
 * Models the edit-profile load as one of three states: still loading, failed with its
 * ApiResult.Failure, or ready with the loaded MyProfile.
 */
package media.respawn.shared.profile

import media.respawn.shared.api.models.MyProfile
import media.respawn.shared.net.ApiResult

/**
 * What the edit-profile screen's load produces.
 */
sealed interface ProfileEditLoad {
    data object Loading : ProfileEditLoad
    data class Failed(val failure: ApiResult.Failure) : ProfileEditLoad
    data class Ready(val profile: MyProfile) : ProfileEditLoad
}
