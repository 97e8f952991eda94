package media.respawn.shared.api

/**
 * Type-safe representation of a notification target kind.
 *
 * [NotificationTarget] arrives tagged on [NotificationTarget.kind]: `"post"`,
 * `"comment"`, `"test"`, `"profile"`, `"personal_data_consent"` or `"terms"`.
 * This sealed interface wraps that raw tag so it can be matched on without
 * comparing string literals manually:
 *
 * ```kotlin
 * val target = notification.target
 * when (target?.kindId) {
 *   NotificationTargetKindId.Post -> openPost(target.id)
 *   NotificationTargetKindId.Comment -> openComment(target.id)
 *   NotificationTargetKindId.PersonalDataConsent -> openConsent(target.id)
 *   is NotificationTargetKindId.Unknown -> log("Unknown target: ${target.kind}")
 *   else -> showGenericNotification()
 * }
 * ```
 *
 * ## Known vs. unknown
 *
 * - Known kinds ([Post], [Comment], [Test], [Profile], [PersonalDataConsent],
 *   [Terms]) have stable type identity for `when` matching.
 * - [Unknown] wraps unrecognized kinds, preserving the raw value.
 */
public sealed interface NotificationTargetKindId {
  public val raw: String

  public companion object {
    /**
     * Every known case must appear here. A case left out would still compile, but fromRaw would
     * decode its tag as Unknown.
     */
    private val known: List<NotificationTargetKindId> =
      listOf(Post, Comment, Test, Profile, PersonalDataConsent, Terms)

    public fun getKnown(): List<NotificationTargetKindId> = known

    /**
     * Matching is exact and case-sensitive. An empty or unrecognised tag becomes Unknown(raw) and
     * never throws. A known tag always returns the shared singleton.
     */
    public fun fromRaw(raw: String): NotificationTargetKindId =
      known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }

  public data object Post : NotificationTargetKindId {
    override val raw: String = "post"
  }

  public data object Comment : NotificationTargetKindId {
    override val raw: String = "comment"
  }

  public data object Test : NotificationTargetKindId {
    override val raw: String = "test"
  }

  public data object Profile : NotificationTargetKindId {
    override val raw: String = "profile"
  }

  public data object PersonalDataConsent : NotificationTargetKindId {
    override val raw: String = "personal_data_consent"
  }

  public data object Terms : NotificationTargetKindId {
    override val raw: String = "terms"
  }

  /**
   * Equality compares raw, so Unknown("x") == Unknown("x"). An Unknown never equals a known case,
   * even one with the same raw.
   */
  public data class Unknown(override val raw: String) : NotificationTargetKindId
}
