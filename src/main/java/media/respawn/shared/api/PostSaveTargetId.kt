package media.respawn.shared.api

/**
 * Type-safe representation of a post save target.
 *
 * [Post] maps to `"post"`, [Draft] maps to `"draft"`; any other raw value maps to
 * [Unknown].
 */
public sealed interface PostSaveTargetId {
  public val raw: String

  public companion object {
    /**
     * New save targets must be added here, or fromRaw returns Unknown for them.
     */
    private val known: List<PostSaveTargetId> = listOf(Post, Draft)

    /** All known [PostSaveTargetId] cases (excluding [Unknown]). */
    public fun getKnown(): List<PostSaveTargetId> = known

    /** Map a raw string to the matching case or [Unknown]. */
    public fun fromRaw(raw: String): PostSaveTargetId =
      known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }

  /** Save target: post. */
  public data object Post : PostSaveTargetId {
    /**
     * This shares "post" with NotificationTargetKindId.Post, but the two belong to unrelated types
     * and are never equal.
     */
    override val raw: String = "post"
  }

  /** Save target: draft. */
  public data object Draft : PostSaveTargetId {
    override val raw: String = "draft"
  }

  /**
   * Save target whose value does not match any known [PostSaveTargetId], preserving
   * [raw].
   */
  public data class Unknown(override val raw: String) : PostSaveTargetId
}
