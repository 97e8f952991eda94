package media.respawn.shared.taxonomy

/**
 * The display-ready identity a taxonomy-page header needs, whichever of a category or tag it is.
 *
 * [filter] is the filter the header was fetched for.
 */
public data class TaxonomyHeader(
    val filter: FeedFilter,
    val id: String,
    val name: String,
    val description: String?,
    val postsCount: Int,
    val url: String,
)
