package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/**
 * The set of marks on one run of a span. Invariants, validated at
 * construction:
 * - at most one mark of each type;
 * - sorted by type ordinal, so equality does not depend on toggle order;
 * - code never shares a set with another mark.
 */
@Serializable
@JvmInline
value class MarkSet(val marks: List<TextMark>) {
    init {
        // Strict `<` rejects repeated types and misordering in one pass.
        require(marks.zipWithNext().all { (a, b) -> a.type < b.type }) {
            "Marks repeat a type or are out of order: $marks"
        }
        // A lone CODE mark passes, as does the empty set.
        require(marks.size == 1 || marks.none { it.type == MarkType.CODE }) {
            "Code shares a set with other marks: $marks"
        }
    }

    val isEmpty: Boolean get() = marks.isEmpty()

    operator fun contains(type: MarkType): Boolean = marks.any { it.type == type }

    operator fun get(type: MarkType): TextMark? = marks.firstOrNull { it.type == type }

    /**
     * Adds [mark], dropping the marks it excludes. Returns this unchanged when
     * [mark] is already set or an existing mark excludes it.
     */
    operator fun plus(mark: TextMark): MarkSet {
        val added = mutableListOf<TextMark>()
        for (existing in marks) {
            if (existing == mark) return this // re-applying the same mark is idempotent
            // Same-type marks also land here, so a new LINK replaces the old one; adding CODE to
            // {BOLD, ITALIC} gives {CODE}.
            if (mark.type.excludes(existing.type)) continue // replaced by the new mark
            // Only an existing CODE reaches here, so {CODE} + BOLD stays {CODE}.
            if (existing.type.excludes(mark.type)) return this
            added.add(existing)
        }
        added.add(mark)
        // The new mark was appended last, so re-sort by ordinal.
        return MarkSet(added.sortedBy { it.type })
    }

    /**
     * Removes the mark of [type], if present.
     */
    operator fun minus(type: MarkType): MarkSet =
        if (type !in this) this else MarkSet(marks.filterNot { it.type == type })

    /**
     * Toggles [mark]: applies it, or removes its type if that was already set.
     */
    fun toggled(mark: TextMark): MarkSet =
        if (mark.type in this) minus(mark.type) else plus(mark)

    companion object {
        val None: MarkSet = MarkSet(emptyList())

        /**
         * Builds a set from marks supplied in any order, or returns null when
         * two marks share a type or code shares the set with another mark.
         */
        fun of(marks: List<TextMark>): MarkSet? {
            val sorted = marks.sortedBy { it.type }
            // Sorting makes equal types adjacent, so pairwise checks find every duplicate.
            if (sorted.zipWithNext().any { (a, b) -> a.type == b.type }) return null
            if (sorted.size != 1 && sorted.any { it.type == MarkType.CODE }) return null
            return MarkSet(sorted)
        }
    }
}
