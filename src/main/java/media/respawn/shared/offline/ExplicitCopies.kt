package media.respawn.shared.offline

import kotlinx.coroutines.flow.Flow

/** Copies of articles the user explicitly chose to keep. */
public interface ExplicitCopies {

    /** Ids holding an explicit keep. */
    public suspend fun explicitIds(): Set<String>

    /** Ids of kept copies that are gone. */
    public val gone: Flow<String>

    /** Keeps the article with the given id, labelled with its title and category. */
    public suspend fun keep(id: String, title: String, category: String)

    /** [keep] taking its values from the article itself. */
    public suspend fun keep(article: ReadableArticle)

    /** Let go of the copies an article owns. */
    public suspend fun drop(id: String)

    /**
     * Takes only the id, so ids from explicitIds or gone can be passed without the article.
     */
    public suspend fun release(id: String)

    /**
     * The link from [gone] to the one who keeps the ids: once bound, each id reported gone is
     * handed to [onGone].
     */
    public fun preserverFor(onGone: suspend (String) -> Unit): CopyPreserver
}

/** Hands the ids of copies found gone to their keeper; see [ExplicitCopies.preserverFor]. */
public fun interface CopyPreserver {
    /** Starts handing ids over, and returns at once. */
    public suspend fun bind()
}
