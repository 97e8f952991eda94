package media.respawn.shared.comments

public enum class CommentSort(
    /**
     * The server's wire token for a [CommentSort].
     */
    public val raw: String,
) {
    /**
     * [New] is declared first, so it leads [entries].
     */
    New("new"),
    Popular("popular"),
}
