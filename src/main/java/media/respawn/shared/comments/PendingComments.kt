package media.respawn.shared.comments

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import media.respawn.shared.auth.PrivateAccountState
import java.io.IOException

/**
 * Comments whose send outcome is not yet known, at most one per target, kept across process
 * restarts as one serialized list in the [store]'s single text slot.
 *
 * Every change reads the list, edits it and writes it back under one lock. A slot that cannot be
 * read or decoded, or a write that fails, loses what was kept: the loss is reported and handed
 * back as `true` (or [PendingLookup.lost]), so the composer can say so.
 */
class PendingComments(
    private val store: PendingCommentStore,
    private val report: (message: String, cause: Throwable?) -> Unit,
) : PrivateAccountState {
    private val lock = Mutex()

    /** The unsent comment kept for [target], if any. */
    suspend fun of(target: CommentsTarget): PendingLookup = lock.withLock {
        val kept = read()
        val key = PendingTarget.of(target)
        PendingLookup(kept.comments.find { it.draft.target == key }, kept.lost)
    }

    /**
     * Keeps [comment], replacing the one kept for its target. Returns true when something kept was
     * lost on the way: the slot was unreadable, or the list could not be written.
     */
    suspend fun put(comment: PendingComment): Boolean = lock.withLock {
        val kept = read()
        val others = kept.comments.filterNot { it.draft.target == comment.draft.target }
        val written = write(others + comment)
        kept.lost || !written
    }

    /**
     * Forgets the comment kept under [key]. Returns true when something kept was lost on the way,
     * as with [put].
     */
    suspend fun remove(key: String): Boolean = lock.withLock {
        val kept = read()
        // Nothing to forget: the slot is left as it is.
        if (kept.comments.none { it.key == key }) return@withLock kept.lost
        val written = write(kept.comments.filterNot { it.key == key })
        kept.lost || !written
    }

    /** Unsent comments belong to the account that wrote them: signing out drops them all. */
    override suspend fun clear() {
        lock.withLock { write(emptyList()) }
    }

    private class Kept(val comments: List<PendingComment>, val lost: Boolean)

    private suspend fun read(): Kept {
        val text = try {
            store.read()
        } catch (e: IOException) {
            report("Unsent comments could not be read", e)
            return Kept(emptyList(), lost = true)
        } ?: return Kept(emptyList(), lost = false)
        return try {
            Kept(json.decodeFromString(LIST, text), lost = false)
        } catch (e: IllegalArgumentException) {
            // SerializationException is an IllegalArgumentException: a slot of another shape.
            report("Unsent comments could not be decoded", e)
            Kept(emptyList(), lost = true)
        }
    }

    /** An empty list empties the slot. Returns false when the write failed. */
    private suspend fun write(comments: List<PendingComment>): Boolean = try {
        store.write(if (comments.isEmpty()) null else json.encodeToString(LIST, comments))
        true
    } catch (e: IOException) {
        report("Unsent comments could not be written", e)
        false
    }

    private companion object {
        val LIST = ListSerializer(PendingComment.serializer())

        val json = Json
    }
}
