package media.respawn.shared.authoring.post

/**
 * Where an issue points.
 */
public sealed interface IssueTarget {

    /** The body, optionally narrowed by [path]. */
    public data class Body(val path: String?) : IssueTarget

    public data class Field(val field: PostField) : IssueTarget

    /**
     * For issues tied to neither the body nor a single field.
     */
    public data object Other : IssueTarget
}
