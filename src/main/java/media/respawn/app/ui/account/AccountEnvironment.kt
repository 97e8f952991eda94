/*
 * Groups the auth and OAuth services, the available sign-in methods, legal info, the own profile
 * and the account deletion service into one read-only value.
 */
package media.respawn.app.ui.account

import media.respawn.app.startup.SignInMethod
import media.respawn.app.ui.profile.OwnProfile
import media.respawn.shared.account.AccountDeletionService
import media.respawn.shared.api.models.LegalInfo
import media.respawn.shared.auth.AuthService
import media.respawn.shared.auth.OAuthService

/**
 * As a data class, equality and copy cover all six properties.
 */
data class AccountEnvironment(
    val auth: AuthService,
    val oauth: OAuthService,
    val signInMethods: List<SignInMethod>,
    val legal: LegalInfo,
    val own: OwnProfile,
    val deletion: AccountDeletionService,
)
