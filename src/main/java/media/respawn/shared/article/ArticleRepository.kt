package media.respawn.shared.article

import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPathPart
import media.respawn.shared.api.models.Article
import media.respawn.shared.api.models.NextPost
import media.respawn.shared.api.models.RelatedPosts
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult

/**
 * Article read API: the full article by id or slug, related posts, the next article,
 * and the counted view increment. It is a thin wrapper around [ApiClient]; each call
 * here only names the endpoint and the JSON shape it expects.
 */
class ArticleRepository(private val client: ApiClient) {

    /** A `GET /posts/:ref`. [ref] is the id or the slug; blank is rejected. */
    suspend fun load(ref: String): ApiResult<Article> =
        when (val result = fetch(ref)) {
            is ApiResult.Success -> ApiResult.Success(result.value.article)
            is ApiResult.Failure -> result
        }

    /**
     * A `GET /posts/:ref` that also keeps the wire JSON it was decoded from, so a caller
     * can store the real response rather than re-encoding the decoded model. Like [load]
     * it accepts the id or the slug.
     */
    suspend fun fetch(ref: String): ApiResult<FetchedArticle> {
        // Read before the request is made, so checkedArticle gets the value as it stood before
        // this response was decoded.
        val violations = client.contractViolations
        val result = client.execute(
            { url(postPath(ref)) },
        ) { response ->
            val text = response.bodyAsText()
            // The same text that was decoded is kept, so stored JSON always matches the returned
            // model.
            FetchedArticle(decodeArticle(text), text)
        }
        return checkedArticle(violations, result)
    }

    /** A `GET /posts/:ref/related`. */
    suspend fun related(ref: String): ApiResult<RelatedPosts> =
        client.execute {
            url("${postPath(ref)}/related")
        }

    /**
     * A `GET /posts/:ref/next`, carrying the trail of posts and tests already read.
     * The parameters are only sent when they have something in them.
     */
    suspend fun next(ref: String, trail: ArticleTrail): ApiResult<NextPost> =
        client.execute {
            url("${postPath(ref)}/next")
            // Two posts "a" and "b" are sent as exclude=a,b; an empty trail sends no exclude= at
            // all.
            if (trail.posts.isNotEmpty()) parameter("exclude", trail.posts.joinToString(","))
            if (trail.tests.isNotEmpty()) parameter("excludeTests", trail.tests.joinToString(","))
        }

    /** A `POST /posts/:ref/views`: one counted view. The response body is ignored. */
    suspend fun recordView(ref: String): ApiResult<Unit> =
        client.execute(
            {
                method = HttpMethod.Post
                url("${postPath(ref)}/views")
            },
        ) { }

    private fun postPath(ref: String): String {
        // A blank ref would build "posts/" and hit the collection instead of one post, so it
        // throws here and no URL is set.
        require(ref.isNotBlank()) { "Article ref must not be blank" }
        // Escapes the ref as one path segment, so "a b" becomes "a%20b".
        return "posts/${ref.encodeURLPathPart()}"
    }
}
