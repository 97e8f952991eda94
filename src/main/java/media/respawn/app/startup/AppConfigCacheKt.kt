/*
 * Converts sign-in methods to stored strings and back: email is a fixed id, OAuth is a prefix plus
 * the provider's raw id, and any other string parses to null.
 */
@file:JvmName("AppConfigCacheKt")

package media.respawn.app.startup

import media.respawn.shared.api.OAuthProviderId

private const val EMAIL_ID: String = "email"

private const val OAUTH_PREFIX: String = "oauth:"

internal val SignInMethod.storageId: String
    get() = when (this) {
        SignInMethod.Email -> EMAIL_ID
        is SignInMethod.OAuth -> "$OAUTH_PREFIX${provider.raw}"
    }

internal fun signInMethodOf(storageId: String): SignInMethod? =
    when {
        storageId == EMAIL_ID -> SignInMethod.Email
        // For example, "oauth:x" passes "x" to OAuthProviderId.fromRaw.
        storageId.startsWith(OAUTH_PREFIX) ->
            oauthSignInOf(OAuthProviderId.fromRaw(storageId.removePrefix(OAUTH_PREFIX)))
        else -> null
    }
