@file:JvmName("StartupConfigKt")

package media.respawn.app.startup

import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.api.providerId
import media.respawn.shared.api.models.AppConfig
import media.respawn.shared.api.models.EmailLoginMethod
import media.respawn.shared.api.models.OAuthLoginMethod
import media.respawn.shared.api.models.UnknownLoginMethod

/**
 * Translate the wire [AppConfig] DTO into domain-model [StartupConfig], or null when
 * [AppConfig.minSupportedVersion] is present but unparseable.
 *
 * Login methods that map to no sign-in method are left out.
 */
fun AppConfig.toStartupConfig(): StartupConfig? {
    // The return inside let exits toStartupConfig, so an unparseable version rejects the whole
    // config; only an absent version yields a null floor.
    val floor = minSupportedVersion?.let { AppVersion.parse(it) ?: return null }
    return StartupConfig(
        minSupportedVersion = floor,
        signInMethods = loginMethods.mapNotNull { method ->
            when (method) {
                // Only OAuth entries can drop out here besides unknown methods, since
                // oauthSignInOf skips unknown providers.
                EmailLoginMethod -> SignInMethod.Email
                is OAuthLoginMethod -> oauthSignInOf(method.providerId)
                is UnknownLoginMethod -> null
            }
        },
        emailVerificationRequired = flags.emailVerificationRequired,
        legal = legal,
    )
}

/**
 * A known provider maps to its sign-in entry; an [OAuthProviderId.Unknown] one is skipped.
 */
fun oauthSignInOf(provider: OAuthProviderId): SignInMethod? =
    if (provider is OAuthProviderId.Unknown) null else SignInMethod.OAuth(provider)
