@file:JvmName("OAuthProviderIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.OAuthLoginMethod

/**
 * Returns the [OAuthProviderId] representing this login method's [OAuthLoginMethod.provider],
 * decoded to a type the UI can match on.
 *
 * Known providers resolve to their case: `oauth.providerId == OAuthProviderId.Yandex`.
 *
 * Unrecognized providers resolve to [OAuthProviderId.Unknown], preserving the raw
 * value.
 */
public val OAuthLoginMethod.providerId: OAuthProviderId
  get() = OAuthProviderId.fromRaw(provider)
