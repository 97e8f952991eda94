/*
 * Holds inclusive ranges bounding parameterized post body values, such as heading levels, widths,
 * dates and table spans.
 */
package media.respawn.shared.authoring.post

/** Allowed ranges for parameterized body values. */
public object BodyBounds {
    public val headingLevel: IntRange = 1..4

    public val imageWidth: IntRange = 1..10_000

    public val tableColumnWidth: IntRange = 1..10_000

    public val calendarYear: IntRange = 1970..2100

    public val calendarMonth: IntRange = 1..12

    /**
     * Only range here allowing negatives.
     */
    public val orderedListStart: IntRange = -999_999_999..999_999_999

    public val tableSpan: IntRange = 1..50
}
