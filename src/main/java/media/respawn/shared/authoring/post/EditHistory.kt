package media.respawn.shared.authoring.post

import kotlin.Pair
import kotlin.time.TimeMark
import kotlin.time.TimeSource

/**
 * Undo/redo history for the post editor, kept as whole [EditorDocument] snapshots.
 *
 *  - a new edit after an undo starts a new timeline — [commit] clears the redo stack; and
 *  - depth is bounded by both an entry count and a total [weight], evicting the oldest snapshots first.
 *
 * Consecutive keystrokes within one block coalesce into a single undo step: a run of
 * [EditChange.Typing] on the same block, each no later than [HistoryLimits.typingPause] after the
 * previous one, folds into the already-recorded step rather than adding a new one.
 */
public class EditHistory(
    initial: EditorDocument,
    private val limits: HistoryLimits = HistoryLimits(),
    private val timeSource: TimeSource = TimeSource.Monotonic,
) {
    /** The current document. */
    public var current: EditorDocument = initial
        private set

    public val canUndo: Boolean get() = past.isNotEmpty()
    public val canRedo: Boolean get() = future.isNotEmpty()

    private val past = ArrayDeque<EditorDocument>()
    private val future = ArrayDeque<EditorDocument>()

    /** The block and time of the last recorded [EditChange.Typing], for coalescing. */
    private var typing: Pair<NodeId, TimeMark>? = null

    /**
     * Record that [document] is now current. A change to an unchanged document is ignored. Typing
     * on the same block within the pause coalesces; anything else pushes the prior document onto
     * the undo stack and drops any redo history.
     */
    public fun commit(document: EditorDocument, change: EditChange) {
        // Returning early also keeps the typing mark, so a no-op commit neither ends a typing run
        // nor clears redo history.
        if (document == current) return
        // The mark is refreshed on every keystroke, so the pause is measured from the previous
        // keystroke, not from the start of the run. An elapsed time exactly equal to the pause
        // still coalesces.
        val coalesce = change is EditChange.Typing &&
            typing != null &&
            typing!!.first == change.blockId &&
            typing!!.second.elapsedNow() <= limits.typingPause
        // Coalescing only follows a Typing commit, and undo and redo both reset typing, so the
        // redo stack is already empty here. The undo stack keeps the snapshot from before the run,
        // so one undo reverts the whole run.
        if (!coalesce) {
            past.addLast(current)
            future.clear()
        }
        current = document
        // Any non-typing change ends the run, so the next keystroke starts a new step.
        typing = if (change is EditChange.Typing) change.blockId to timeSource.markNow() else null
        trim()
    }

    public fun undo(): EditorDocument? {
        val prior = past.removeLastOrNull() ?: return null
        future.addLast(current)
        current = prior
        // Ending the run here means the next keystroke starts its own step instead of folding into
        // the restored snapshot.
        typing = null
        return current
    }

    public fun redo(): EditorDocument? {
        val next = future.removeLastOrNull() ?: return null
        past.addLast(current)
        current = next
        typing = null
        return current
    }

    /** Evict oldest undo steps until under the count cap and the weight budget. */
    private fun trim() {
        // The count cap applies first; the weight pass then sees at most maxSteps entries.
        while (past.size > limits.maxSteps) past.removeFirst()
        // The current document counts toward the budget but is never evicted. If it alone exceeds
        // maxWeight, the whole undo stack is dropped.
        var total = weight(current) + past.sumOf(::weight)
        while (past.isNotEmpty() && total > limits.maxWeight) {
            total -= weight(past.removeFirst())
        }
    }
}
