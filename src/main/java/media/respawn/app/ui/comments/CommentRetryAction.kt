/*
 * Adapts a CommentLookup into a plain function whose every call retries the lookup.
 */
package media.respawn.app.ui.comments

private class CommentRetryAction(private val lookup: CommentLookup) : () -> Unit {
    override fun invoke() = lookup.retry()
}
