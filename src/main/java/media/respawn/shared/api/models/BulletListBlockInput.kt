/*
 * Input-side form of the bullet-list block, built from input list items.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Uses the same bulletList serial name as BulletListBlock, but within the BlockInput hierarchy.
 */
@Serializable
@SerialName("bulletList")
public data class BulletListBlockInput(
    val items: List<ListItemInput>,
) : BlockInput
