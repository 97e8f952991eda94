package media.respawn.shared.article

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import media.respawn.shared.api.models.Article
import media.respawn.shared.net.apiJson

/** One decoded document with the raw JSON that produced it. */
class FetchedArticle(val article: Article, val json: String) {
    /** This article with its `viewer` set to null, both in [json] and in the decoded [article]. */
    fun withoutViewer(): FetchedArticle {
        // jsonObject throws IllegalArgumentException when the root is not an object.
        val document = apiJson.parseToJsonElement(json).jsonObject
        // Map plus replaces or adds the key, so viewer becomes an explicit null even when it was
        // absent.
        val withoutViewer = JsonObject(document + (VIEWER to JsonNull))
        return FetchedArticle(
            article.copy(viewer = null),
            apiJson.encodeToString(JsonObject.serializer(), withoutViewer),
        )
    }

    override fun toString() = "FetchedArticle(id=${article.id}, json=<${json.length} chars>)"

    private companion object {
        const val VIEWER = "viewer"
    }
}
