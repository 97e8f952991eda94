package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable
import media.respawn.shared.api.models.PostFields
import media.respawn.shared.api.models.PostFieldsInput

/**
 * The fully-materialised editor state for the shared post form.
 *
 * All committed form values, including the SEO fields ([seoTitle]/[seoDescription]/[seoKeywords])
 * and [sourceUrl], are held together so that [toInput] yields the complete upsert payload.
 */
@Serializable
data class PostFieldValues(
    val title: String,
    val kicker: String?,
    val coverMediaId: String?,
    val categoryId: String?,
    val tagIds: Set<String>,
    val gameIds: Set<String>,
    val seoTitle: String?,
    val seoDescription: String?,
    val seoKeywords: String?,
    val sourceUrl: String?,
) {
    /**
     * Arguments are passed by position, and most are String? or List<String>, so a reordering of
     * PostFieldsInput's parameters would silently swap values without a compile error. Tag and
     * game ids go out as lists with no duplicates.
     */
    fun toInput(): PostFieldsInput = PostFieldsInput(
        title,
        kicker,
        coverMediaId,
        categoryId,
        tagIds.toList(),
        gameIds.toList(),
        seoTitle,
        seoDescription,
        seoKeywords,
        sourceUrl,
    )

    /**
     * Round-tripping through of() and toInput() is lossy: a null server title comes back as "",
     * and duplicate tag or game ids collapse to one.
     */
    companion object {
        /** Empty title, everything else cleared. */
        val Empty: PostFieldValues = PostFieldValues(
            title = "",
            kicker = null,
            coverMediaId = null,
            categoryId = null,
            tagIds = emptySet(),
            gameIds = emptySet(),
            seoTitle = null,
            seoDescription = null,
            seoKeywords = null,
            sourceUrl = null,
        )

        /**
         * Build from a server [PostFields] snapshot.
         *
         * [PostFields.title] is nullable but the form always holds a string.
         */
        fun of(fields: PostFields): PostFieldValues = PostFieldValues(
            title = fields.title.orEmpty(),
            kicker = fields.kicker,
            coverMediaId = fields.coverMediaId,
            categoryId = fields.categoryId,
            tagIds = fields.tagIds.toSet(),
            gameIds = fields.gameIds.toSet(),
            seoTitle = fields.seoTitle,
            seoDescription = fields.seoDescription,
            seoKeywords = fields.seoKeywords,
            sourceUrl = fields.sourceUrl,
        )
    }
}
