package media.respawn.shared.search

import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.SearchAuthor
import media.respawn.shared.api.models.SearchGame
import media.respawn.shared.api.models.SearchTest

/**
 * Results of one search across every section, with the total number of
 * matching posts.
 */
data class SearchOverview(
        val query: String,
        val postsTotal: Int,
        val posts: SectionResults<PostCard>,
        val games: SectionResults<SearchGame>,
        val tests: SectionResults<SearchTest>,
        val authors: SectionResults<SearchAuthor>,
) {
    /**
     * Only the item lists count; postsTotal is not consulted.
     */
    val isEmpty: Boolean
        get() =
                posts.items.isEmpty() &&
                        games.items.isEmpty() &&
                        tests.items.isEmpty() &&
                        authors.items.isEmpty()

    /** The results for [section], with the item type erased so a tab can stay generic. */
    fun section(section: SearchSection): SectionResults<*> = when (section) {
        // The when has no else branch, so a new SearchSection will not compile until it is mapped
        // here.
        SearchSection.Posts -> posts
        SearchSection.Games -> games
        SearchSection.Tests -> tests
        SearchSection.Authors -> authors
    }
}
