/*
 * Represents a row for a work whose kind is not recognized.
 */
package media.respawn.shared.authoring

public data class UnknownWork(
    /** The unrecognized kind. */
    public val kind: String,
    override val tab: WorkTab,
) : WorkRow {
    /**
     * For example, kind "x" gives "unknown/published/x" in Published and "unknown/x" in any other
     * tab.
     */
    override val key: String = if (tab == WorkTab.Published) "unknown/published/$kind" else "unknown/$kind"
}
