package media.respawn.shared.api

/**
 * Type-safe representation of an OAuth provider.
 *
 * The backend returns [OAuthLoginMethod.provider] as a raw string, e.g. `"yandex"`.
 * This sealed interface wraps that raw value so it can be matched on in a `when`
 * block without sprinkling string literals across the UI layer:
 *
 * ```kotlin
 * when (oauth.providerId) {
 *   OAuthProviderId.Yandex -> showYandexIcon()
 *   is OAuthProviderId.Unknown -> log("Unknown provider: ${oauth.provider}")
 * }
 * ```
 *
 * ## Known vs. unknown
 *
 * - [Yandex] is the known provider with raw value `"yandex"`.
 * - [Unknown] wraps any other provider, preserving the raw value.
 *
 * ```kotlin
 * OAuthProviderId.fromRaw("yandex") == OAuthProviderId.Yandex // true
 * OAuthProviderId.fromRaw("Yandex") is OAuthProviderId.Unknown // true, matching is case-sensitive
 * ```
 */
public sealed interface OAuthProviderId {
  public val raw: String

  public companion object {
    /**
     * Yandex is the only case. Any other string, including "YANDEX" or an empty one, becomes
     * Unknown.
     */
    private val known: List<OAuthProviderId> = listOf(Yandex)

    /** All known [OAuthProviderId] cases (excluding [Unknown]). */
    public fun getKnown(): List<OAuthProviderId> = known

    /** Map a raw string to the matching case or [Unknown]. */
    public fun fromRaw(raw: String): OAuthProviderId =
      known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }

  public data object Yandex : OAuthProviderId {
    override val raw: String = "yandex"
  }

  /**
   * This keeps the exact provider string for logging. Two Unknowns compare equal when their raw
   * strings match.
   */
  public data class Unknown(override val raw: String) : OAuthProviderId
}
