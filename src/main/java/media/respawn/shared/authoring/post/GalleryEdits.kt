package media.respawn.shared.authoring.post

/**
 * Move a gallery slide from one list index to another.
 *
 * Throws [IllegalArgumentException] when either index is outside the current slide range.
 */
public fun EditorDocument.moveGalleryImage(galleryId: NodeId, from: Int, to: Int): DocumentEdit =
    updateGallery(galleryId) { mediaIds ->
        require(from in mediaIds.indices && to in mediaIds.indices) {
            "Slides $from → $to are outside 0..${mediaIds.lastIndex}"
        }
        // Removing first shifts later slides left, so the insert uses the shortened list: [a,b,c]
        // moving 0→2 gives [b,c] then [b,c,a].
        mediaIds.toMutableList().apply { add(to, removeAt(from)) }
    }

/** Insert image references at [index], or append them when [index] is null. */
public fun EditorDocument.addGalleryImages(
    galleryId: NodeId,
    mediaIds: List<String>,
    index: Int? = null,
): DocumentEdit =
    updateGallery(galleryId) { current ->
        val position = index ?: current.size
        // Equal to size is allowed and appends.
        require(position in 0..current.size) { "Slide position $position is outside 0..${current.size}" }
        // An empty mediaIds leaves the slides as they were.
        current.subList(0, position) + mediaIds + current.subList(position, current.size)
    }

/** Remove one gallery slide. Emptiness remains explicit and is never repaired here. */
public fun EditorDocument.removeGalleryImage(galleryId: NodeId, index: Int): DocumentEdit =
    updateGallery(galleryId) { mediaIds ->
        require(index in mediaIds.indices) { "Slide $index is outside 0..${mediaIds.lastIndex}" }
        // Filtering by position drops only that slide, so duplicate ids elsewhere remain.
        mediaIds.filterIndexed { position, _ -> position != index }
    }

private fun EditorDocument.updateGallery(
    galleryId: NodeId,
    transform: (List<String>) -> List<String>,
): DocumentEdit =
    updateBlock(galleryId) { block ->
        require(block is EditorBlock.Gallery) { "Block $galleryId is not a gallery" }
        // copy keeps every other gallery field, and the caret is placed on the gallery block.
        block.copy(mediaIds = transform(block.mediaIds))
    }.let { document -> DocumentEdit(document, Caret.OnBlock(galleryId)) }
