/*
 * Serializable image block with a media reference, caption, width, full-width flag and alt-text
 * fields.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under polymorphic Block encoding this class is tagged imageBlock; media and altText default to
 * null, so input may omit them.
 */
@SerialName("imageBlock")
@Serializable
data class ImageBlock(
    val mediaId: String?,
    val alt: String?,
    val caption: String,
    val width: Int?,
    val fullWidth: Boolean,
    val media: ResolvedMedia? = null,
    val altText: String? = null
) : Block
