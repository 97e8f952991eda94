/*
 * Lists the read-only reasons as six data-class cases, each holding either a path or the
 * unrecognized wire string.
 */
package media.respawn.shared.authoring.test

/**
 * Because it is sealed, a when expression over these cases can be exhaustive without an else
 * branch.
 */
public sealed interface ReadOnlyReason {
    public data class KeyNotWritable(val path: String) : ReadOnlyReason
    public data class PointsOutOfRange(val path: String) : ReadOnlyReason
    public data class UnknownType(val wire: String) : ReadOnlyReason
    public data class UnknownStatus(val wire: String) : ReadOnlyReason
    public data class UnknownResult(val path: String) : ReadOnlyReason
    public data class DuplicateKey(val path: String) : ReadOnlyReason
}
