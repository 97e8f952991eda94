/*
 * Declares the suspend reads that TaxonomyCatalog and TaxonomyPage call, each returning an
 * ApiResult that callers branch on as success or failure.
 */
package media.respawn.shared.taxonomy

import media.respawn.shared.api.models.CategoryDetail
import media.respawn.shared.api.models.CategoryList
import media.respawn.shared.api.models.TagDetail
import media.respawn.shared.api.models.TagPage
import media.respawn.shared.net.ApiResult

/**
 * The read operations the taxonomy screens use.
 */
public interface TaxonomySource {
    public suspend fun categories(): ApiResult<CategoryList>

    public suspend fun category(slug: String): ApiResult<CategoryDetail>

    /**
     * TaxonomyCatalog calls this with null query and cursor and a limit of POPULAR_TAGS for the
     * popular-tags list.
     */
    public suspend fun tags(query: String?, cursor: String?, limit: Int?): ApiResult<TagPage>

    /**
     * TaxonomyPage calls this and category with its filter's slug, building the header from the
     * returned detail.
     */
    public suspend fun tag(slug: String): ApiResult<TagDetail>
}
