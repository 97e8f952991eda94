package media.respawn.app.ui.components

/** Text of a [PostCard]. Optional lines are null when absent. */
data class PostCardUi(
    val title: String,
    val date: String,
    val author: String? = null,
    val tag: String? = null,
    /**
     * A post's series name; null when there is none.
     */
    val seriesTag: String? = null,
    val counters: PostCounters? = null,
    /** Already-formatted reading position line. */
    val readMarker: String? = null,
)
