/*
 * Is a suspend callback that hands each changed MyProfile to the container's authRepository
 * through onProfileChanged.
 */
package media.respawn.app.di

import media.respawn.shared.api.models.MyProfile

internal class ProfileChangeHandler(
    private val container: AppContainer,
) : suspend (MyProfile) -> Unit {
    override suspend fun invoke(profile: MyProfile) {
        container.authRepository.onProfileChanged(profile)
    }
}
