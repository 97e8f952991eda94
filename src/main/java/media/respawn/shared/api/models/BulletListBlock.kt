/*
 * Bullet-list content block that holds its list items.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name bulletList is the type tag used when this is serialized polymorphically as a
 * Block.
 */
@Serializable
@SerialName("bulletList")
public data class BulletListBlock(
    val items: List<ListItem>,
) : Block
