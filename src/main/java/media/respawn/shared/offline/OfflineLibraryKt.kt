package media.respawn.shared.offline

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

import media.respawn.shared.api.withMediaVideo
import media.respawn.shared.net.apiJson

/**
 * Whether this row holds a copy of the article: its status is "ready" or "partial".
 */
internal fun SavedArticleEntity.hasCopy(): Boolean =
    status == "ready" || status == "partial"

/**
 * The current version of the saved article DTO.
 */
internal const val SAVED_ARTICLE_DTO_VERSION = 4

private const val MEDIA_VIDEO_DTO_VERSION = 4

private const val SEO_TITLE = "seoTitle"

/** The version that introduced the seoTitle field. */
private const val SEO_TITLE_DTO_VERSION = 3

/**
 * Brings a saved article's JSON written at an older DTO version up to the current one: below the
 * seoTitle version a missing seoTitle is added as null, then the media video upgrade is applied.
 *
 * @param json the old JSON
 * @param version the version the JSON was written with
 *
 * @return the JSON in the current shape
 */
internal fun upgradeSavedArticle(json: String, version: Int): String {
    // JSON at the current version or newer is returned unparsed and untouched.
    if (version >= SAVED_ARTICLE_DTO_VERSION) return json

    var dto = apiJson.parseToJsonElement(json).jsonObject

    // An existing seoTitle is kept even below version 3. For example, version 2 JSON without it
    // gains "seoTitle": null.
    if (version < SEO_TITLE_DTO_VERSION && SEO_TITLE !in dto) {
        dto = JsonObject(dto + (SEO_TITLE to JsonNull))
    }

    // This runs for every version below 4, including 3, whether or not seoTitle was added.
    return withMediaVideo(dto).toString()
}

/**
 * The article id of a reference: the part before the first '-'.
 *
 * @param ref the article reference
 *
 * @return the id the reference starts with
 */
fun articleIdOf(ref: String): String = ref.substringBefore('-')
