package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.EditorPost

/**
 * The post being written: fixed fields, the attributes their row shows, and how the body is
 * being carried.
 */
data class PostContent(
    val fields: PostFieldValues,
    val display: PostFieldsDisplay,
    val body: OpenedBody,
) {
    /**
     * empty() also gives the lone paragraph its id from a fresh NodeIds, so blank posts never
     * share an id source.
     */
    companion object {
        /** A blank post holding a single empty paragraph. */
        fun empty(): PostContent = PostContent(
            fields = PostFieldValues.Empty,
            display = PostFieldsDisplay(),
            body = OpenedBody.Editable(
                document = EditorDocument(
                    listOf(EditorBlock.Paragraph(NodeIds().next())),
                ),
                cache = BodyDisplayCache(),
            ),
        )

        /** The content as the server's post stores it. */
        fun of(post: EditorPost): PostContent {
            // Each opened post gets a fresh id source. Every body node built by openBody draws its
            // id from this one instance.
            val ids = NodeIds()
            return PostContent(
                fields = PostFieldValues.of(post.fields),
                display = PostFieldsDisplay(
                    cover = post.cover,
                    category = post.category,
                    tags = post.tags,
                    games = post.games,
                ),
                body = openBody(post.body, ids),
            )
        }
    }
}
