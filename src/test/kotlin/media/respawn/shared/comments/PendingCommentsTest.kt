/*
 * Checks that PendingComments stores unsent comments in one text slot and reads them back per
 * target. A second PendingComments over the same Slot sees what the first one wrote. Text that
 * cannot be read marks the result as lost and goes to the report callback.
 */
package media.respawn.shared.comments

import kotlinx.coroutines.test.runTest
import media.respawn.shared.api.models.CommentTargetInputKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PendingCommentsTest {
    /** The one text slot, kept outside any PendingComments, as a file outlives the process. */
    private class Slot(var text: String? = null) : PendingCommentStore {
        override suspend fun read(): String? = text
        override suspend fun write(text: String?) {
            this.text = text
        }
    }

    private fun unsent(key: String, ref: String, content: String) = PendingComment(
        key,
        CommentDraft(PendingTarget(CommentTargetInputKind.POST, ref), null, null, content, null),
    )

    @Test
    fun anUnsentCommentOutlivesTheProcessPerTargetUntilRemoved() = runTest {
        val slot = Slot()
        val before = PendingComments(slot) { _, _ -> }
        // k1 and k2 share target p1, while k3 is on p2.
        assertFalse(before.put(unsent("k1", "p1", "first try")))
        assertFalse(before.put(unsent("k2", "p1", "edited")))
        assertFalse(before.put(unsent("k3", "p2", "elsewhere")))

        val after = PendingComments(slot) { _, _ -> }
        val found = after.of(CommentsTarget.Post("p1"))
        // Only the later comment for p1, k2, is found, so a second put for the same target
        // replaces the first.
        assertEquals("k2", found.comment?.key)
        assertEquals("edited", found.comment?.draft?.content)
        assertFalse(found.lost)

        // Removing k2 affects only p1, and p2 keeps k3.
        assertFalse(after.remove("k2"))
        assertNull(after.of(CommentsTarget.Post("p1")).comment)
        assertEquals("k3", after.of(CommentsTarget.Post("p2")).comment?.key)
    }

    @Test
    fun anUnreadableSlotIsReportedAsLost() = runTest {
        val reports = mutableListOf<String>()
        // The slot starts with text that does not parse, and every message passed to the callback
        // is collected.
        val pending = PendingComments(Slot("not a list")) { message, _ -> reports += message }
        val found = pending.of(CommentsTarget.Post("p1"))
        assertNull(found.comment)
        assertTrue(found.lost)
        // Here put returns true, unlike the puts into the readable slot in the first test, and the
        // comment is still stored.
        assertTrue(pending.put(unsent("k1", "p1", "text")))
        assertEquals("k1", pending.of(CommentsTarget.Post("p1")).comment?.key)
        // Two reports are expected across the failed read and the put.
        assertEquals(2, reports.size)
    }
}
