package media.respawn.shared.api

/**
 * Type-safe representation of a notification type.
 *
 * The backend returns [Notification.type] and [NotificationPreference.type] as
 * raw strings — `"new_post"`, `"comment"`, `"reply"`, `"like"`, or
 * `"publication_consent_required"`. This sealed interface wraps those raw values
 * so they can be matched on in a `when` block without sprinkling string literals
 * across the UI layer:
 *
 * ```kotlin
 * when (notification.typeId) {
 *   NotificationTypeId.Like -> showLikeBadge()
 *   NotificationTypeId.Comment -> showCommentBody()
 *   is NotificationTypeId.Unknown -> log("Unknown type: ${notification.type}")
 *   else -> showDefaultBadge()
 * }
 * ```
 *
 * ## Known vs. unknown
 *
 * - Known types ([NewPost], [Comment], [Reply], [Like], [PublicationConsentRequired])
 *   have stable type identity for `when` matching.
 * - [Unknown] wraps unrecognized types, preserving the raw value.
 *
 * ```kotlin
 * NotificationTypeId.fromRaw("comment") == NotificationTypeId.Comment  // true
 * NotificationTypeId.Comment.raw                                       // "comment"
 * NotificationTypeId.fromRaw("new_type") is Unknown                    // true
 * ```
 */
public sealed interface NotificationTypeId {
  /**
   * This is the wire string. For every known case x, fromRaw(x.raw) returns x.
   */
  public val raw: String

  public companion object {
    /**
     * Adding a case means listing it here too, or fromRaw decodes its string as Unknown. The list
     * order matters only if two cases share a raw value.
     */
    private val known: List<NotificationTypeId> =
      listOf(NewPost, Comment, Reply, Like, PublicationConsentRequired)

    /**
     * Subset of known types that are delivered (`new_post`, `comment`, `reply`,
     * `like`). Excludes [PublicationConsentRequired].
     */
    public val delivered: List<NotificationTypeId> =
      listOf(NewPost, Comment, Reply, Like)

    /** All known [NotificationTypeId] cases (excluding [Unknown]). */
    public fun getKnown(): List<NotificationTypeId> = known

    /** Map a raw string to the matching case or [Unknown]. */
    public fun fromRaw(raw: String): NotificationTypeId =
      known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }

  // ── Known notification types ─────────────────────────────────────

  public data object NewPost : NotificationTypeId {
    override val raw: String = "new_post"
  }

  public data object Comment : NotificationTypeId {
    /**
     * This uses the same "comment" string as NotificationTargetKindId.Comment. The two belong to
     * different types and are never equal.
     */
    override val raw: String = "comment"
  }

  public data object Reply : NotificationTypeId {
    override val raw: String = "reply"
  }

  public data object Like : NotificationTypeId {
    override val raw: String = "like"
  }

  public data object PublicationConsentRequired : NotificationTypeId {
    /**
     * fromRaw still decodes this like any other known type. It is only excluded from getDelivered,
     * not from getKnown.
     */
    override val raw: String = "publication_consent_required"
  }

  // ── Unknown types ────────────────────────────────────────────────

  public data class Unknown(override val raw: String) : NotificationTypeId
}
