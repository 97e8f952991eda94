package media.respawn.shared.taxonomy

import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.encodeURLPathPart
import media.respawn.shared.api.models.CategoryDetail
import media.respawn.shared.api.models.CategoryList
import media.respawn.shared.api.models.TagDetail
import media.respawn.shared.api.models.TagPage
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult

/**
 * The production [TaxonomySource]: a thin mapping of the taxonomy endpoints onto
 * [ApiClient], typed by the shared models.
 *
 * Paths are given relative to the client's base URL. Every call returns a typed
 * [ApiResult].
 */
class TaxonomyApi(private val client: ApiClient) : TaxonomySource {

    override suspend fun categories(): ApiResult<CategoryList> =
        client.execute(request = { url("categories") }) { it.body<CategoryList>() }

    override suspend fun category(slug: String): ApiResult<CategoryDetail> =
        client.execute(request = { url("categories/${slug.encodeURLPathPart()}") }) {
            it.body<CategoryDetail>()
        }

    /**
     * A null argument adds no query parameter at all, rather than an empty one, leaving the
     * server's defaults in place.
     */
    override suspend fun tags(query: String?, cursor: String?, limit: Int?): ApiResult<TagPage> =
        client.execute(
            request = {
                url("tags")
                query?.let { parameter("q", it) }
                cursor?.let { parameter("cursor", it) }
                limit?.let { parameter("limit", it) }
            },
        ) { it.body<TagPage>() }

    /**
     * Encoded like category slugs.
     */
    override suspend fun tag(slug: String): ApiResult<TagDetail> =
        client.execute(request = { url("tags/${slug.encodeURLPathPart()}") }) {
            it.body<TagDetail>()
        }
}
