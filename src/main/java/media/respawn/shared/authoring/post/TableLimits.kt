/*
 * Fixed size caps for tables, in slots, rows and columns.
 */
package media.respawn.shared.authoring.post

/** Size limits for tables. */
object TableLimits {
    const val MAX_WIDTH: Int = 100
    const val MAX_ROWS: Int = 1000
    const val MAX_AREA: Int = 20_000
    /**
     * Checked against every table's area summed, with the resized table counted once.
     */
    const val MAX_DOCUMENT_AREA: Int = 50_000
}
