package media.respawn.shared.authoring.post

/**
 * The closed set of mark types a post body may carry.
 *
 * The declaration order is canonical: it is the order a [MarkSet] is kept in.
 */
enum class MarkType {
    /**
     * Declaration order sets the ordinals MarkSet sorts by; reordering changes the kept mark
     * order.
     */
    LINK,
    BOLD,
    CODE,
    ITALIC,
    STRIKE,
    UNDERLINE;

    /**
     * True when this mark cannot share a run with [other]: every type
     * excludes itself, and code excludes every type.
     */
    fun excludes(other: MarkType): Boolean =
        this == other || this == CODE
}
