package media.respawn.shared.authoring.post

/** Bound reference to the session's [PostEditorSession.isCurrent]. */
internal class FollowServerIsCurrent(private val receiver: PostEditorSession) : () -> Boolean {
    /**
     * Queried anew on each call; no result is stored here.
     */
    override operator fun invoke(): Boolean = receiver.isCurrent()
}
