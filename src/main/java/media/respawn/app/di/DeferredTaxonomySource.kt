/*
 * Implements TaxonomySource by forwarding category and tag lookups, unchanged, to the TaxonomyApi
 * that the api factory returns at call time.
 */
package media.respawn.app.di

import media.respawn.shared.api.models.CategoryDetail
import media.respawn.shared.api.models.CategoryList
import media.respawn.shared.api.models.TagDetail
import media.respawn.shared.api.models.TagPage
import media.respawn.shared.net.ApiResult
import media.respawn.shared.taxonomy.TaxonomyApi
import media.respawn.shared.taxonomy.TaxonomySource

/** Resolves the taxonomy client at call time, on every call. */
internal class DeferredTaxonomySource(private val api: () -> TaxonomyApi) : TaxonomySource {
    override suspend fun categories(): ApiResult<CategoryList> = api().categories()
    override suspend fun category(slug: String): ApiResult<CategoryDetail> = api().category(slug)
    /**
     * All three parameters may be null and are forwarded as null, so any defaults for query,
     * cursor or limit come from the client.
     */
    override suspend fun tags(query: String?, cursor: String?, limit: Int?): ApiResult<TagPage> =
        api().tags(query, cursor, limit)
    override suspend fun tag(slug: String): ApiResult<TagDetail> = api().tag(slug)
}
