package media.respawn.shared.article

import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPathPart
import io.ktor.serialization.JsonConvertException
import kotlinx.serialization.decodeFromString
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.models.Article
import media.respawn.shared.api.models.AuthoredQuoteBlock
import media.respawn.shared.api.models.Block
import media.respawn.shared.api.models.BlockquoteBlock
import media.respawn.shared.api.models.BulletListBlock
import media.respawn.shared.api.models.HeadingBlock
import media.respawn.shared.api.models.HighlightBlock
import media.respawn.shared.api.models.Inline
import media.respawn.shared.api.models.MarketLinkInline
import media.respawn.shared.api.models.NextPost
import media.respawn.shared.api.models.OrderedListBlock
import media.respawn.shared.api.models.ParagraphBlock
import media.respawn.shared.api.models.PollOption
import media.respawn.shared.api.models.RelatedPosts
import media.respawn.shared.api.models.TableBlock
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.apiJson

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
        client.execute({
            url("${postPath(ref)}/related")
        }) { it.body() }

    /**
     * A `GET /posts/:ref/next`, carrying the trail of posts and tests already read.
     * The parameters are only sent when they have something in them.
     */
    suspend fun next(ref: String, trail: ArticleTrail): ApiResult<NextPost> =
        client.execute({
            url("${postPath(ref)}/next")
            // Two posts "a" and "b" are sent as exclude=a,b; an empty trail sends no exclude= at
            // all.
            if (trail.posts.isNotEmpty()) parameter("exclude", trail.posts.joinToString(","))
            if (trail.tests.isNotEmpty()) parameter("excludeTests", trail.tests.joinToString(","))
        }) { it.body() }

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

/** Decodes an article document with the API's JSON settings. */
fun decodeArticle(json: String): Article = try {
    apiJson.decodeFromString<Article>(json)
} catch (cause: IllegalArgumentException) {
    // SerializationException extends IllegalArgumentException, so every decode failure is rethrown
    // as Ktor's JsonConvertException.
    throw JsonConvertException("Undecodable article", cause)
}

/**
 * The render contract of an article: the first violation found, or null if there is none.
 */
fun contractViolation(article: Article): String? {
    // Checked first, so a wrong version is reported before any poll or block rule.
    if (article.body.schemaVersion != BLOCKS_SCHEMA_VERSION) {
        return "BlocksDocument.schemaVersion is ${article.body.schemaVersion}, not $BLOCKS_SCHEMA_VERSION"
    }
    pollChoiceViolation(article)?.let { return it }
    // The return inside forEach leaves contractViolation, so only the first violation in document
    // order is reported.
    article.body.blocks.forEach { block -> blockViolation(block)?.let { return it } }
    return null
}

/**
 * Containers are searched depth first, so blocks at any nesting depth are checked; other block
 * types carry no rule.
 */
private fun blockViolation(block: Block): String? = when (block) {
    is ParagraphBlock -> block.content.violation()
    is HeadingBlock -> block.content.violation()
    is BulletListBlock -> block.items.firstNotNullOfOrNull { item ->
        item.blocks.firstNotNullOfOrNull { blockViolation(it) }
    }
    is OrderedListBlock -> block.items.firstNotNullOfOrNull { item ->
        item.blocks.firstNotNullOfOrNull { blockViolation(it) }
    }
    is BlockquoteBlock -> block.blocks.firstNotNullOfOrNull { blockViolation(it) }
    is HighlightBlock -> block.blocks.firstNotNullOfOrNull { blockViolation(it) }
    is AuthoredQuoteBlock -> block.blocks.firstNotNullOfOrNull { blockViolation(it) }
    is TableBlock -> block.rows.firstNotNullOfOrNull { row ->
        row.cells.firstNotNullOfOrNull { cell ->
            cell.blocks.firstNotNullOfOrNull { cellBlock -> blockViolation(cellBlock) }
        }
    }
    else -> null
}

/**
 * Only a MarketLinkInline with href and no label fails; a label alone, or neither, passes.
 */
private fun List<Inline>.violation(): String? = firstNotNullOfOrNull { inline ->
    when (inline) {
        is MarketLinkInline ->
            inline.takeIf { it.href != null && it.label == null }?.let { "MarketLinkInline has href but no label" }
        else -> null
    }
}

/** An own vote may only name options of its own poll, one for a single-choice poll. */
private fun pollChoiceViolation(article: Article): String? {
    // A missing viewer or a missing list counts as no vote and needs no poll.
    val chosen = article.viewer?.pollOptionIds.orEmpty()
    if (chosen.isEmpty()) return null
    val poll = article.poll ?: return "ArticleViewer.pollOptionIds without a poll"
    val options = poll.options.mapTo(mutableSetOf(), PollOption::id)
    if (chosen.any { it !in options }) return "ArticleViewer.pollOptionIds has an option not of poll ${poll.id}"
    if (chosen.toSet().size != chosen.size) return "ArticleViewer.pollOptionIds repeats an option"
    // Order matters: [a, a] on a single-choice poll reports the repeat, not several options.
    if (!poll.multipleChoice && chosen.size > 1) return "ArticleViewer.pollOptionIds has several options of one choice"
    return null
}

private const val OK = 200
private const val BLOCKS_SCHEMA_VERSION = 1

/** Maps the not-found and gone error codes onto what the reader shows. */
fun ApiResult.Failure.articleUnavailable(): ArticleUnavailable? {
    // Only an ApiResult.Error has a code; any other failure maps to null.
    val error = this as? ApiResult.Error ?: return null
    return when (error.error.code) {
        ApiErrorCode.NOT_FOUND -> ArticleUnavailable.NotFound
        ApiErrorCode.GONE -> ArticleUnavailable.Gone
        else -> null
    }
}

/** An HTTP success whose body breaks the render contract becomes a contract violation. */
internal fun checkedArticle(
    violations: ContractViolations,
    result: ApiResult<FetchedArticle>,
): ApiResult<FetchedArticle> = if (result is ApiResult.Success) {
    // Only successes are checked, hence status OK; the violation keeps the raw body, and an
    // article with no violation returns the result unchanged.
    contractViolation(result.value.article)?.let { message ->
        violations.violation(
            ContractOperation.GET_ARTICLE,
            status = OK,
            reason = "Article ${result.value.article.id}: $message",
            body = result.value.json,
        )
    } ?: result
} else {
    result
}
