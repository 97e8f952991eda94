/*
 * Owns the comment state behind the comment screens. Two bounded stores keep thread holders by
 * target and single-comment lookups by comment id. Both build their holders through the private
 * holder function, so every repository and writer shares the same votes and writing dependencies
 * and runs in the scope its store supplies. The on-event methods forward network, block-list and
 * session changes to whatever states the stores hold at that moment.
 */
package media.respawn.app.ui.comments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import media.respawn.app.ui.reports.ReportsEnvironment
import media.respawn.shared.comments.CommentFocus
import media.respawn.shared.comments.CommentSource
import media.respawn.shared.comments.CommentWriter
import media.respawn.shared.comments.CommentsRepository
import media.respawn.shared.comments.CommentsTarget
import media.respawn.shared.comments.GifPicker
import media.respawn.shared.participation.CommentVotes
import media.respawn.shared.screen.ScreenStates

class CommentsEnvironment(
    source: CommentSource,
    private val writing: CommentWriting,
    val signedIn: StateFlow<Boolean>,
    val reports: ReportsEnvironment,
    scope: CoroutineScope,
) {
    /**
     * Exposes the same CommentVotes instance that every repository and writer built here receives.
     */
    val votes: CommentVotes = writing.votes

    /** Thread holders keyed by target. */
    val threads: ScreenStates<CommentsTarget, CommentThreadHolder> =
        ScreenStates(scope, THREADS) { target, threadScope ->
            holder(target = target, source = source, focus = null, scope = threadScope)
        }

    /** Single-comment lookups keyed by comment id; each builds a focused thread holder. */
    val comments: ScreenStates<String, CommentLookup> =
        ScreenStates(scope, COMMENTS) { id, lookupScope ->
            CommentLookup(id, source, writing.votes::ticket, lookupScope) { target, focus ->
                holder(target = target, source = source, focus = focus, scope = lookupScope)
            }
        }

    /**
     * Created once in the outer scope and shared by all threads, unlike holders, which get
     * per-entry scopes.
     */
    val gifs: GifPicker = GifPicker(writing.source, scope)

    fun onNetworkAvailable() {
        threads.values.forEach { it.thread.onNetworkAvailable() }
        comments.values.forEach { it.onNetworkAvailable() }
    }

    fun onBlocksChanged() {
        threads.values.forEach { it.thread.reload() }
        comments.values.forEach { it.reload() }
    }

    /**
     * Each thread's writer is reset before its thread reloads. Lookups only reload, with no writer
     * reset at this level.
     */
    fun onSessionChanged() {
        threads.values.forEach {
            it.writer.reset()
            it.thread.reload()
        }
        comments.values.forEach { it.reload() }
    }

    /**
     * Builds one repository and one writer for a target and pairs them in a holder. The writer
     * receives the repository as its thread, so both act on the same thread state within the given
     * scope.
     */
    private fun holder(
        target: CommentsTarget,
        source: CommentSource,
        focus: CommentFocus?,
        scope: CoroutineScope,
    ): CommentThreadHolder {
        // focus is null for threads opened by target and comes from the lookup for single-comment
        // views, which lets one builder serve both stores.
        val repository = CommentsRepository(
            target = target,
            source = source,
            votes = writing.votes,
            scope = scope,
            focus = focus,
        )
        val writer = CommentWriter(
            target = target,
            source = writing.source,
            violations = writing.contractViolations,
            thread = repository,
            votes = writing.votes,
            rules = writing.rules,
            pending = writing.pending,
            upload = writing.upload,
            newKey = writing.newKey,
            scope = scope,
        )
        return CommentThreadHolder(repository, writer)
    }

    private companion object {
        /** Maximum number of states kept by each store. */
        const val THREADS = 3
        const val COMMENTS = 3
    }
}
