package media.respawn.shared.authoring.post

/** Block-level kinds: heading level, code, list and wrappers. */
public data class BlockKinds(
    public val headingLevel: Int?,
    public val code: Boolean,
    public val list: ListKind?,
    public val wrappers: Set<WrapperKind>,
)
